/*
 * Hosts UserListFragment in content_frame beneath a toolbar whose add-user menu appears only while
 * HubClient is enabled. Choosing add opens CreateUserDialogFragment, and home navigates up. A
 * connection change invalidates the menu so onPrepareOptionsMenu rebuilds it, and state changes
 * are passed to HubClient.Navigator.
 */
package dorlario.dorlario;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import dorlario.dorlario.chacon.R;
import dorlario.dorlario.data.BaseActivity;
import dorlario.dorlario.data.HubClient;

public class UsersActivity extends BaseActivity implements HubClient.ProgressListener, HubClient.StateListener {
  private final String logTag = getClass().getSimpleName();

  private Toolbar toolbar;
  private HubClient deviceManager;
  private String pendingName;

  @Override
  public void initViews() {

  }

  public void showCreateUserDialog() {
    CreateUserDialogFragment createUserDialogFragment = new CreateUserDialogFragment();
    createUserDialogFragment.show(getSupportFragmentManager(), "UserCreateDialogFragment");
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    pendingName = "";
    deviceManager = HubClient.getInstance(this);

    setContentView(R.layout.activity_users);

    // The list fragment goes into content_frame on the first onCreate; after recreation the
    // restored one stays.
    if (savedInstanceState == null) {
      UserListFragment userListFragment = UserListFragment.newInstance();
      getSupportFragmentManager().beginTransaction().add(R.id.content_frame, userListFragment).commit();
    }

    toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    toolbar.setTitle(R.string.title_users);

    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // After opening the dialog this case breaks out, so the method returns whatever super
      // returns rather than true.
      case R.id.menu_add_user:
        showCreateUserDialog();
        break;
      case android.R.id.home:
        android.support.v4.app.NavUtils.navigateUpFromSameTask(this);
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onState(HubClient sender, int state) {
    HubClient.Navigator.navigate(this, state);
  }


  @Override
  public void onConnected(HubClient client, boolean connected) {
    // Makes the system call onPrepareOptionsMenu again, so the add item appears or disappears with
    // the connection.
    invalidateOptionsMenu();
  }

  @Override
  public void onProgress(HubClient client, int progress) {
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // The menu is cleared first because this runs on every invalidation, and inflating again
    // without clearing would duplicate the items.
    menu.clear();
    if(deviceManager.isEnabled()) {
      getMenuInflater().inflate(R.menu.users, menu);
    }
    return true;
  }

  @Override
  protected void onResume() {
    super.onResume();
  }
}
