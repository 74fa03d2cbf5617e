/*
 * Lists the alert rules held by the HubClient singleton as Action rows in a RecyclerView, and lets
 * each rule be deleted after a confirmation dialog. Each row looks up its device or scene by the
 * action's init id to get a title and icon, and is tinted by the action's level letter. The list
 * is filled once in onCreateView and refilled in onProgress when the result code is 0, 40 or 42.
 * Deleting only sends deleteAlerteur to HubClient; the rows change when onProgress reloads them.
 */
package dorlario.dorlario;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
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
import dorlario.dorlario.data.Action;
import dorlario.dorlario.data.BaseFragment;
import dorlario.dorlario.data.Device;
import dorlario.dorlario.data.HubClient;
import dorlario.dorlario.data.Scene;

public class WatcherListFragment extends BaseFragment {

    private final String tag = getClass().getSimpleName();

    /**
     * The one list shared with the adapter. onProgress refills it in place so the adapter keeps
     * seeing it.
     */
    private List<Action> watchers;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private WatcherAdapter adapter;

    /**
     * Takes no arguments, because everything shown comes from HubClient.
     */
    public static WatcherListFragment newInstance() {
        WatcherListFragment fragment = new WatcherListFragment();
        return fragment;
    }

    public WatcherListFragment() {

    }

    public class WatcherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final String tag = getClass().getSimpleName();

        /**
         * Replaced in the constructor by the fragment's watchers list.
         */
        List<Action> items = Collections.emptyList();
        private Context context;
        private LayoutInflater inflater;

        public WatcherAdapter(Context context, List<Action> items) {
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
            WatcherViewHolder myHolder = (WatcherViewHolder) holder;
            final Action action = items.get(position);
            // Only "device" and "scene" are handled below. Any other entry type sets no title,
            // icon or summary.
            String entryType = action.entryType;

            if (entryType.equals("device")) {
                // For a device entry, action.init is used as the device id.
                Device device = HubClient.getInstance(WatcherListFragment.this.getActivity()).getDevice(action.init);
                // An unknown device gets a placeholder title and no icon. The summary is set
                // either way.
                if (device != null) {
                    myHolder.icon.setImageResource(Device.DeviceIcons.getIconResource(device.getType()));
                    myHolder.title.setText(device.getName());
                } else {
                    myHolder.title.setText("-----");
                    myHolder.icon.setImageDrawable(null);
                }
                myHolder.summary.setText(action.content);
            } else if (entryType.equals("scene")) {
                // For a scene entry, action.init is used as the scene id instead.
                Scene scene = HubClient.getInstance(WatcherListFragment.this.getActivity()).getScene(action.init);
                if (scene != null) {
                    myHolder.title.setText(scene.getName());
                } else {
                    myHolder.title.setText("-----");
                }
                // Scenes always use the same icon, and their summary is the watcher's content.
                myHolder.icon.setImageResource(R.drawable.ic_playlist_play);
                myHolder.summary.setText(action.content);
            }

            // The levels "L", "M" and "H" tint the icon green, orange and red. Any other letter
            // sets no filter.
            if (action.level.equals("L")) {
                myHolder.level.setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.light_green_500), PorterDuff.Mode.SRC_ATOP);
            } else if (action.level.equals("M")) {
                myHolder.level.setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.orange_500), PorterDuff.Mode.SRC_ATOP);
            } else if (action.level.equals("H")) {
                myHolder.level.setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.red_500), PorterDuff.Mode.SRC_ATOP);
            }
            // Prepare delete button
            myHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete(action.entryId);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row to the parent itself.
            View view = inflater.inflate(R.layout.watcher, parent, false);
            WatcherViewHolder viewHolder = new WatcherViewHolder(view);
            return viewHolder;
        }

        class WatcherViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView title;
            TextView summary;
            ImageView level;
            View deleteButton;

            public WatcherViewHolder(View itemView) {
                super(itemView);

                icon = (ImageView) itemView.findViewById(R.id.icon);
                title = (TextView) itemView.findViewById(R.id.title);
                summary = (TextView) itemView.findViewById(R.id.summary);
                level = (ImageView) itemView.findViewById(R.id.level);
                deleteButton = itemView.findViewById(R.id.delete);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the alerts screen layout, which supplies the list and the empty text view.
        View v = inflater.inflate(R.layout.fragment_alerts, container, false);

        watchers = new ArrayList<>();
        // Filled from HubClient's current rules right away, so rows appear before any onProgress
        // call.
        watchers.addAll(HubClient.getInstance(getActivity()).getAlerteurs());

        recyclerView = (RecyclerView) v.findViewById(R.id.list);
        emptyView = (TextView) v.findViewById(R.id.empty);
        adapter = new WatcherAdapter(getContext(), watchers);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Asks for confirmation before deleting. Only the positive button calls deleteAlerteur with
     * the captured id, and both buttons close the dialog.
     */
    public void confirmDelete(final String watcherId) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                new ContextThemeWrapper(getContext(), R.style.AlertDialogBase));
        builder.setTitle(R.string.dialog_delete_watcher_title);
        builder.setPositiveButton(R.string.dialog_button_continue,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    HubClient.getInstance(getActivity()).deleteAlerteur(watcherId);
                    dialog.dismiss();
                }
            });

        builder.setNegativeButton(R.string.dialog_button_cancel,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onProgress(HubClient client, int result) {
        // Reload the list on watcher related results
        if (result == 0
                || result == 40
                || result == 42) {

            watchers.clear();
            watchers.addAll(client.getAlerteurs());
            adapter.notifyDataSetChanged();
        }
        notifyActivityResumed();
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
