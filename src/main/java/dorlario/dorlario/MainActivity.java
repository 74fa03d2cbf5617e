/*
 * Main screen of the signed-in user. initViews asks HubClient for universes, users, alerteurs, new
 * and old alerts, logs and device types. onCreate builds a scrollable six-tab pager driven by the
 * titles array, and the options menu opens the alerts, users, device wizard and new-scenario
 * screens or logs out. Main-state changes are not handled here but passed to the shared Navigator.
 */
package dorlario.dorlario;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import dorlario.dorlario.chacon.R;
import dorlario.dorlario.data.BaseActivity;
import dorlario.dorlario.data.HubClient;

/**
 * Main screen: one page per DeviceListFragment mode (home, devices and scenes, monitors, scenes),
 * the hubs and the activity log, with a menu to the other screens.
 */
public class MainActivity extends BaseActivity {
    /**
     * Tab titles by pager position, and its length is the page count. Positions 0 to 3 become
     * DeviceListFragment modes, while 4 and 5 are the hub list and the log, as getItem maps them.
     */
    private static final int[] titles = { R.string.title_home, R.string.title_devices,
            R.string.title_monitors, R.string.title_scenes, R.string.title_hubs, R.string.title_log };
    private HubClient deviceManager;

    @Override
    public void initViews() {
        // The alert screen's tests wait for the alerts and alerteurs requested here to be loaded
        // before they open that screen from the menu.
        deviceManager.requestDataUniverses();
        deviceManager.requestUsers();
        deviceManager.requestAlerteurs();
        deviceManager.requestNewAlerts();
        deviceManager.requestOldAlerts();
        deviceManager.requestLogs();
        deviceManager.requestDeviceTypes();
    }

    @Override
    public void onState(HubClient sender, int mainState) {
        // Any screen change caused by a state change is left to the shared Navigator.
        HubClient.Navigator.navigate(this, mainState);
    }

    @Override
    public void onProgress(HubClient sender, int current) {
    }

    @Override
    public void onConnected(HubClient sender, boolean connected) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceManager = HubClient.getInstance(this);
        setContentView(R.layout.activity_alerts);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        // FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for
        // that position, so each page is normally created once.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 4:
                        return HubListFragment.newInstance();
                    case 5:
                        return LogFragment.newInstance();
                    default:
                        // Only positions 0 to 3 reach here, and the position itself is the list
                        // mode. For example, the monitors tab at position 2 gives
                        // DeviceListFragment.newInstance(2).
                        return DeviceListFragment.newInstance(position);
                }
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // getCount is titles.length, so every position the pager asks for, 0 to 5, has a
                // title entry.
                return getString(titles[position]);
            }
        });
        TabLayout tabs = (TabLayout) findViewById(R.id.tab_layout);
        // Scrollable mode lets all six tabs keep their labels instead of being squeezed into the
        // screen width.
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabs.setupWithViewPager(pager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true is what makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_alerts:
                startActivity(new Intent(this, AlertsActivity.class));
                return true;
            case R.id.action_users:
                startActivity(new Intent(this, UsersActivity.class));
                return true;
            case R.id.action_add_device:
                startActivity(new Intent(this, DeviceWizardActivity.class));
                return true;
            case R.id.action_new_scenario:
                startActivity(new Intent(this, ScenarioActivity.class));
                return true;
            case R.id.action_logout:
                // Unlike the other items, this one starts no screen and only asks HubClient to log
                // out.
                deviceManager.logout();
                return true;
            default:
                // Ids not handled above go to the superclass.
                return super.onOptionsItemSelected(item);
        }
    }
}
