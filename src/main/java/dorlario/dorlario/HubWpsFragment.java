/*
 * Shows a single save button that tells the host activity, through HubWizard.onWpsRequested, to go
 * on with WPS setup. The listener is taken from the activity in onAttach, before the view and its
 * button exist.
 */
package dorlario.dorlario;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import dorlario.dorlario.chacon.R;

public class HubWpsFragment extends android.support.v4.app.Fragment {
    private final String TAG = this.getClass().getSimpleName();
    private HubWizard listener;
    private Button saveButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hub_wizard_wps, container, false);
        saveButton = (Button) view.findViewById(R.id.save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button always passes false as the triggered flag.
                listener.onWpsRequested(false);
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Attaching to an activity that does not implement HubWizard ends in a
            // ClassCastException.
            listener = (HubWizard) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement DeviceWizard");
        }
    }
}
