/*
 * Form that shows a device's brand, type and creation date and lets the user edit its name and
 * location, all pre-filled from the fragment arguments. The host activity must implement
 * WizardCallbacks, which onAttach checks. The mode argument decides what the save button does. In
 * mode 0 it casts the host to DeviceWizard and adds a device, using the serial variant when a
 * serial exists. In mode 1 it reports the edited name and location through onDeviceConfigured.
 * onActivityResult forwards a list of user names from request 512 to the same listener.
 */
package dorlario.dorlario;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import dorlario.dorlario.chacon.R;
import dorlario.dorlario.utils.DateUtils;

/**
 * Form to set a device's name and location.
 */
public class DeviceFormFragment extends android.support.v4.app.Fragment {

    private final String tag = getClass().getSimpleName();

    private EditText nameEdit;
    private EditText locationEdit;
    private TextView creationDateView;
    /**
     * Taken from the arguments. Only the mode 0 save handler reads it, to pick which add call to
     * make.
     */
    private String serial;
    private Button saveButton;
    private int mode;
    private WizardCallbacks listener;

    /**
     * Each value is stored as a string argument. createDate goes under the key "creationDate",
     * which onCreateView reads back.
     */
    public static DeviceFormFragment newInstance(String brand, String type, String serial,
                                                 String name, String location, String createDate, int mode) {
        DeviceFormFragment fragment = new DeviceFormFragment();
        Bundle args = new Bundle();
        args.putString("brand", brand);
        args.putString("type", type);
        args.putString("serial", serial);
        args.putString("name", name);
        args.putString("location", location);
        args.putString("creationDate", createDate);
        args.putInt("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_form, container, false);

        ((TextView) view.findViewById(R.id.brand)).setText(org.apache.a.a.a_2.c(getArguments().getString("brand")));
        ((TextView) view.findViewById(R.id.type)).setText(org.apache.a.a.a_2.c(getArguments().getString("type")));

        mode = getArguments().getInt("mode");

        nameEdit = (EditText) view.findViewById(R.id.name);
        nameEdit.setText(getArguments().getString("name"));
        serial = getArguments().getString("serial");

        locationEdit = (EditText) view.findViewById(R.id.location);
        locationEdit.setText(getArguments().getString("location"));

        creationDateView = (TextView) view.findViewById(R.id.creationDate);
        // The stored ISO date string is converted for display here and is not kept as a field.
        creationDateView.setText(DateUtils.formatIsoForDisplay(getArguments().getString("creationDate")));

        saveButton = (Button) view.findViewById(R.id.save);
        // A mode other than 0 or 1 attaches no listener, so the save button then does nothing.
        switch (mode) {
            case 0:
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null or empty serial takes the addDevice path. For example, serial ""
                        // calls addDevice(name, location).
                        if (serial != null && serial.length() > 0) {
                            ((DeviceWizard) listener).addDeviceWithSerial(nameEdit.getText().toString(),
                                    locationEdit.getText().toString(),
                                    serial);
                        } else {
                            ((DeviceWizard) listener).addDevice(nameEdit.getText().toString(),
                                    locationEdit.getText().toString());
                        }
                    }
                });
                break;
            case 1:
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Mode 1 only reports the edited values. It does not use the serial.
                        listener.onDeviceConfigured(nameEdit.getText().toString(),
                                locationEdit.getText().toString());
                    }
                });
                break;
        }

        return view;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Only request code 512 is handled, and a result with no data or no extras is ignored.
            // getStringArrayList returns null when the key is absent, so the listener can receive
            // null.
            case 512:
                if (data != null && data.getExtras() != null) {
                    Bundle extras = data.getExtras();
                    ArrayList<String> users = extras.getStringArrayList("AUTHORIZED_USER_NAMES");
                    listener.onListLoaded(users);
                }
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Throws ClassCastException naming the activity when the host does not implement
        // WizardCallbacks.
        super.onAttach(activity);
        try {
            listener = (WizardCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement DeviceManager");
        }
    }
}
