package dorlario.dorlario;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import dorlario.dorlario.chacon.R;

/**
 * The fragment that displays the two pairing methods available.
 */
public class MethodSelectionFragment extends android.support.v4.app.Fragment {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Assigned on attach; the host activity must implement DeviceWizard.
     */
    private DeviceWizard listener;

    private AppCompatButton method0Button;
    private AppCompatButton method1Button;

    public MethodSelectionFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment with parameters appropriate to the pairing methods available.
     *
     * @param pairingMethodLabels text to put on the buttons
     * @return the created fragment.
     */
    public static MethodSelectionFragment newInstance(ArrayList<String> pairingMethodLabels) {
        MethodSelectionFragment fragment = new MethodSelectionFragment();
        Bundle args = new Bundle();
        // The list needs at least two labels; only the first two are shown.
        args.putStringArrayList("pairingMethodLabels", pairingMethodLabels);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     *
     * @param inflater           the {@link LayoutInflater} that can be used to 'inflate' the
     *                           view to display.
     * @param container          If non-null, this is the parent view that the fragment's UI
     *                           should be attached to. The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous
     *                           saved state as given here.
     * @return return the view for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_device_wizard_configuration_method_selection, container, false);

        // Fill the buttons with the labels.
        method0Button = (AppCompatButton) view.findViewById(R.id.method0);
        // Throws IndexOutOfBoundsException if the label list has fewer than two entries.
        method0Button.setText(getArguments().getStringArrayList("pairingMethodLabels").get(0));
        method0Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id passed back is the label's position in the list, so label order decides
                // what each id means.
                listener.onPairingMethodSelected(0);
            }
        });

        method1Button = (AppCompatButton) view.findViewById(R.id.method1);
        method1Button.setText(getArguments().getStringArrayList("pairingMethodLabels").get(1));
        method1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPairingMethodSelected(1);
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (DeviceWizard) activity;

        } catch (ClassCastException e) {
            // Fails at attach with the activity's name rather than later on a click.
            throw new ClassCastException(activity.toString()
                    + " must implement DeviceWizard");
        }
    }
}
