/*
 * Shows the user's alerts as swipeable tabs. setupPager gives the ViewPager an adapter whose page
 * count depends on the hub session: a pending list and a full list always, plus a watcher list
 * when watching is enabled. The tabs are bound to the pager afterwards and take their count and
 * labels from it. The Up button returns to the parent screen, and main hub states go to
 * HubClient.Navigator.
 */
package dorlario.dorlario;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import dorlario.dorlario.chacon.R;
import dorlario.dorlario.data.BaseActivity;
import dorlario.dorlario.data.HubClient;

public class AlertsActivity extends BaseActivity implements HubClient.ProgressListener, HubClient.StateListener {
    private String filter;
    private final String tag = getClass().getSimpleName();
    private HubClient deviceManager;
    private Toolbar toolbar;
    private TabLayout tabs;
    private ViewPager pager;

    private void setupPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter();
        viewPager.setAdapter(adapter);
        // The listener's callbacks are all empty, so changing pages triggers nothing here beyond
        // the pager's own behaviour.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    public void initViews() {
    }


    @Override
    public void onState(HubClient sender, int mainState) {
        HubClient.Navigator.navigate(this, mainState);
    }

    @Override
    public void onProgress(HubClient sender, int current) {

    }

    @Override
    public void onConnected(HubClient sender, boolean connected) {

    }
    /*==================================== Life Cycle callback methods =====================*/


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filter = "";
        deviceManager = HubClient.getInstance(this);
        setContentView(R.layout.activity_alerts);
        // Views are looked up only after setContentView, because findViewById searches the layout
        // just inflated.
        tabs = (TabLayout) findViewById(R.id.tab_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        toolbar.setTitle(R.string.title_alerts);
        setSupportActionBar(toolbar);
        // The Up arrow shown here is handled by the android.R.id.home case in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pager = (ViewPager) findViewById(R.id.viewpager);
        setupPager(pager);
        // This runs after setupPager, so the tabs take their count and labels from the adapter's
        // getCount and getPageTitle.
        tabs.setupWithViewPager(pager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes to the parent activity declared for this one, within the same task.
                android.support.v4.app.NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private class ViewPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

        ViewPagerAdapter() {
            // Pages are added through the activity's own fragment manager.
            super(AlertsActivity.this.getSupportFragmentManager());
        }

        @Override
        public int getCount() {
            // The third tab is only shown when the session allows watching
            return deviceManager.getSession().isWatchingEnabled() ? 3 : 2;
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Argument 0 builds the pending list and 1 the full list, matching the titles
                    // returned for the same positions.
                    return AlertListFragment.newInstance(0);
                case 1:
                    return AlertListFragment.newInstance(1);
                case 2:
                    // Only asked for when getCount returns 3, since the pager requests positions
                    // below the count.
                    return WatcherListFragment.newInstance();
            }
            // Any position outside 0 to 2 gets no page.
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The labels must stay in the same order as the pages built in getItem(int).
            switch (position) {
                case 0:
                    return getString(R.string.alerts_pending);
                case 1:
                    return getString(R.string.alerts_all);
                case 2:
                    return getString(R.string.alerts_active);
            }
            // Any position outside 0 to 2 gets an empty title.
            return "";
        }
    }

}
