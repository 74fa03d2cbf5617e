package dorlario.dorlario;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dorlario.dorlario.chacon.R;
import dorlario.dorlario.data.BaseFragment;
import dorlario.dorlario.data.HubClient;
import dorlario.dorlario.data.Option;
import dorlario.dorlario.utils.DateUtils;

/**
 * The fragment that displays a list of the actions executed by the hub.
 */
public class LogFragment extends BaseFragment {
    private final String TAG = this.getClass().getSimpleName();

    private RecyclerView recyclerView;
    private LogAdapter adapter;

    private List<Option> logEntries;
    /**
     * Holds the last successfully parsed array; a parse failure leaves the previous value in
     * place.
     */
    private JSONArray json;

    public static LogFragment newInstance() {
        return new LogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        logEntries = new ArrayList<>();
        recyclerView = (RecyclerView) view.findViewById(R.id.list);

        // Add the Adapter to the RecyclerView
        adapter = new LogAdapter(getContext(), logEntries);
        recyclerView.setAdapter(adapter);

        // Add a layout to the RecyclerView to display a simple list of items
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        return view;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Handles a progress update from the {@link HubClient}.
     *
     * @param c     the HubClient object that called the event.
     * @param state the progress code that specifies what type of event was called.
     */
    @Override
    public void onProgress(HubClient c, int state) {
        switch (state) {
            case 0:
            // Code 91 pairs with stored value 91; both cases reparse the whole stored log.
            case 91:
                try {
                    // Unparsable text throws here, so parseEntries is skipped and the list keeps
                    // its last contents.
                    json = new JSONArray(c.getStoredValue(91));
                    parseEntries();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    public void parseEntries() {
        // Cleared before refilling, so entries are never doubled across updates.
        logEntries.clear();

        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                try {
                    Option entry = new Option();

                    // getJSONObject throws JSONException for an element that is not an object;
                    // that element is logged and skipped and the rest still load.
                    JSONObject object = json.getJSONObject(i);
                    // Option's fields are reused: key holds "date", label "username", icon the
                    // action type. For {"username":"u","action":{"type":"updDevice"}} label is
                    // "u", key is "" and icon is "updDevice", since optString returns "" for
                    // absent keys.
                    entry.key = object.optString("date");
                    entry.label = object.optString("username");
                    // Each element needs an "action" object; getJSONObject throws without one, so
                    // that element is skipped too.
                    entry.icon = object.getJSONObject("action").optString("type");

                    logEntries.add(entry);

                } catch (JSONException e) {
                    Log.e(TAG, "[JSON] Exception: " + e.getMessage());
                }
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the {@link LogAdapter} for the list containing the logEntries
     */
    public class LogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<Option> entries = Collections.emptyList();
        int count = 0;
        private Context context;
        private LayoutInflater inflater;


        public LogAdapter(Context context, List<Option> data) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.entries = data;
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LogViewHolder logHolder = (LogViewHolder) holder;
            final Option entry = entries.get(position);

            logHolder.username.setText(entry.label);

            // Known types get a fixed label and icon; delAlerteur and setAlerteur share the
            // notifications icon.
            if (entry.icon.equals("actionScene")) {
                logHolder.actionType.setText(R.string.log_actionScene);
                logHolder.icon.setImageResource(R.drawable.ic_play_arrow);

            } else if (entry.icon.equals("trigAction")) {
                logHolder.actionType.setText(R.string.log_trigAction);
                logHolder.icon.setImageResource(R.drawable.ic_tune);

            } else if (entry.icon.equals("updDevice")) {
                logHolder.actionType.setText(R.string.log_updDevice);
                logHolder.icon.setImageResource(R.drawable.ic_select_all);

            } else if (entry.icon.equals("delAlerteur")) {
                logHolder.actionType.setText(R.string.log_delAlerteur);
                logHolder.icon.setImageResource(R.drawable.ic_notifications);

            } else if (entry.icon.equals("setAlerteur")) {
                logHolder.actionType.setText(R.string.log_setAlerteur);
                logHolder.icon.setImageResource(R.drawable.ic_notifications);

            } else if (entry.icon.equals("changeUserRights")) {
                logHolder.actionType.setText(R.string.log_changeUserRights);
                logHolder.icon.setImageResource(R.drawable.ic_people);

            } else {
                // Unknown types show the raw type string as their label, and no icon.
                logHolder.actionType.setText(entry.icon);
                logHolder.icon.setImageDrawable(null);
            }

            // key holds the raw "date" string from the entry.
            logHolder.date.setText(DateUtils.formatIsoForDisplay(entry.key));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = this.inflater.inflate(R.layout.logentry, parent, false);
            LogViewHolder holder = new LogViewHolder(view);
            return holder;
        }

        /**
         * An inner class that holds the view elements and information of an item in the list.
         */
        class LogViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView date;
            TextView username;
            TextView actionType;

            public LogViewHolder(View view) {
                super(view);

                this.icon = (ImageView) view.findViewById(R.id.icon);
                this.date = (TextView) view.findViewById(R.id.date);
                this.username = (TextView) view.findViewById(R.id.username);
                this.actionType = (TextView) view.findViewById(R.id.actionType);
            }
        }
    }

}
