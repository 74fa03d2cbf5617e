/*
 * Lists the user's devices, optionally limited to a set of ids, each with a type icon and a name.
 * Tapping a name asks the host ActionWizardActivity to show that device by its seq. onCreate
 * builds and sorts the list from HubClient and the arguments, and onCreateView wraps it in
 * DeviceAdapter, so onCreate must run first. The selection-listener methods are empty.
 */
package dorlario.dorlario;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import dorlario.dorlario.chacon.R;
import dorlario.dorlario.data.Device;
import dorlario.dorlario.data.Device.DeviceIcons;
import dorlario.dorlario.data.HubClient;

public class DeviceSelectionFragment extends android.support.v4.app.Fragment implements AdapterView.OnItemSelectedListener {

    private final String tag = this.getClass().getSimpleName();

    private ActionWizardActivity listener;

    private ArrayList<Device> devices;
    private DeviceAdapter adapter;
    private ListView listView;

    /**
     * The id list must not be null, since onCreate calls size on it; an empty list means no
     * restriction.
     */
    public static DeviceSelectionFragment newInstance(ArrayList<Integer> devices) {
        DeviceSelectionFragment fragment = new DeviceSelectionFragment();
        Bundle args = new Bundle();
        args.putIntegerArrayList("ARG_RESTRICTED_DEVICE_IDS", devices);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_selection, container, false);
        listView = (ListView) view.findViewById(R.id.list);

        adapter = new DeviceAdapter(getActivity(), devices);
        listView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (ActionWizardActivity) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ActionWizardActivity");
        }
    }

    public class DeviceAdapter extends ArrayAdapter<Device> {
        public DeviceAdapter(Context context, ArrayList<Device> devices) {
            // Resource id 0 because getView inflates its own row layout.
            super(context, 0, devices);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final Device device = getItem(position);

            // A recycled view is reused; inflating happens only when none is given.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_device_selection, parent, false);
            }
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            TextView nameView = (TextView) view.findViewById(R.id.name);

            // The icon comes from the device type through DeviceIcons.
            icon.setImageResource(DeviceIcons.getIconResource(device.getType()));
            nameView.setText(org.apache.a.a.a_2.c(device.getName()));

            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes seq, the same value that onCreate matches against the restricted ids.
                    listener.showDevice(device.getSeq());
                }
            });

            return view;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        devices = new ArrayList<>();

        Collection<Device> userDevices = HubClient.getInstance(getActivity()).getDevices();
        ArrayList<Integer> restricted = getArguments().getIntegerArrayList("ARG_RESTRICTED_DEVICE_IDS");

        // Keeps only devices whose seq is in the list. For example, restricted [3, 7] with devices
        // 1, 3, 5 gives only device 3; id 7 matches nothing and adds no row. An empty list keeps
        // every device.
        if (restricted.size() > 0) {
            for (Device device : userDevices) {
                if (restricted.contains(device.getSeq())) {
                    devices.add(device);
                }
            }
        }
        else {
            devices.addAll(userDevices);
        }

        // Sorts by Device's own natural ordering, so Device must be Comparable.
        Collections.sort(devices);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
