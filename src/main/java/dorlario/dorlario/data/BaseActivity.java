/*
 * Base for the app's activities. While resumed, it listens to the shared HubClient for state and
 * progress and shows hub messages as coloured snackbars. A connectivity receiver is created in
 * onCreate, registered in onResume and unregistered in onPause. It forwards network changes to
 * HubClient through onNetworkChanged. onResume also checks for a hub session, and subclasses
 * supply initViews and may react to snackbar dismissal through onStatusChanged.
 */
package dorlario.dorlario.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import dorlario.dorlario.LoginActivity;
import dorlario.dorlario.chacon.R;

public abstract class BaseActivity extends AppCompatActivity implements HubClient.ProgressListener, HubClient.StateListener {

  private final String className = getClass().getSimpleName();

  private com.c.a.a_2 tintManager;
  private HubClient networkMonitor;
  private BroadcastReceiver connectivityReceiver;

  private Snackbar snackbar;

  public void onFragmentPaused() { }

  public void onFragmentResumed() { }

  /**
   * Each call builds a new snackbar and keeps only the latest one in the field. Severity 0, 1 and
   * 2 map to green, orange and red, and anything else maps to blue; showComingSoon passes 3. The
   * duration 0 is Snackbar.LENGTH_LONG.
   */
  protected void showSnackbar(String message, final int severity) {
    snackbar = Snackbar.make(findViewById(android.R.id.content), message, 0);

    switch (severity) {
      case 0:
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.light_green_500));
        break;
      case 1:
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.orange_500));
        break;
      case 2:
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.red_500));
        break;
      default:
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.light_blue_500));
    }
    // The text colour is forced to white so it reads on every background colour chosen above.
    TextView text = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
    text.setTextColor( Color.WHITE );

    // On dismissal, the dismiss event code and the original severity go to onStatusChanged, so a
    // subclass can act once the message is gone.
    snackbar.setCallback(new Snackbar.Callback() {
      @Override
      public void onDismissed(Snackbar snackbar, int event) {
        BaseActivity.this.onStatusChanged(event, severity);
      }
      @Override
      public void onShown(Snackbar snackbar) {

      }
    });
    snackbar.show();
  }

  @Override
  public void onDeviceState( HubClient client, int msgId, int severity) {
    // Looks up a string resource named msg plus the id; for example, msgId 12 looks for msg12.
    // getIdentifier returns 0 when no such resource exists, and then unknownError is shown at
    // severity 2.
    int resId = getResources().getIdentifier("msg" + msgId, "string", getPackageName());
    if (resId != 0) {
      showSnackbar(getString(resId), severity);
    } else {
      showSnackbar(getString(R.string.unknownError), 2);
    }
  }

  @Override
  public void onDataState( HubClient client, String message, int severity) {
    showSnackbar(message, severity);
  }

  public void onStatusChanged(int event, int severity) {

  }

  /**
   * pass on the networkChanged message to the network monitor.
   *
   * @param isConnected
   */
  public void onNetworkChanged( boolean isConnected, NetworkInfo networkInfo ) {
    // networkMonitor is set only in onCreate, so this must not run before onCreate.
    networkMonitor.onNetworkChanged( isConnected, networkInfo );
  }

  public abstract void initViews();

  public void showComingSoon() {
    showSnackbar("AVAILABLE SOON", 3);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // colour configuration: translucent black and white
    tintManager = com.c.a.a_2.a(this);
    com.c.a.b_2 config = new com.c.a.b_2();
    config.a = Color.parseColor( "#55000000");
    config.b = Color.WHITE;
    tintManager.a( config );

    networkMonitor = HubClient.getInstance( (Context) this );

    // Only builds the receiver; it is registered in onResume. Connected means an active network
    // exists and is connected or connecting. The NetworkInfo may be null and is passed on as is.
    connectivityReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        final ConnectivityManager cm = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        onNetworkChanged( isConnected, activeNetwork );
      }
    };

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // These steps mirror onResume. unregisterReceiver throws IllegalArgumentException for a
    // receiver that is not registered, so registration and removal must stay paired.
    networkMonitor.removeStateListener((HubClient.StateListener) this);
    networkMonitor.removeProgressListener((HubClient.ProgressListener) this);
    unregisterReceiver( connectivityReceiver );
  }

  @Override
  protected void onResume() {
    super.onResume();
    networkMonitor.addStateListener((HubClient.StateListener) this);
    networkMonitor.addProgressListener((HubClient.ProgressListener) this);
    // The same receiver is registered under three filters. The single unregisterReceiver call in
    // onPause removes all of them.
    registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    registerReceiver(connectivityReceiver, new IntentFilter(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION));
    registerReceiver(connectivityReceiver, new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));

    // With no session, the hub state is set to 2. Every activity except LoginActivity then
    // finishes itself.
    if (networkMonitor.getSession() == null) {
      networkMonitor.setState( 2 );
      if (!(this instanceof LoginActivity)) {
        finish();
      }
    }

  }



}
