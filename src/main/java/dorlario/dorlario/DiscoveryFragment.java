/*
 * Runs hardware discovery for the brand taken from the arguments and lists what is found, adding
 * extra rows for the brand's transmitter models. Tapping a row stops discovery and hands that
 * device to the host DeviceWizard. onResume starts discovery and onPause stops it, but only for
 * two brand names. Results arrive through onProgress, which rebuilds the hardware list shared with
 * HardwareAdapter in place. A finish code with nothing found, or the select button, sends the host
 * to manual selection.
 */
package dorlario.dorlario;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import dorlario.dorlario.chacon.R;
import dorlario.dorlario.data.BaseFragment;
import dorlario.dorlario.data.Command;
import dorlario.dorlario.data.DiscoveredDevice;
import dorlario.dorlario.data.Device.DeviceIcons;
import dorlario.dorlario.data.HubClient;

public class DiscoveryFragment extends BaseFragment {
    private final String tag = this.getClass().getSimpleName();

    private DeviceWizard listener;
    private HardwareAdapter adapter;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private Button selectButton;
    private ContentLoadingProgressBar progressBar;
    String brand;
    private List<DiscoveredDevice> hardware;

    /**
     * Returns the label of the first pairing model whose brand and type match, ignoring case, or
     * "" when none matches, which leaves the row title blank.
     */
    private String findModelLabel(String brand, String type) {
        for (Command command : HubClient.getInstance(getActivity()).getPairingModels()) {
            if (command.getBrand().equalsIgnoreCase(brand) && command.getType().equalsIgnoreCase(type)) {
                return command.getLabel();
            }
        }

        return "";
    }

    /**
     * Shows the progress bar before asking the hub to discover; stopDiscovery hides it again.
     */
    private void startDiscovery() {
        progressBar.setVisibility(View.VISIBLE);
        HubClient.getInstance(getActivity()).discoverDevices(brand);
    }

    private void stopDiscovery() {
        // INVISIBLE rather than GONE, so the bar keeps its space in the layout.
        progressBar.setVisibility(View.INVISIBLE);
        HubClient.getInstance(getActivity()).stopDiscovery();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_wizard_discovery, container, false);
        // Recreated with each view; the adapter below holds this same list, which onProgress
        // refills in place.
        hardware = new ArrayList<>();

        progressBar = (ContentLoadingProgressBar) view.findViewById(R.id.progressBar);

        selectButton = (Button) view.findViewById(R.id.selectInList);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onManualSelection();
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        emptyView = (TextView) view.findViewById(R.id.empty);
        ((TextView)view.findViewById(R.id.brand)).setText(brand);

        adapter = new HardwareAdapter(getContext(), hardware);
        recyclerView.setAdapter(adapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (DeviceWizard)activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement DeviceWizard");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key leaves brand null, and onResume then throws on toLowerCase.
        brand = getArguments().getString("brand");
    }

    public class HardwareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final String tag = this.getClass().getSimpleName();

        List<DiscoveredDevice> hardware = Collections.emptyList();
        private Context context;
        private LayoutInflater inflater;

