/*
 * onCreate looks up the device using the id stored by newInstance, keeps its known functions and
 * sorts them. onCreateView then wraps that list in FunctionAdapter, so onCreate must run first.
 * The host must be an ActionWizardActivity, checked in onAttach. The OnItemSelectedListener
 * methods are empty; selection goes through the click listener set on each row's name view.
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
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import dorlario.dorlario.chacon.R;
import dorlario.dorlario.data.Device;
import dorlario.dorlario.data.Device.DeviceIcons;
import dorlario.dorlario.data.HubClient;

/**
 * Lists the functions of one device whose names DeviceIcons.isKnownFunction accepts, sorted by name.
 * Tapping a row hands that function's name back to the host ActionWizardActivity.
 */
public class DeviceFunctionSelectionFragment extends android.support.v4.app.Fragment implements AdapterView.OnItemSelectedListener {

    private final String tag = this.getClass().getSimpleName();

    private ActionWizardActivity listener;

    private Device device;
    private ArrayList<Device.DeviceFunction> functions;
    private FunctionAdapter adapter;
    private ListView listView;

    /**
     * onCreate reads the device id from ARG_SELECTED_DEVICE_ID, so the fragment must be built
     * through this factory or given that argument some other way.
     */
    public static DeviceFunctionSelectionFragment newInstance(int device) {
        DeviceFunctionSelectionFragment fragment = new DeviceFunctionSelectionFragment();
        Bundle args = new Bundle();
        args.putInt("ARG_SELECTED_DEVICE_ID", device);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_function_selection, container, false);
        listView = (ListView) view.findViewById(R.id.list);

        // functions was filled and sorted in onCreate and becomes the adapter's backing list.
        adapter = new FunctionAdapter(getActivity(), functions);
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

    public class FunctionAdapter extends ArrayAdapter<Device.DeviceFunction> {
        public FunctionAdapter(Context context, ArrayList<Device.DeviceFunction> functions) {
            // Resource id 0 is passed because getView always inflates its own row layout.
            super(context, 0, functions);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final Device.DeviceFunction function = getItem(position);

            // A recycled row view is reused; a new one is inflated only when none is given.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_device_function_selection, parent, false);
            }
            TextView nameView = (TextView) view.findViewById(R.id.name);
            // Shows the raw name when isOnOffLabel accepts it, otherwise the label, passed through
            // a_2.c before display.
            nameView.setText(org.apache.a.a.a_2.c(DeviceIcons.isOnOffLabel(function.name)? function.name : function.label));

            // Each bind sets a new listener, so a recycled row reports its current function's
            // name, not an earlier one.
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.finishWithFunction(function.name);
                }
            });

            return view;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = HubClient.getInstance(getActivity()).getDevice(getArguments().getInt("ARG_SELECTED_DEVICE_ID"));

        functions = new ArrayList<>();

        // Only functions whose name isKnownFunction accepts are kept. The map's iteration order
        // does not matter, because the list is sorted next.
        for (Device.DeviceFunction function : device.getFunctions().values()) {
            if (DeviceIcons.isKnownFunction(function.name)) {
                functions.add(function);
            }
        }

        // Sorts by name using String.compareTo, which is case-sensitive: "Zone" comes before
        // "alarm". Collections.sort is stable, so equal names keep their map order.
        Collections.sort(functions, new Comparator<Device.DeviceFunction>() {
            public int compareFunctions(Device.DeviceFunction left, Device.DeviceFunction right) {
                return left.name.compareTo(right.name);
            }

            @Override
            public int compare(Device.DeviceFunction left, Device.DeviceFunction right) {
                // compare only delegates to compareFunctions.
                return compareFunctions(left, right);
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
