package dorlario.dorlario;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dorlario.dorlario.chacon.R;
import dorlario.dorlario.data.BaseFragment;
import dorlario.dorlario.data.Command;
import dorlario.dorlario.data.Device;
import dorlario.dorlario.data.HubClient;

/**
 * The fragment that displays the list of devices associated to a brand.
 */
public class DeviceTypeFragment extends BaseFragment {
    private final String TAG = this.getClass().getSimpleName();

    private DeviceWizard listener;

    private DeviceTypeAdapter adapter;
    private RecyclerView deviceList;
    private Button discoveryButton;
    private View discoveryFrame;
    private TextView emptyView;

    /**
     * Filled from the "brand" key; it must be non-null before the view is built and before any
     * progress update, since both call methods on it.
     */
    String brand;
    private List<Command> devices;

    /**
     * Required empty public constructor.
     */
    public DeviceTypeFragment() {
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     *
     * @param inflater           the {@link LayoutInflater} that can be used to 'inflate' the
     *                           view to display.
     * @param container          If non-null, this is the parent view that the fragment's UI
     *                           should be attached to. The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous
     *                           saved state as given here.
     * @return return the view for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_wizard_type, container, false);

        // A fresh list for each view; the adapter keeps this same reference, so updates must
        // change it in place rather than reassign it.
        devices = new ArrayList<>();
        discoveryFrame = view.findViewById(R.id.frameDiscovery);

        // Show auto-discovery button
        if(brand.equalsIgnoreCase("edisio") || brand.equalsIgnoreCase("dio 2.0")) {
            discoveryButton = (Button)view.findViewById(R.id.discovery);
            discoveryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Discovery skips the device list; the host opens the discovery step.
                    listener.onDiscoverySelected();
                }
            });
            discoveryFrame.setVisibility(View.VISIBLE);

        } else {
            discoveryFrame.setVisibility(View.GONE);
        }

        deviceList = (RecyclerView) view.findViewById(R.id.list);
        emptyView = (TextView) view.findViewById(R.id.empty);


        // Set the brand name in the view
        ((TextView) view.findViewById(R.id.brand)).setText(brand);

        // The adapter shares the devices list instead of copying it.
        adapter = new DeviceTypeAdapter(getContext(), devices);
        deviceList.setAdapter(adapter);

        deviceList.setLayoutManager(new LinearLayoutManager(getContext()));
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (DeviceWizard) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement DeviceWizard");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retrieve the brand
        brand = getArguments().getString("brand");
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
            // Only progress 0 and 4 rebuild the list; every other value leaves it untouched but
            // still reaches notifyActivityResumed().
            case 4:
                devices.clear();
                // contains is a case-sensitive substring test: brand "dio" matches a model brand
                // "dio 2.0" but not "DIO".
                for (Command command : c.getPairingModels()) {
                    boolean listed = false;
                    for (Command model : devices) listed |= model.getType().equals(command.getType());
                    if (command.getBrand().contains(brand) && !listed)
                        devices.add(command);
                }

                // Exactly one of the empty text and the list is visible after each rebuild.
                if (devices.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    deviceList.setVisibility(View.VISIBLE);

                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    deviceList.setVisibility(View.GONE);
                }

                adapter.notifyDataSetChanged();
                break;
        }

        notifyActivityResumed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        notifyActivityResumed();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Sets the {@link DeviceTypeAdapter} for the list containing the devices associated to a brand
     */
    public class DeviceTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final String TAG = this.getClass().getSimpleName();

        List<Command> devices = Collections.emptyList();
        private Context context;
        private LayoutInflater inflater;


        /**
         * Class constructor specifying the {@link Context} and a list of {@link Command} devices
         *
         * @param context the context.
         * @param data    the devices to display in the list.
         */
        public DeviceTypeAdapter(Context context, List<Command> data) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            // Stored by reference, so clearing and refilling the fragment's list shows up here
            // without a new adapter.
            this.devices = data;
        }

        /**
         * Returns the total number of items of the list.
         *
         * @return the number of items.
         */
        @Override
        public int getItemCount() {
            return devices.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final DeviceTypeViewHolder deviceHolder = (DeviceTypeViewHolder) holder;
            final Command command = devices.get(position);

            deviceHolder.titleView.setText(command.getTitle());

            deviceHolder.iconView.setImageResource(Device.DeviceIcons.getIconResource(command.getType()));
            deviceHolder.iconView.setVisibility(View.VISIBLE);

            // Only the title is clickable, not the whole row.
            deviceHolder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onCommandSelected(command);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = this.inflater.inflate(R.layout.device_type, parent, false);
            DeviceTypeViewHolder holder = new DeviceTypeViewHolder(view);
            return holder;
        }

        /**
         * An inner class that holds the view elements and information of an item in the list.
         */
        class DeviceTypeViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            ImageView iconView;

            public DeviceTypeViewHolder(View view) {
                super(view);

                this.titleView = (TextView) view.findViewById(R.id.title);
                this.iconView = (ImageView) view.findViewById(R.id.icon);
            }
        }
    }
}
