/*
 * Offers two pairing-method buttons and reports the choice to the host activity as index 0 or 1
 * through HubWizard.onMethodSelected. onAttach stores the activity as the listener. This happens
 * before onCreateView builds the buttons, so every click finds a listener. No arguments are read,
 * so the default constructor is enough to create it.
 */
package dorlario.dorlario;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dorlario.dorlario.chacon.R;

/**
 * The fragment that displays the widget to select a pairing method.
 */
public class HubPairingMethodFragment extends android.support.v4.app.Fragment {
    private final String TAG = this.getClass().getSimpleName();

    private HubWizard listener;

    private AppCompatButton method0Button;
    private AppCompatButton method1Button;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_hub_wizard_pairing_method_selection, container, false);

        // Add the action of each button
        method0Button = (AppCompatButton) view.findViewById(R.id.method0);
        method0Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index only identifies which button was pressed; the host decides what method
                // each index means.
                listener.onMethodSelected(0);
            }
        });

        method1Button = (AppCompatButton) view.findViewById(R.id.method1);
        method1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMethodSelected(1);
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host activity that does not implement HubWizard makes attaching fail at once.
            listener = (HubWizard) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement HubWizard");
        }
    }
}
