/*
 * Collects a Wi-Fi SSID and key in two text fields and hands them, with a connection mode fixed
 * when the fragment is created, to the hosting activity through HubWizard.onManualSave.
 * newInstance stores the mode in the arguments under "MODE", onCreateView reads it back and wires
 * the save button, and onAttach captures the activity as the listener.
 */
package dorlario.dorlario;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import dorlario.dorlario.chacon.R;

/**
 * The fragment that displays the widget to manually input the Wi-Fi SSID and key.
 */
public class HubManualFragment extends android.support.v4.app.Fragment {
    private final String TAG = this.getClass().getSimpleName();

    private HubWizard listener;

    private EditText ssidField;
    private EditText keyField;
    private Button saveButton;

    /**
     * Copied from the "MODE" argument in onCreateView and passed back unchanged on every save.
     */
    private int mode;

    /**
     * Required empty public constructor.
     */
    public HubManualFragment() {
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @param connectionMode the connection mode passed back on save
     * @return the created fragment.
     */
    public static HubManualFragment newInstance(int connectionMode) {
        HubManualFragment fragment = new HubManualFragment();
        Bundle args = new Bundle();
        args.putInt("MODE", connectionMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hub_wizard_manual, container, false);
        // Needs a fragment built through newInstance; with the empty constructor there are no
        // arguments to read.
        mode = getArguments().getInt("MODE");

        ssidField = (EditText) view.findViewById(R.id.ssid);
        keyField = (EditText) view.findViewById(R.id.key);

        saveButton = (Button) view.findViewById(R.id.save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field text is read at click time, so the latest edits are sent, and empty
                // fields go through as empty strings.
                listener.onManualSave(ssidField.getText().toString(), keyField.getText().toString(), mode);
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement HubWizard, or attaching fails with a
            // ClassCastException naming the activity.
            listener = (HubWizard) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement HubWizard");
        }
    }
}
