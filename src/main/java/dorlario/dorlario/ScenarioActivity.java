package dorlario.dorlario;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.util.List;

import dorlario.dorlario.chacon.R;
import dorlario.dorlario.data.BaseActivity;
import dorlario.dorlario.data.HubClient;

/**
 * Screen hosting ScenarioFragment for one scene, or for a new one when no seq is given. It closes
 * once the hub confirms the scene was created, updated or deleted.
 */
public class ScenarioActivity extends BaseActivity implements HubClient.ProgressListener, HubClient.StateListener, ScenarioCallbacks {
    private final String tag = getClass().getSimpleName();
    private HubClient deviceManager;
    private ScenarioFragment fragment;
    private Toolbar toolbar;

    /**
     * Start a new activity with the given scene seq as a parameter.
     */
    public static void start(Context context, int seq) {
        Intent intent = new Intent(context, ScenarioActivity.class);
        intent.putExtra(ScenarioFragment.ARG_SCENARIO_ID, seq);
        context.startActivity(intent);
    }

    @Override
    public void initViews() {

    }

    /*=========================== ScenarioCallbacks implementation =============*/


    @Override
    public void onListLoaded(List<String> result) {
        // The scene's users come back to ScenarioFragment itself (request 512)
    }

    @Override
    public void onConnected(HubClient sender, boolean connected) {
    }

    @Override
    public void onState(HubClient sender, int mainState) {
        HubClient.Navigator.navigate(this, mainState);
    }


    @Override
    public void onProgress(HubClient sender, int current) {
        switch (current) {
            case 55:
                // scene created
            case 56:
                // scene updated
            case 57:
                // scene deleted
                finish();
                break;
        }
    }

    /*============== Life Cycle callback methods =====================*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceManager = HubClient.getInstance(this);
        setContentView(R.layout.activity_scenario);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Without a seq (opened from the main menu) the seq is 0 and the fragment creates a scene.
        if (savedInstanceState == null) {
            fragment = ScenarioFragment.newInstance(getIntent().getIntExtra(ScenarioFragment.ARG_SCENARIO_ID, 0));
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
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
}
