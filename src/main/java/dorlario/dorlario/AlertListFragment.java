/*
 * Shows alert records from the HubClient singleton in a RecyclerView, either as a pending list or
 * as a full history, chosen by an int passed in the fragment arguments. onCreate reads that mode,
 * and onCreateView then builds an empty list, the adapter and, for mode 0 only, a swipe-right
 * handler, so onCreate must run first. The list, adapter and empty view all come from
 * onCreateView. onProgress refills them when HubClient reports certain result codes.
 * Acknowledging, by button or by swipe, goes through dismissAlert to HubClient.sendAlertAck.
 */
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

import dorlario.dorlario.chacon.R;
import dorlario.dorlario.data.Alert;
import dorlario.dorlario.data.BaseFragment;
import dorlario.dorlario.data.HubClient;
import dorlario.dorlario.utils.DateUtils;

/**
 * Shows a list of either pending alerts or past alerts.
 */
public class AlertListFragment extends BaseFragment {

    private final String tag = getClass().getSimpleName();

    /**
     * The one list instance that the adapter, the swipe callback and onProgress all share. Rows
     * reflect changes only after an adapter notify call.
     */
    private List<Alert> alerts;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private AlertAdapter adapter;
    /**
     * Read in onCreate from the "title" argument. onCreateView and onProgress handle only 0 and 1.
     */
    private int mode;

    /**
     * The mode is stored under the key "title", which is the key onCreate reads back.
     */
    public static AlertListFragment newInstance(int mode) {
        AlertListFragment fragment = new AlertListFragment();
        Bundle args = new Bundle();
        args.putInt("title", mode);
        fragment.setArguments(args);
        return fragment;
    }

    public AlertListFragment() {

    }

    public class AlertAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final String tag = getClass().getSimpleName();

        /**
         * Replaced in the constructor by the fragment's alerts list itself. Clearing and refilling
         * that list in onProgress therefore changes what this adapter shows.
         */
        List<Alert> items = Collections.emptyList();
        private Context context;
        private LayoutInflater inflater;

