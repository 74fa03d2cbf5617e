package dorlario.dorlario;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import dorlario.dorlario.chacon.R;
import dorlario.dorlario.data.BaseFragment;
import dorlario.dorlario.data.Gateway;
import dorlario.dorlario.data.HubClient;

/**
 * The fragment that displays a list of previously paired hubs
 */
public class HubListFragment extends BaseFragment {
    private final String TAG = this.getClass().getSimpleName();

    // A periodic timer that refreshes the hubs' connection status.
    private Timer timer;

    private RecyclerView recyclerView;
    private HubAdapter adapter;

    private List<Gateway> hubs;

    public static HubListFragment newInstance() {
        return new HubListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        // The adapter shares this list; onProgress refills it in place so the adapter sees each
        // change.
        hubs = new ArrayList<>();

        recyclerView = (RecyclerView) view.findViewById(R.id.list);

        // Add the Adapter to the RecyclerView
        adapter = new HubAdapter(getContext(), hubs);
        recyclerView.setAdapter(adapter);

        // Add a layout to the RecyclerView to display a simple list of items
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Handles a progress update from the {@link HubClient}.
     *
     * @param c   the HubClient object that called the event.
     * @param state the progress code that specifies what type of event was called.
     */
    @Override
    public void onProgress(HubClient c, int state) {
        switch(state) {
            case 0:
            // Codes 0 and 900 replace the whole list with the client's current network devices;
            // other codes are ignored.
            case 900:
                hubs.clear();
                hubs.addAll(c.getNetworkDevices());

                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Request the hubs' state every 3 seconds.
        timer = new Timer();
        // First request at once, then every 3000 ms; fixed-rate timing runs missed executions back
        // to back after a stall.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run(){
                // Runs on the Timer's background thread, not the UI thread.
                HubClient.getInstance(HubListFragment.this.getActivity()).requestHubState();
            }
        },
            0,
            3000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the periodic requests; without this the timer thread keeps polling.
        timer.cancel();
    }

    /**
     * Sets the {@link HubAdapter} for the list containing the database of hubs
     */
    public class HubAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<Gateway> hubs = Collections.emptyList();
        private Context context;
        private LayoutInflater inflater;
        int count = 0;

        public HubAdapter(Context context, List<Gateway> data) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.hubs = data;
        }

        @Override
        public int getItemCount() {
            return hubs.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            HubViewHolder hubHolder = (HubViewHolder) holder;
            final Gateway gateway = hubs.get(position);

            hubHolder.reference.setText(gateway.getRef());
            hubHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // gateway is captured per bind, so each row opens its own hub.
                    HubWizardActivity.start(HubListFragment.this.getActivity(), gateway);
                }
            });

            hubHolder.macAddress.setText(gateway.getMac());

            // getState() must be non-null. Every branch sets a filter, so a recycled row never
            // keeps the previous hub's colour; any state other than "connected" or "disconnected"
            // shows white.
            if (gateway.getState().equals("connected"))
                hubHolder.stateIcon.setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.light_green_500), PorterDuff.Mode.SRC_ATOP);

            else if (gateway.getState().equals("disconnected"))
                hubHolder.stateIcon.setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.red_500), PorterDuff.Mode.SRC_ATOP);

            else
                hubHolder.stateIcon.setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_ATOP);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = this.inflater.inflate(R.layout.hub, parent, false);
            HubViewHolder holder = new HubViewHolder(view);
            return holder;
        }

        /**
         * An inner class that holds the view elements and information of an item in the list.
         */
        class HubViewHolder extends RecyclerView.ViewHolder {
            View root;
            TextView reference;
            TextView macAddress;
            ImageView stateIcon;

            public HubViewHolder(View view) {
                super(view);

                this.root = view.findViewById(R.id.root);
                this.reference = (TextView) view.findViewById(R.id.reference);
                this.macAddress = (TextView) view.findViewById(R.id.macAddress);
                this.stateIcon = (ImageView) view.findViewById(R.id.state);
            }
        }
    }

}
