/*
 * Shows a set of trigger-type buttons, each of which sends a fixed integer under
 * EXTRA_TRIGGER_TYPE to the target fragment's onActivityResult with RESULT_OK and then closes the
 * dialog. The buttons map trigger_none to 1024, trigger_timer to 0, trigger_event to 1 and
 * trigger_hubnco to 2. Cancel closes with no result, and every result button depends on the caller
 * having set a target fragment and request code.
 */
package dorlario.dorlario;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import dorlario.dorlario.chacon.R;

public class TriggerTypeDialogFragment extends DialogFragment {
  private final String tag = getClass().getSimpleName();

  public static TriggerTypeDialogFragment newInstance() {
    return new TriggerTypeDialogFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the custom layout
    View customView = inflater.inflate(R.layout.fragment_dialog_trigger_type_selection, container, false);

    customView.findViewById(R.id.trigger_none).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The result is handed to the target directly, before dismiss. The same pattern repeats
        // for each button below, and only the integer value changes.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_TRIGGER_TYPE", 1024)
        );
        dismiss();
      }
    });

    customView.findViewById(R.id.trigger_timer).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_TRIGGER_TYPE", 0)
        );
        dismiss();
      }
    });

    customView.findViewById(R.id.trigger_event).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_TRIGGER_TYPE", 1)
        );
        dismiss();
      }
    });

    customView.findViewById(R.id.trigger_hubnco).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_TRIGGER_TYPE", 2)
        );
        dismiss();
      }
    });

    customView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Sends no result at all, so the target fragment only learns of a choice through the other
        // buttons.
        dismiss();
      }
    });
    return customView;
  }

  /**
   * setLayout only works once the dialog window exists, which it does by onStart.
   */
  @Override
  public void onStart() {
    // Stretch the dialog to the full width
    getDialog().getWindow().setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
    );
    super.onStart();
  }
}