        public AlertAdapter(Context context, List<Alert> items) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates AlertViewHolder.
            AlertViewHolder myHolder = (AlertViewHolder) holder;
            Alert alert = items.get(position);
            myHolder.title.setText(alert.getLabel());
            myHolder.summary.setText(alert.getUserAck());
            myHolder.date.setText(DateUtils.formatIsoForDisplay(alert.getDateCreated()));
            // Ack info
            if (alert.hasAck()) {
                // Both branches set visibility because rows are recycled. INVISIBLE keeps the
                // bar's space in the layout, unlike GONE.
                myHolder.ackBar.setVisibility(View.VISIBLE);
            } else {
                myHolder.ackBar.setVisibility(View.INVISIBLE);
            }
            myHolder.dateAck.setText(DateUtils.formatIsoForDisplay(alert.getDateAck()));
            // Alert level
            switch (alert.getSeverity()) {
                case 0:
                    myHolder.level.setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.light_green_500), PorterDuff.Mode.SRC_ATOP);
                    break;
                case 1:
                    myHolder.level.setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.orange_500), PorterDuff.Mode.SRC_ATOP);
                    break;
                case 2:
                    myHolder.level.setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.red_500), PorterDuff.Mode.SRC_ATOP);
                    break;
            }
            // Acknowledge button
            if (alert.hasAck()) {
                // An alert that is already acknowledged gets a hidden and disabled button.
                myHolder.ack.setVisibility(View.INVISIBLE);
                myHolder.ack.setEnabled(false);
            } else {
                // Only the main user may acknowledge
                if (HubClient.getInstance(AlertListFragment.this.getActivity()).getSession().isMainUser) {
                    // The id is copied into a final local so the click handler acknowledges this
                    // row's alert, whatever position the row later takes.
                    final String alertId = alert.getAlertId();
                    myHolder.ack.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The row stays in place after the click. The list changes only
                                // when onProgress rebuilds it.
                                dismissAlert(alertId);
                            }
                        });
                    myHolder.ack.setVisibility(View.VISIBLE);
                    myHolder.ack.setEnabled(true);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row to the parent itself.
            View view = inflater.inflate(R.layout.alert, parent, false);
            AlertViewHolder viewHolder = new AlertViewHolder(view);
            return viewHolder;
        }

        /**
         * Looks up the row's views once per inflated layout, so binding only sets values on them.
         */
        class AlertViewHolder extends RecyclerView.ViewHolder {
            TextView title;
            TextView summary;
            TextView date;
            TextView dateAck;
            ImageView level;
            View ack;
            View ackBar;

            public AlertViewHolder(View itemView) {
                super(itemView);

                title = (TextView) itemView.findViewById(R.id.title);
                summary = (TextView) itemView.findViewById(R.id.summary);
                date = (TextView) itemView.findViewById(R.id.date);
                dateAck = (TextView) itemView.findViewById(R.id.dateAck);
                level = (ImageView) itemView.findViewById(R.id.level);
                ack = itemView.findViewById(R.id.ack);
                ackBar = itemView.findViewById(R.id.ackbar);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_alerts, container, false);

        // The list stays empty until the first onProgress fills it.
        alerts = new ArrayList<>();

        recyclerView = (RecyclerView) v.findViewById(R.id.list);
        emptyView = (TextView) v.findViewById(R.id.empty);

        // mode comes from onCreate and must already be set here. Swipe is attached only to the
        // pending list.
        if (mode == 0) {
            // Swipe to acknowledge
            android.support.v7.widget.helper.ItemTouchHelper.SimpleCallback callback = new android.support.v7.widget.helper.ItemTouchHelper.SimpleCallback(0, android.support.v7.widget.helper.ItemTouchHelper.RIGHT) {
                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    dismissAlert(alerts.get(viewHolder.getAdapterPosition()).getAlertId());
                    alerts.remove(viewHolder.getAdapterPosition());
                    adapter.notifyItemRemoved(viewHolder.getAdapterPosition());
                }

                @Override
                public boolean onMove(RecyclerView arg0, RecyclerView.ViewHolder arg1, RecyclerView.ViewHolder arg2) {
                    // Returning false refuses every move, which matches the zero drag flags.
                    return false;
                }

            };
            android.support.v7.widget.helper.ItemTouchHelper touchHelper = new android.support.v7.widget.helper.ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(recyclerView);
        }
        // The adapter gets the same alerts instance that onProgress and the swipe callback modify.
        adapter = new AlertAdapter(getContext(), alerts);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must be set, as newInstance does, before this runs.
        mode = getArguments().getInt("title");
    }

    /**
     * requireContext throws IllegalStateException when the fragment is not attached, so no ack is
     * sent from a detached fragment.
     */
    void dismissAlert(String alertId) {
        requireContext();
        HubClient.getInstance(getActivity()).sendAlertAck(alertId);
    }

    @Override
    public void onProgress(HubClient hubClient, int result) {

        // Only alert related results refresh the list
        if (result != 0
                && result != 67
                && result != 68) {
            // Results other than 0, 67 and 68 skip the rebuild but still reach
            // notifyActivityResumed, as the full path does at the end.
            notifyActivityResumed();
            return;
        }
        // The list is rebuilt from scratch each time, so nothing from an earlier result remains.
        alerts.clear();
        switch (mode) {
            case 0:
                emptyView.setText(R.string.no_pending_alert);
                // Pending alerts
                for (Alert alert : hubClient.getOldAlerts()) {
                    if (alert.getSeverity() == 2 && !alert.hasAck()) {
                        alerts.add(alert);
                    }
                }
                alerts.addAll(hubClient.getNewAlerts());
                break;
            case 1:
                emptyView.setText(R.string.no_alert);
                // Mode 1 shows every old alert, unfiltered.
                alerts.addAll(hubClient.getOldAlerts());
                break;
            default:
                break;
        }
        // The empty text replaces the list whenever nothing matched, including for an unknown
        // mode.
        if (alerts.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        // Sorts by Alert's natural ordering. The visibility check above only depends on the count,
        // so its place before the sort does not matter.
        Collections.sort(alerts);
        // A full refresh is needed because the list contents were replaced as a whole.
        adapter.notifyDataSetChanged();

        notifyActivityResumed();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Calls notifyActivityResumed on each resume, as onProgress does after each result.
        notifyActivityResumed();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