        public HardwareAdapter(Context context, List<DiscoveredDevice> hardware) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.hardware = hardware;
        }

        @Override
        public int getItemCount() {
            return hardware.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            HardwareAdapter.HardwareViewHolder hardwareViewHolder = (HardwareAdapter.HardwareViewHolder) holder;
            // Final so the click listener captures the device bound to this row.
            final DiscoveredDevice device = hardware.get(position);

            // The title is the matching model label for the device type; the summary is the device
            // identifier.
            hardwareViewHolder.title.setText(findModelLabel(brand, device.getType()));
            hardwareViewHolder.summary.setText(device.getIdentifier());
            hardwareViewHolder.icon.setImageResource(DeviceIcons.getIconResource(device.getType()));
            hardwareViewHolder.icon.setVisibility(View.VISIBLE);

            // The whole row is clickable. Discovery is stopped before the device is handed to the
            // host.
            hardwareViewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stopDiscovery();
                    listener.onHardwareSelected(device);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.hardware, parent, false);
            return new HardwareAdapter.HardwareViewHolder(view);
        }

        class HardwareViewHolder extends RecyclerView.ViewHolder {
            View root;
            TextView title, summary;
            ImageView icon;

            public HardwareViewHolder(View view) {
                super(view);
                root = view.findViewById(R.id.root);
                title = (TextView) view.findViewById(R.id.title);
                summary = (TextView) view.findViewById(R.id.summary);
                icon = (ImageView) view.findViewById(R.id.icon);
            }
        }
    }

    @Override
    public void onProgress(HubClient client, int progress) {
        switch (progress) {
            case 0:
            // Progress values 0 and 444 rebuild the list from the client's discovered devices.
            case 444:
                hardware.clear();
                hardware.addAll(client.getDiscoveredDevices());

                // Extra rows are collected separately, because adding to hardware while looping
                // over it would throw ConcurrentModificationException.
                List<DiscoveredDevice> extraRows = new ArrayList<>();

                // Each discovered transmitter is also listed once per transmitter model of the brand
                for (DiscoveredDevice device : hardware) {
                    if (device.getType().equalsIgnoreCase("emetteur")) {
                        for (Command command : HubClient.getInstance(getActivity()).getPairingModels()) {
                            // For example, a device of type "Emetteur" with identifier X, and a
                            // brand with two models whose types contain "emetteur" in any case,
                            // gives two extra rows with those model types and identifier X.
                            if (command.getBrand().equalsIgnoreCase(brand) && command.getType().toLowerCase().contains("emetteur")) {
                                extraRows.add(new DiscoveredDevice(command.getType(), device.getIdentifier()));
                            }
                        }
                    }
                }

                hardware.addAll(extraRows);

                // Sorting puts each transmitter next to its extra rows, since they share its
                // identifier.
                Collections.sort(hardware, new HardwareComparator());

                if (hardware.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                else {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();

                break;

            // Value 4440 stops discovery and falls back only when the list is empty.
            case 4440:
                stopDiscovery();

                // Nothing found: fall back to picking the hardware from the list
                if (hardware.size() == 0) {
                    listener.onManualSelection();
                }

                break;
        }

        // Called for every progress value, including values not handled above.
        notifyActivityResumed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only these two brand names start discovery. For any other brand the list stays empty
        // until onProgress reports 0 or 444.
        if (brand.toLowerCase().equals("edisio") || brand.toLowerCase().equals("dio 2.0")) {
            // Clears rows left from an earlier run before scanning again.
            hardware.clear();
            adapter.notifyDataSetChanged();
            startDiscovery();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same brand test as onResume, so discovery is stopped only where it was started.
        if (brand.toLowerCase().equals("edisio") || brand.toLowerCase().equals("dio 2.0")) {
            stopDiscovery();
        }
        notifyActivityResumed();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public class HardwareComparator implements Comparator<DiscoveredDevice> {
        /**
         * Orders by identifier, and by type when the identifiers are equal. For example, (B, "x"),
         * (A, "emetteur b"), (A, "emetteur a") sort to A/"emetteur a", A/"emetteur b", B/"x".
         */
        public int compareHardware(DiscoveredDevice left, DiscoveredDevice right) {
            String leftKey, rightKey;

            if (TextUtils.equals(left.getIdentifier(), right.getIdentifier())) {
                leftKey = left.getType();
                rightKey = right.getType();
            }
            else {
                leftKey = left.getIdentifier();
                rightKey = right.getIdentifier();
            }

            return leftKey.compareTo(rightKey);
        }

        @Override
        public int compare(DiscoveredDevice o1, DiscoveredDevice o2) {
            // compare only delegates to compareHardware.
            return compareHardware(o1, o2);
        }
    }
}
