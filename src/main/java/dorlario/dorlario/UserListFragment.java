/*
 * Lists hub users in a RecyclerView, showing each user's name, email, initial and admin badge,
 * plus a delete button when the session is allowed to use it. The list starts empty in
 * onCreateView and is filled in onProgress when HubClient reports one of a few specific codes. The
 * same list instance is shared with the adapter, so a refresh clears and refills it in place
 * before calling notifyDataSetChanged. The delete button leads to confirmDeleteUser, which asks
 * HubClient to delete the user only after the user confirms.
 */
package dorlario.dorlario;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dorlario.dorlario.chacon.R;
import dorlario.dorlario.data.BaseFragment;
import dorlario.dorlario.data.HubClient;
import dorlario.dorlario.data.User;

public class UserListFragment extends BaseFragment {
  private final String tag = getClass().getSimpleName();

  private RecyclerView recyclerView;
  private List<User> users;
  private UserListAdapter adapter;


  public static UserListFragment newInstance() {
    return new UserListFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_list, container, false);

    // The adapter holds this exact list, so refreshes must change it in place rather than replace
    // it.
    users = new ArrayList<>(); //default (empty) structure to bind to the UI

    recyclerView = (RecyclerView) view.findViewById(R.id.list);



    adapter = new UserListAdapter(getContext(), users);
    recyclerView.setAdapter(adapter);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));



    return view;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * deleteUser is called only from the Continue button. This method does not change the displayed
   * list itself.
   */
  public void confirmDeleteUser(String userName) {

    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AlertDialogBase));
    builder.setTitle(R.string.dialog_delete_user_title);
    builder.setPositiveButton(R.string.dialog_button_continue,
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                HubClient.getInstance(UserListFragment.this.getActivity()).deleteUser(userName);
                dialog.dismiss();
              }
            });
    builder.setNegativeButton(R.string.dialog_button_cancel,
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
              }
            });

    builder.create().show();
  }

  public class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The empty default is replaced by the constructor with the list shared with the fragment.
     */
    List<User> items = Collections.emptyList();
    int selectedIndex = 0;
    private Context context;
    private LayoutInflater inflater;

    public UserListAdapter(Context ctx, List<User> list) {
      context = ctx;
      inflater = LayoutInflater.from(ctx);
      items = list;
    }

    @Override
    public int getItemCount() {
      return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

      UserViewHolder vh = (UserViewHolder) viewHolder;
      User user = items.get(position);
      vh.userId = user.userId;

      vh.nameText.setText(user.username);
      vh.emailText.setText(user.email);
      // The initial is the first character of the upper-cased name, so an empty username would
      // make substring throw.
      vh.firstLetterText.setText(user.username.toUpperCase().substring(0, 1));

      // The delete button is hidden if the row is the session's own user, if the session is not an
      // admin, or if the client is not enabled. For example, an admin viewing another user's row
      // on an enabled client sees it. Both branches set visibility explicitly because recycled
      // holders keep their previous state.
      if (user.username.equals(HubClient.getInstance(UserListFragment.this.getActivity()).getSession().getUsername()) ||
              !HubClient.getInstance(UserListFragment.this.getActivity()).getSession().isAdmin() ||
              !HubClient.getInstance(UserListFragment.this.getActivity()).isEnabled()
              ) {
        vh.deleteButton.setVisibility(View.GONE);
      } else {
        // The name is copied to a final local so the anonymous click listener can capture this
        // row's user.
        final String userName = user.username;

        vh.deleteButton.setOnClickListener(
                new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                    confirmDeleteUser(userName);
                  }
                }
        );

        vh.deleteButton.setVisibility(View.VISIBLE);
      }

      vh.adminBadge.setVisibility(user.admin ? View.VISIBLE : View.GONE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = inflater.inflate(R.layout.user, parent, false);

      UserViewHolder vh = new UserViewHolder(view);

      return vh;
    }


    /**
     * Caches the row's child views once per inflated view so binding does not repeat the
     * findViewById lookups.
     */
    class UserViewHolder extends RecyclerView.ViewHolder {

      String userId;

      TextView nameText;
      TextView emailText;
      TextView firstLetterText;
      ImageView adminBadge;
      View deleteButton;

      public UserViewHolder(View itemView) {
        super(itemView);

        nameText = (TextView) itemView.findViewById(R.id.name);
        emailText = (TextView) itemView.findViewById(R.id.email);
        firstLetterText = (TextView) itemView.findViewById(R.id.firstletter);
        adminBadge = (ImageView) itemView.findViewById(R.id.isAdmin);
        deleteButton = itemView.findViewById(R.id.delete);
      }
    }
  }

  /**
   * Relies on onCreateView having run, since both users and adapter are created there. Codes 0 and
   * 76 to 79 replace the list with a fresh client.getUsers() snapshot, and any other code is
   * ignored.
   */
  @Override
  public void onProgress(HubClient client, int progress) {
    // Reload the list on the progress codes that concern users
    switch (progress) {
      case 0:
      case 76:
      case 77:
      case 78:
      case 79:

        users.clear();
        users.addAll(client.getUsers());
        adapter.notifyDataSetChanged();
        break;
    }

  }
}
