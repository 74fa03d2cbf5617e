/*
 * Lets the user pick a whole temperature from 0 to 40 and a comparison operator, then sends both
 * to the host ActionWizardActivity when validate is tapped. onCreate loads the device using the id
 * stored by newInstance; onCreateView sets up the pickers and the button.
 */
package dorlario.dorlario;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import dorlario.dorlario.chacon.R;
import dorlario.dorlario.data.Device;
import dorlario.dorlario.data.HubClient;

public class TemperatureSelectionFragment extends android.support.v4.app.Fragment {
    private final String tag = getClass().getSimpleName();

    private ActionWizardActivity listener;

    private Device device;
    private NumberPicker temperaturePicker, operatorPicker;
    private Button validateButton;

    /**
     * onCreate reads ARG_SELECTED_DEVICE_ID, so the fragment must be built here or given that
     * argument.
     */
    public static TemperatureSelectionFragment newInstance(int device) {
        TemperatureSelectionFragment fragment = new TemperatureSelectionFragment();
        Bundle args = new Bundle();
        args.putInt("ARG_SELECTED_DEVICE_ID", device);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_temperature_selection, container, false);

        temperaturePicker = (NumberPicker) view.findViewById(R.id.temperaturePicker);
        // The range is 0 to 40 inclusive, starting at 19.
        temperaturePicker.setMinValue(0);
        temperaturePicker.setMaxValue(40);
        temperaturePicker.setValue(19);

        operatorPicker = (NumberPicker) view.findViewById(R.id.temperatureOperatorPicker);
        // Indexes 0, 1, 2 are shown as "<", "=", ">", starting at "=".
        operatorPicker.setMinValue(0);
        operatorPicker.setMaxValue(2);
        operatorPicker.setValue(1);
        operatorPicker.setDisplayedValues(new String[] {"<", "=", ">"});

        validateButton = (Button) view.findViewById(R.id.validate);
        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads both pickers when the button is tapped and sends the operator as its
                // index, not its symbol; for example, ">" sends 2.
                listener.finishWithTemperature(temperaturePicker.getValue(), operatorPicker.getValue());
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (ActionWizardActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ActionWizardActivity");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looks up the device by the id stored in the arguments by newInstance.
        device = HubClient.getInstance(getActivity()).getDevice(getArguments().getInt("ARG_SELECTED_DEVICE_ID"));
    }
}
