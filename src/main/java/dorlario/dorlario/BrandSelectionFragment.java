/*
 * Lists the distinct brands found among the hub client's pairing models and passes the tapped
 * brand to the host DeviceWizard. onCreateView creates the brands list and gives that same list
 * object to BrandAdapter. onProgress later refills the list in place and calls
 * notifyDataSetChanged, so both must keep sharing one list. The host must implement DeviceWizard:
 * onAttach stores it as listener, and row taps go through it. When a refresh finds no brands, the
 * empty text is shown in place of the list.
 */
package dorlario.dorlario;

import android.app.Activity;
import android.content.Context;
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
import dorlario.dorlario.data.BaseFragment;
import dorlario.dorlario.data.Command;
import dorlario.dorlario.data.HubClient;

public class BrandSelectionFragment extends BaseFragment {
    private final String tag = this.getClass().getSimpleName();

    /**
     * Set in onAttach; a host that is not a DeviceWizard makes onAttach throw, so this is never
     * left as a wrong type.
     */
    private DeviceWizard listener;
    private BrandAdapter adapter;
    private RecyclerView brandList;
    private TextView emptyView;
    /**
     * BrandAdapter holds this same list by reference, so assigning a new list here after
     * onCreateView would leave the adapter showing the old rows.
     */
    private List<String> brands;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_wizard_brand, container, false);
        // A fresh list is made each time the view is created, before the adapter that wraps it.
        brands = new ArrayList<>();

        brandList = (RecyclerView) view.findViewById(R.id.list);
        emptyView = (TextView) view.findViewById(R.id.empty);

        adapter = new BrandAdapter(getContext(), brands);
        brandList.setAdapter(adapter);

        brandList.setLayoutManager(new LinearLayoutManager(getContext()));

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
    }

    @Override
    public void onProgress(HubClient client, int progress) {
        // Only progress values 0 and 4 rebuild the list; any other value goes straight to
        // notifyActivityResumed.
        if (progress == 0 || progress == 4) {
            brands.clear();

            // Keeps each brand once, in first-seen order; for example, models with brands A, B, A
            // give [A, B].
            for (Command command : client.getPairingModels()) {
                if (!brands.contains(command.getBrand())) {
                    brands.add(command.getBrand());
                }
            }

            // Visibility is switched before notifying the adapter, so an empty result shows the
            // empty text instead of a blank list.
            if (brands.size() > 0) {
                emptyView.setVisibility(View.GONE);
                brandList.setVisibility(View.VISIBLE);
            }
            else {
                emptyView.setVisibility(View.VISIBLE);
                brandList.setVisibility(View.GONE);
            }

            adapter.notifyDataSetChanged();
        }

        // Runs for every progress value, including values that leave the list untouched.
        notifyActivityResumed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause makes the same call as the end of onProgress.
        notifyActivityResumed();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public class BrandAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final String tag = this.getClass().getSimpleName();

        /**
         * Placeholder that the constructor always replaces with the fragment's list.
         */
        List<String> brands = Collections.emptyList();
        private Context context;
        private LayoutInflater inflater;

        public BrandAdapter(Context context, List<String> items) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            // Keeps a reference to the caller's list, which is how the fragment's in-place refresh
            // reaches this adapter.
            this.brands = items;
        }

        @Override
        public int getItemCount() {
            return brands.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BrandAdapter.BrandViewHolder brandHolder = (BrandAdapter.BrandViewHolder) holder;

            // Final so the click listener below captures the brand for this position at bind time.
            final String brand = brands.get(position);
            // Brand rows reuse a layout that has an icon, so the icon is hidden on every bind.
            brandHolder.icon.setVisibility(View.GONE);
            brandHolder.title.setText(brand);
            // Only the title is clickable. Each bind sets a new listener, replacing the one left
            // on a recycled view.
            brandHolder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBrandSelected(brand);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.device_type, parent, false);
            return new BrandAdapter.BrandViewHolder(view);
        }

        class BrandViewHolder extends RecyclerView.ViewHolder {
            TextView title;
            ImageView icon;

            public BrandViewHolder(View view) {
                super(view);
                title = (TextView) view.findViewById(R.id.title);
                icon = (ImageView) view.findViewById(R.id.icon);
            }
        }
    }
}
