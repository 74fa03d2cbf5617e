/*
 * Shows a dialog listing the user names reported by the hub client as a multi-choice list, with
 * the names passed in at creation pre-checked, and hands the checked set back to the target
 * fragment. onCreate builds the full name list from HubClient and copies the initial selection
 * from the arguments, then onCreateView wires up the ListView, adapter and buttons. Row clicks add
 * or remove names in selectedUserNames, which the adapter reads to restore check marks whenever
 * rows are rebound. OK passes that list to the target fragment's onActivityResult with the
 * caller's request code. Cancel only dismisses.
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
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import dorlario.dorlario.chacon.R;
import dorlario.dorlario.data.HubClient;
import dorlario.dorlario.data.User;

public class AuthorizedUsersDialogFragment extends DialogFragment implements AdapterView.OnItemSelectedListener {
  private final String tag = getClass().getSimpleName();

  private ListView listView;
  private UserNameAdapter adapter;
  private ArrayList<String> userNames;
  private ArrayList<String> selectedUserNames;
  private Button cancelButton;
  private Button okButton;

  /**
   * The list is stored under the same key the OK button uses for its result extra, so the caller
   * uses one key for both input and output. onCreate copies it with addAll, so a null list here
   * makes that copy throw NullPointerException.
   */
  public static AuthorizedUsersDialogFragment newInstance(ArrayList<String> checkedUserNames) {
    AuthorizedUsersDialogFragment fragment = new AuthorizedUsersDialogFragment();
    Bundle args = new Bundle();
    args.putStringArrayList("AUTHORIZED_USER_NAMES", checkedUserNames);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Both selection callbacks are left empty; check state is tracked by the item-click listener set
   * in onCreateView.
   */
  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {

  }

  /**
   * Passes 0 as the layout resource because getView inflates list_item_acl itself instead of
   * relying on ArrayAdapter's default view.
   */
  public class UserNameAdapter extends ArrayAdapter<String> {

    public UserNameAdapter(Context context, ArrayList<String> userNames) {
      super(context, 0, userNames);
    }

    /**
     * Rows are recycled, so the check mark is set from selectedUserNames on every bind rather than
     * left over from the view's previous row. The label shows the name passed through a_2.c, but
     * the contains() test uses the raw name, which is what selectedUserNames holds.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Get the data item for this position
      String userName = getItem(position);

      // Check if an existing view is being reused, otherwise inflate the view
      if (convertView == null) {
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_acl, parent, false);
      }

      // Lookup view for data population
      CheckedTextView tvName = (CheckedTextView) convertView.findViewById(R.id.name);

      // Populate the data into the template view using the data object
      tvName.setText(org.apache.a.a.a_2.c(userName));

      // Check row if needed
      ((ListView)parent).setItemChecked(position, selectedUserNames.contains(userName));

      // Return the completed view to render on screen
      return convertView;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the custom layout
    View customView = inflater.inflate(R.layout.fragment_dialog_acl, container, false);

    listView = (ListView) customView.findViewById(R.id.list);
    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    // In CHOICE_MODE_MULTIPLE the ListView toggles the row before calling this listener, so
    // isChecked already reflects the new state. The row becoming checked appends its name, and
    // becoming unchecked removes the first equal entry.
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        boolean checked = ((CheckedTextView) view).isChecked();
        if(checked) {
          selectedUserNames.add(userNames.get(position));
        } else {
          selectedUserNames.remove(userNames.get(position));
        }
      }
    });

    // Construct the data source
    adapter = new UserNameAdapter(getActivity(), userNames);

    // Attach the adapter to a ListView
    listView.setAdapter(adapter);

    // Dismisses without calling the target fragment, so the caller gets no result and keeps its
    // previous selection.
    cancelButton = (Button) customView.findViewById(R.id.cancel);
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });
    okButton = (Button) customView.findViewById(R.id.ok);
    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Depends on the caller having set a target fragment with a request code. The result goes
        // straight to the target's onActivityResult rather than through the framework, and the
        // call happens before dismiss.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent().putStringArrayListExtra("AUTHORIZED_USER_NAMES", selectedUserNames));
        dismiss();
      }
    });
    return customView;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The user list is read once from the HubClient singleton when the fragment is created. It is
    // not refreshed while the dialog stays open.
    List<User> users = HubClient.getInstance(this.getActivity()).getUsers();

    userNames = new ArrayList<>();
    for (User user : users
            ) {
      userNames.add(user.username);
    }
    selectedUserNames = new ArrayList<>();
    // The initial names are copied into a new list, so toggling rows never changes the list the
    // caller passed in.
    selectedUserNames.addAll(getArguments().getStringArrayList("AUTHORIZED_USER_NAMES"));
  }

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
