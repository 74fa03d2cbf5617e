/*
 * Dialog that shows the scenario backgrounds in a grid. Each cell displays the drawable whose
 * resource name is the list entry. A tap delivers the chosen name straight to the target
 * fragment's onActivityResult, using the target request code, and then dismisses the dialog. The
 * caller must therefore call setTargetFragment before showing it, because the click handler calls
 * getTargetFragment and does not go through the activity.
 */
package dorlario.dorlario;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

import dorlario.dorlario.chacon.R;

/**
 * Lets the user choose a scenario background, scn0off to scn18off, and returns its name as the
 * String extra EXTRA_BACKGROUND with RESULT_OK.
 */
public class ScenarioBackgroundDialogFragment extends DialogFragment {
  private final String tag = getClass().getSimpleName();

  /**
   * Built in onCreateView and shared by the adapter and the click handler, so a grid position maps
   * to the same name in both.
   */
  private ArrayList<String> backgroundNames;

  public static ScenarioBackgroundDialogFragment newInstance() {
    return new ScenarioBackgroundDialogFragment();
  }

  public class BackgroundAdapter extends ArrayAdapter<String> {

    public BackgroundAdapter(Context context, ArrayList<String> backgroundNames) {
      // Resource id 0 is passed because getView inflates its own cell layout rather than relying
      // on ArrayAdapter's default view.
      super(context, 0, backgroundNames);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Reuses a recycled cell when the grid offers one, so inflation happens only for new cells.
      if (convertView == null) {
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_scenario_background_choice, parent, false);
      }
      // The drawable is looked up by its name, e.g. "scn4off"
      ((ImageView) convertView.findViewById(R.id.image)).setImageResource(
              getContext().getResources().getIdentifier(getItem(position), "drawable", getContext().getPackageName()));
      return convertView;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the custom layout
    View customView = inflater.inflate(R.layout.fragment_dialog_scenario_background, container, false);

    backgroundNames = new ArrayList<>();
    // The bound is inclusive: i runs 0 to 18, giving 19 names from scn0off to scn18off.
    for (int i = 0; i <= 18; i++) {
      backgroundNames.add("scn" + i + "off");
    }

    GridView gridView = (GridView) customView.findViewById(R.id.grid);
    gridView.setAdapter(new BackgroundAdapter(getActivity(), backgroundNames));
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The result goes to the target fragment directly, so a target must have been set by
        // whoever showed the dialog.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_BACKGROUND", backgroundNames.get(position))
        );
        // One tap both chooses and closes; there is no separate confirm step.
        dismiss();
      }
    });
    return customView;
  }

  @Override
  public void onStart() {
    // Stretch the dialog to the full width
    getDialog().getWindow().setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
    );
    // super.onStart shows the dialog, so setting the layout first makes the window appear at full
    // width.
    super.onStart();
  }
}
