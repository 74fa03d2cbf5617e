/*
 * Dialog that saves an alert rule, through HubClient.setAlerteur, for either a device function or
 * a scene, at a level picked from a spinner. onAttach runs first: it requires the host activity to
 * be a Marker, reads the mode and looks up the device (mode 0) or the scene (mode 1) by the id
 * argument. onCreateView then uses that lookup. In mode 0 it lists the device's known functions
 * sorted by name and preselects the first. OK builds an Action from the current selections and
 * then dismisses the dialog.
 */
package dorlario.dorlario;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import dorlario.dorlario.chacon.R;
import dorlario.dorlario.data.Action;
import dorlario.dorlario.data.Device;
import dorlario.dorlario.data.HubClient;
import dorlario.dorlario.data.Marker;
import dorlario.dorlario.data.Scene;

public class AlertRuleDialogFragment extends android.support.v4.app.DialogFragment implements AdapterView.OnItemSelectedListener {

    private final String tag = getClass().getSimpleName();

    /**
     * 0 means a device rule and 1 a scene rule. This follows the lookups in onAttach and the
     * Action built in the OK handler.
     */
    private int mode;

    private Device device;
    private Scene scene;
    /**
     * Built in onCreateView. The adapter wraps this same list, so list positions index into it
     * directly.
     */
    private ArrayList<Device.DeviceFunction> functions;
    private String selectedFunction;
    private ListView listView;
    private FunctionAdapter functionAdapter;
    private Spinner levelSpinner;
    private Button okButton;
    private Button cancelButton;

    private Marker listener;

    /**
     * objectId is a device id or a scene id, depending on mode. Both values are read back in
     * onAttach(Activity).
     */
    public static AlertRuleDialogFragment newInstance(int objectId, int mode) {

        AlertRuleDialogFragment fragment = new AlertRuleDialogFragment();
        Bundle args = new Bundle();
        args.putInt("ARG_OBJECT_ID", objectId);
        args.putInt("ARG_MODE", mode);
        fragment.setArguments(args);
        return fragment;
    }

    public AlertRuleDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_alerts, container, false);

        // Relies on onAttach(Activity) having already looked up device, since getFunctions() is called on
        // it directly.
        if (mode == 0) {
            listView = (ListView) view.findViewById(R.id.list);
            // Single choice mode keeps exactly one function row checked.
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedFunction = functions.get(position).name;
                }
            });
            functions = new ArrayList<>();
            for (Device.DeviceFunction function : device.getFunctions().values()) {
                // Functions that Device.DeviceIcons does not recognize are left out of the list.
                if (Device.DeviceIcons.isKnownFunction(function.name)) {
                    functions.add(function);
                }
            }
            // Orders functions by name using String.compareTo, which is case sensitive, so "Zone"
            // sorts before "alpha". The raw Comparator casts each argument to DeviceFunction in
            // compare.
            Collections.sort(functions, new Comparator() {
                public int compareFunctions(Device.DeviceFunction arg0, Device.DeviceFunction arg1) {
                    return arg0.name.compareTo(arg1.name);
                }

                @Override
                public int compare(Object fun1, Object fun2) {
                    return compareFunctions((Device.DeviceFunction) fun1, (Device.DeviceFunction) fun2);
                }
            });
            functionAdapter = new FunctionAdapter(getActivity(), functions);
            listView.setAdapter(functionAdapter);
            // Simulates a click on row 0, so selectedFunction is set and a row is checked before
            // the user touches the list. This needs at least one known function, because
            // getView(0) reads item 0.
            listView.performItemClick(listView.getAdapter().getView(0, null, null), 0, listView.getAdapter().getItemId(0));
        }

        levelSpinner = (Spinner) view.findViewById(R.id.spinner);
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.alert_levels_array, android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        levelSpinner.setAdapter(spinnerAdapter);
        // Position 0 is the default level. The position index itself is what the OK handler passes
        // as the level.
        levelSpinner.setSelection(0);
        levelSpinner.setOnItemSelectedListener(this);

        cancelButton = (Button) view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        okButton = (Button) view.findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A mode other than 0 or 1 saves nothing but still reaches dismiss().
                switch (mode) {
                    case 0:
                        // Builds the rule from the device, the clicked function name, the spinner
                        // position as the level, and the fixed string "app".
                        HubClient.getInstance(getActivity())
                                .setAlerteur(new Action(device, selectedFunction, levelSpinner.getSelectedItemPosition(), "app"));
                        break;
                    case 1:
                        // A scene rule has no function, only the scene, the level position and
                        // "app".
                        HubClient.getInstance(getActivity()).setAlerteur(new Action(scene, levelSpinner.getSelectedItemPosition(), "app"));
                        break;
                }
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (Marker) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement AlertStatusListener");
        }

        mode = getArguments().getInt("ARG_MODE");
        // Get device or scene
        switch (mode) {
            case 0:
                device = HubClient.getInstance(getActivity()).getDevice(getArguments().getInt("ARG_OBJECT_ID"));
                break;
            case 1:
                scene = HubClient.getInstance(getActivity()).getScene(getArguments().getInt("ARG_OBJECT_ID"));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        // Stretches the window to full width and content height before calling super.onStart().
        getDialog().getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        super.onStart();
    }

    /**
     * Left empty because the OK handler reads the spinner position directly when it is pressed.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Passes 0 as the layout resource because getView inflates its own row layout.
     */
    public class FunctionAdapter extends ArrayAdapter<Device.DeviceFunction> {

        public FunctionAdapter(Context context, ArrayList<Device.DeviceFunction> functions) {
            super(context, 0, functions);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Device.DeviceFunction function = getItem(position);
            // Reuses convertView when given, and only inflates a new row otherwise.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.list_item_device_function, parent, false);
            }
            CheckedTextView tv = (CheckedTextView) convertView.findViewById(R.id.name);
            // Shows the raw function name when isOnOffLabel holds for it, otherwise the function's
            // label. Either text goes through org.apache.a.a.a_2.c.
            tv.setText(org.apache.a.a.a_2.c(Device.DeviceIcons.isOnOffLabel(function.name) ? function.name : function.label));
            return convertView;
        }
    }
}
