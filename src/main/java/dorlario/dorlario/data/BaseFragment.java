/*
 * Base for fragments that take hub events. It requires a BaseActivity host, registers with the
 * shared HubClient from onStart to onStop, and tells the host when it resumes. The listener
 * callbacks are empty defaults for subclasses to override.
 */
package dorlario.dorlario.data;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment implements HubClient.ProgressListener, HubClient.StateListener {

  private final String className = getClass().getSimpleName();

  private BaseActivity activity;

  @Override
  public void onAttach( Context context ) {
    super.onAttach( context );
    // Any other host fails at attach with a RuntimeException. activity must be set here because
    // onStart and onStop use it as the context for HubClient.getInstance.
    if (context instanceof BaseActivity) {
      activity = (BaseActivity) context;
    } else {
      throw new RuntimeException(context.toString()
          + " must implement OnFragmentInteractionListener");
    }

  }

  @Override
  public void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
  }

  @Override
  public void onState(HubClient client, int state) {
  }

  @Override
  public void onDeviceState(HubClient client, int progress, int state) {
  }

  @Override
  public void onDataState(HubClient client, String message, int state) {
  }

  @Override
  public void onConnected(HubClient client, boolean connected) {
  }

  /**
   * Does nothing if no host has been attached.
   */
  public void notifyActivityResumed() {
    if (activity != null) {
      activity.onFragmentResumed();
    }
  }

  public void notifyActivityPaused() {
    if (activity != null) {
      activity.onFragmentPaused();
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    // Paired with the matching removals in onStop(); keep the two symmetric.
    HubClient.getInstance((Context) activity ).addProgressListener((HubClient.ProgressListener) this);
    HubClient.getInstance((Context) activity ).addStateListener((HubClient.StateListener) this);
  }

  @Override
  public void onStop() {
    super.onStop();

    // Uses the same host context as onStart, so the remove calls target the instance the listeners
    // were added to.
    HubClient.getInstance((Context) activity ).removeProgressListener((HubClient.ProgressListener) this);
    HubClient.getInstance((Context) activity ).removeStateListener((HubClient.StateListener) this);
  }

  @Override
  public void onResume() {
    super.onResume();

    notifyActivityResumed();
  }

}
