/*
 * Shows the hub's devices and scenes as rows in a RecyclerView and turns taps on those rows into
 * hub commands. The mode stored in the arguments decides the layout and the filter: a capped grid,
 * a full list, monitors only, or scenes only. A reload asks HubClient for fresh data, and the
 * answer comes back through onProgress, which refills the shared items, devices and scenes lists
 * in place and notifies the adapter. The adapter tells device rows from scene rows by position
 * against devices.size(), so items must always hold every device before any scene. Each control
 * handler sends its command through HubClient and then reloads, and thermostat target changes are
 * debounced on a Timer keyed by device seq.
 */
package dorlario.dorlario;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.larswerkman.holocolorpicker.ColorPicker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import dorlario.dorlario.chacon.R;
import dorlario.dorlario.data.Action;
import dorlario.dorlario.data.BaseFragment;
import dorlario.dorlario.data.Device;
import dorlario.dorlario.data.HubClient;
import dorlario.dorlario.data.Sample;
import dorlario.dorlario.data.Scene;
import dorlario.dorlario.utils.DateUtils;
import dorlario.dorlario.widget.SeekCircle;

/**
 * The lifecycle order matters here: onCreate sets mode, hub and timer before onCreateView builds
 * the lists and the adapter, and the hub callbacks then fill those lists.
 */
public class DeviceListFragment extends BaseFragment {

    private final String tag = getClass().getSimpleName();
    /**
     * Read from the "title" argument in onCreate. 0 is a two-column grid of at most 12 rows, 1
     * lists devices and scenes, 2 lists monitors, 3 lists scenes, and any other value leaves the
     * list empty.
     */
    private int mode;
    private RecyclerView recyclerView;
    /**
     * This is the same list object the adapter holds. onProgress refills it in place with the
     * sorted devices followed by the sorted scenes, so it must never be reassigned after the
     * adapter is built.
     */
    private List<Object> items;
    private List<Scene> scenes;
    /**
     * Besides holding rows, its size is the split point the adapter uses to choose between the
     * device and scene view types.
     */
    private List<Device> devices;
    private ItemAdapter adapter;
    /**
     * Set in onCreate after the first reload calls, and used by onProgress and the row click
     * handlers for the session and for enabled checks.
     */
    private HubClient hub;
    /**
     * One Timer per fragment, created in onCreate before any row can schedule a send. Its tasks
     * run on the Timer's background thread.
     */
    private Timer timer;
    /** The pending target send of each thermostat, by device seq. */
    private final SparseArray<TimerTask> pendingTargets = new SparseArray<>();

    /**
     * @return A new instance of DeviceListFragment.
     */
    public static DeviceListFragment newInstance(int mode) {
        // The mode goes in under the key "title", and onCreate reads it back with the same key.
        DeviceListFragment fragment = new DeviceListFragment();
        Bundle args = new Bundle();
        args.putInt("title", mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fresh lists are built each time the view is created, and the adapter is bound to the new
        // items list.
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);

        items =  new ArrayList<Object>();
        devices =  new ArrayList<Device>();
        scenes =  new ArrayList<Scene>();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        adapter = new ItemAdapter(getContext(),items);
        recyclerView.setAdapter(adapter);

        // mode is already known at this point because onCreate has run before onCreateView.
        if (mode == 0) {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }

        return rootView;
    }

    /**
     * Sends an integer action through trigActionInt and then asks for fresh data so the rows show
     * the device's new state once the hub answers.
     */
    void setIntValue(int id,String name,int value) {
        HubClient.getInstance(getActivity()).trigActionInt(id, name, value);
        reload();
    }

    /**
     * Sends an action through trigAction with its value as text, then reloads. Push buttons,
     * on/off switches, boiler buttons and shutter buttons all go through here.
     */
    void setTextValue(int id,String name,String value) {
        HubClient.getInstance(getActivity()).trigAction(id, name, value);
        reload();
    }

    /**
     * Sends a command carrying both a text parameter and an integer value, then reloads. The
     * debounced thermostat tasks call it from the Timer thread.
     */
    void sendCommand(int id,String name,String cmd,int value) {
        HubClient.getInstance(getActivity()).trigActionWithValue(id, name, cmd,value);
        reload();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the fragment to have been built by newInstance, which is what puts the "title"
        // argument there.
        mode = getArguments().getInt("title");
        // In mode 1 with an enabled hub, the device states are requested as well. The plain reload
        // that follows runs in every mode.
        if (mode == 1 && HubClient.getInstance(getActivity()).isEnabled()) reload(true);
        reload(false);
        hub = HubClient.getInstance(getActivity());
        // The timer has to exist before onCreateView binds any thermostat row whose buttons
        // schedule tasks on it.
        timer = new Timer();

    }

    /**
     * Asks the hub for fresh devices and scenes; the rows are rebuilt from its answer. The calls
     * in onCreate come before the field hub is set, so the instance is looked up here.
     */
    void reload() {
        reload(false);
    }

    /**
     * The true pass also asks for the device states.
     */
    void reload(boolean states) {
        // requestDataUniverses is sent on every call. requestDeviceStates is added only when
        // states is true.
        HubClient hubClient = HubClient.getInstance(getActivity());
        hubClient.requestDataUniverses();
        if (states) hubClient.requestDeviceStates();
    }

    @Override
    public void onConnected(HubClient hubClient, boolean enabled) {
        // Passing 998 makes onProgress rebuild the list whenever a connection is reported, whether
        // or not the hub is enabled.
        onProgress(hubClient, 998);
    }

    /**
     * Sends a string action through trigActionStr, then reloads. The dimmer release and the color
     * picker both use it.
     */
    void setValue(int id,String name,String value) {
        HubClient.getInstance(getActivity()).trigActionStr(id, name, value);


        reload();
    }

    @Override
    public void onProgress(HubClient hubClient,int step) {
        // Runs for every progress step, before the step filter returns.
        notifyActivityResumed();
        // the list is only rebuilt for step 0 and for step 998 sent by onConnected()
        if (step!=0 && step!=998) return;
        // Clearing in place keeps the adapter's reference valid, because the adapter holds this
        // same items list.
        items.clear();
        devices.clear();
        scenes.clear();

        // The session user name (authorized users are keyed by username) is both the key for
        // authorization checks and the key for the per-user countAction used when sorting. It
        // stays empty when there is no session.
        String sortkey = "";
        // The session is read from the hub field here, while the lists come from the hubClient
        // argument.
        if (hub.getSession() != null) {
            sortkey = hub.getSession().getUsername();
        }

        switch (mode) {

            // Because && binds tighter than ||, a device is kept if it is an actuator authorized
            // for the user, or if its type is "hub button", "hub" or "ugo" whatever its
            // authorization. At most 12 devices are kept, taken in the hub's order.
            case 0: {
                for (Device it : hubClient.getDevices()) {
                    if (it.isActuator() && it.isAuthorized(sortkey) || (it.type.equals("hub button") || it.type.equals("hub") || it.type.equals("ugo"))) {
                        devices.add(it);
                        if (devices.size()==12) break;
                    }
                }
                for (Scene it : hubClient.getScenes()) {
                    // Needs a session. Then a scene counts if the user is admin on an enabled hub,
                    // or if the scene is authorized for the user with a countAction above zero.
                    // countAction is read only after isAuthorized passes, thanks to &&
                    // short-circuiting.
                    if (hubClient.getSession() != null && (hubClient.getSession().isAdmin() && hubClient.isEnabled() || it.isAuthorized(sortkey) && it.getAuthorizedUsers().get(sortkey).countAction > 0)) {
                        // Scenes only fill the slots the devices left. With 9 devices, at most 3
                        // scenes are added, and with 12 devices none are.
                        if (scenes.size()+devices.size()>=12) break;
                        scenes.add(it);
                    }
                }
                // Sorting happens after the cap, so the cap picks rows in the hub's order and the
                // sort only reorders the rows already kept. Devices are appended before scenes, as
                // getItemViewType requires.
                Collections.sort(devices,new DeviceComparator(sortkey));
                Collections.sort(scenes,new ScenarioComparator(sortkey));
                items.addAll(devices);
                items.addAll(scenes);
                break;
            }
            case 1: {
                    // Without a session this mode shows an empty list.
                    if (hubClient.getSession() != null) {
                        for (Device it : hubClient.getDevices()) {
                            // An admin on an enabled hub sees every device; anyone else sees only
                            // the devices authorized for their user name.
                            if (hubClient.getSession().isAdmin() && hub.isEnabled() || it.isAuthorized(sortkey)) {
                                // Parsed as actuator, or hub type with the named brand, or sensor
                                // that is not a monitor. Monitors are left to mode 2.
                                if (it.isActuator() || it.getType().equalsIgnoreCase("hub") && it.getBrand().equalsIgnoreCase("philips") || it.isSensor() && !it.isMonitor()) {
                                    devices.add(it);

                                }
                            }
                        }
                        Collections.sort(devices,new DeviceComparator(sortkey));
                        items.addAll(devices);

                        // Scenes get the same admin-or-authorized filter as devices but no type
                        // filter, and they are sorted and appended after all devices.
                        for (Scene it : hubClient.getScenes()) {
                            if (hubClient.getSession().isAdmin() && hub.isEnabled() || it.isAuthorized(sortkey)) {
                                this.scenes.add(it);
                            }
                        }
                        Collections.sort(scenes,new ScenarioComparator(sortkey));
                        items.addAll(scenes);
                    }
                }
            break;
            case 2: {
                    if (hubClient.getSession() != null) {
                        for (Device it : hubClient.getDevices()) {
                            if (hubClient.getSession().isAdmin() && hub.isEnabled() || it.isAuthorized(sortkey)) {
                                // Only monitor devices are listed here, with no scenes, so every
                                // row in this mode is a device row.
                                if (it.isMonitor()) devices.add(it);
                            }
                        }
                        Collections.sort(devices,new DeviceComparator(sortkey));
                        items.addAll(devices);
                    }
                }
        break;
        case 3: {
                if (hubClient.getSession() != null) {
                        for (Scene it : hubClient.getScenes()) {
                            // devices stays empty in this mode, so devices.size() is 0 and the
                            // adapter treats every row as a scene.
                            if (hubClient.getSession().isAdmin() && hub.isEnabled() || it.isAuthorized(sortkey)) {
                                scenes.add(it);
                            }
                        }
                    Collections.sort(scenes,new ScenarioComparator(sortkey));
                    items.addAll(scenes);
                    }
                }
            break;
        default:
            break;
        }

        // Rebinds the whole list, because rows can be added, removed and reordered on every
        // rebuild.
        adapter.notifyDataSetChanged();
    }

    /** Schedules a thermostat's target send 2 s from now, cancelling its pending one. */
    private void debounceTarget(int seq, TimerTask send) {
        // At most one pending task is kept per seq. Cancelling a task that has already run does
        // nothing, and the entry is overwritten on each tap rather than removed.
        TimerTask pending = pendingTargets.get(seq);
        if (pending != null) pending.cancel();
        pendingTargets.put(seq, send);
        // A new TimerTask is passed in on each call, because a TimerTask cannot be scheduled a
        // second time.
        timer.schedule(send, 2000);
    }

    void playScene(int seq) {
        // Plays the scene with the given seq and then reloads. The only caller is the scenario
        // play button.
        HubClient.getInstance(getActivity()).activateScene(seq);
        // The reload lets the scene rows reflect any new counts once the hub answers.
        reload();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Called before super.onResume, as in onProgress.
        notifyActivityResumed();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Puts scenes with a higher countAction for the user first and breaks ties by createdAt.
     * Scenes not authorized for the user count as 0. For example, counts 5 and 2 put the 5 first,
     * and two scenes at 0 keep their createdAt string order. The raw Comparator is used through
     * unchecked calls to Collections.sort.
     */
    public class ScenarioComparator implements Comparator {
        String sortKey;
        ScenarioComparator(String sortKey) {this.sortKey = sortKey;}
        @Override
        public int compare(Object o1, Object o2){
            return compareScenes((Scene) o1,(Scene)o2);
        }

        public int compareScenes(Scene p1,Scene p2){
            String t1 = p1.getCreatedAt();
            String t2 = p2.getCreatedAt();
            int count1 = 0;
            int count2 = 0;
            // The user's countAction is read only when isAuthorized(sortKey) holds. An empty key
            // from a session-less rebuild goes through the same check.
            if (p1.isAuthorized(sortKey)) count1 = p1.getAuthorizedUsers().get(sortKey).countAction;
            if (p2.isAuthorized(sortKey)) count2 = p2.getAuthorizedUsers().get(sortKey).countAction;
            // On equal counts the createdAt strings are compared lexicographically, in ascending
            // order.
            if (count1==count2) return t1.compareTo(t2);
            // Returning 1 when the second scene has the larger count sorts by count in descending
            // order.
            return count2>count1 ? 1 : -1;
        }
    }

    /**
     * Applies the same rule as ScenarioComparator to devices: the user's countAction in descending
     * order, then createdAt strings in ascending order, with 0 for devices not authorized for the
     * user.
     */
    public class DeviceComparator implements Comparator {
        String sortKey;
        DeviceComparator(String sortKey) {this.sortKey = sortKey;}
        @Override
        public int compare(Object o1, Object o2){
            return compareDevices((Device) o1,(Device)o2);
        }

        public int compareDevices(Device p1,Device p2){
            String t1 = p1.getCreatedAt();
            String t2 = p2.getCreatedAt();
            int count1 = 0;
            int count2 = 0;
            if (p1.isAuthorized(sortKey)) count1 = p1.getAuthorizedUsers().get(sortKey).countAction;
            if (p2.isAuthorized(sortKey)) count2 = p2.getAuthorizedUsers().get(sortKey).countAction;
            if (count1==count2) return t1.compareTo(t2);
            return count2>count1 ? 1 : -1;
        }
    }

    /**
     * Each sample becomes one chart point, with its timestamp on x and its value on y. Data is set
     * only when the list is non-empty, so a null or empty list leaves the chart showing the white
     * no-data text. The styling below runs in both cases.
     */
    private void setupChart(final LineChart chart,List<Sample> data,String type) {
        List<Entry> entries = new ArrayList<Entry>();
        if (data!=null && data.size()>0) {
            for (int i=0;i<data.size();i++) entries.add(new Entry(data.get(i).timestamp, data.get(i).value));
            LineDataSet dataSet = new LineDataSet(entries, ""); // add entries to dataset
            dataSet.setDrawFilled(true);
            dataSet.setDrawValues(false);
            LineData lineData = new LineData(dataSet);
            chart.setData(lineData);
            chart.setDescription(null);
            chart.invalidate(); // refresh
        }

        chart.setTouchEnabled(true);
        chart.setPinchZoom(false);
        chart.setNoDataTextColor(Color.WHITE);
        chart.setNoDataText(getString(R.string.no_data_available));
        chart.getAxisLeft().setTextColor(Color.WHITE);
        chart.getAxisRight().setTextColor(Color.WHITE);
        chart.getLegend().setEnabled(false);
        chart.getXAxis().setAvoidFirstLastClipping(true);
        chart.getXAxis().setLabelRotationAngle(-45);
        chart.getXAxis().setTextColor(Color.WHITE);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        // Each x value is a timestamp in milliseconds held as a float. It is cast back to long
        // before being formatted with DateUtils.shortFormat.
        chart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return DateUtils.shortFormat.format(new Date((long)value));
            }
        });

        // The open/close sensor plots a two-state value. The left axis names 0 as closed and 1 as
        // open and leaves every other tick blank, and vertical zoom is turned off.
        if (type.equalsIgnoreCase("capteur d'ouverture")) {
            chart.setScaleXEnabled(true);
            chart.setScaleYEnabled(false);
            chart.getAxisRight().setEnabled(false);
            chart.getAxisLeft().setEnabled(true);
            chart.getAxisLeft().setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    if (value == 0.0f) {
                        return getString(R.string.closed);
                    }
                    if (value == 1.0f) {
                        return getString(R.string.open);
                    }
                    return "";
                }
            });

        } else if (type.equalsIgnoreCase("capteur température")) {
            chart.setScaleXEnabled(true);
            chart.setScaleYEnabled(true);
            chart.getAxisRight().setEnabled(true);
            chart.getAxisLeft().setEnabled(true);
            chart.getAxisLeft().setGranularityEnabled(true);
            chart.getAxisLeft().setGranularity(0.5f);
            chart.getAxisRight().setGranularityEnabled(true);
            chart.getAxisRight().setGranularity(0.5f);
        }

        chart.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

                // After each gesture, the x label spacing is set to a third of the visible span. A
                // visible range of 3,600,000 ms gives labels at least 1,200,000 ms apart, so about
                // four labels.
                chart.getXAxis().setGranularity((chart.getHighestVisibleX()-chart.getLowestVisibleX())/3);
            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {

            }

            @Override
            public void onChartDoubleTapped(MotionEvent me) {

            }

            @Override
            public void onChartScale(MotionEvent me, float lastScaleX, float lastScaleY) {

            }

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {

            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

            }

            @Override
            public void onChartLongPressed(MotionEvent me) {

            }
        });

    }


    /**
     * Binds the fragment's shared items list with two view types: 1 for devices and 2 for scenes.
     * Binding reads the fragment's devices, mode and hub directly.
     */
    public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final String tag = getClass().getSimpleName();
        private LayoutInflater inflater;
        private Context context;
        /**
         * Replaced by the fragment's list in the constructor.
         */
        List<Object> items = Collections.emptyList();
        int viewMode=0;

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * The play listener is attached once, when the holder is created, and reads seq when it
         * fires. Binding only has to update seq for a recycled holder to play the right scene.
         */
        class ScenarioViewHolder extends RecyclerView.ViewHolder {

            int seq;
            TextView name;
            View counters;
            TextView devicesCounter;
            TextView usersCounter;
            TextView alertsCounter;
            ImageView background;
            View playButton;

            public ScenarioViewHolder(View itemView) {
                super(itemView);
                name = (TextView) itemView.findViewById(R.id.name);
                counters = itemView.findViewById(R.id.counters);
                devicesCounter = (TextView) itemView.findViewById(R.id.devicesCounter);
                usersCounter = (TextView) itemView.findViewById(R.id.usersCounter);
                alertsCounter = (TextView) itemView.findViewById(R.id.alertsCounter);
                background = (ImageView) itemView.findViewById(R.id.bg);
                playButton = itemView.findViewById(R.id.play);
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playScene(seq);
                    }
                });
                // mode cannot change for the fragment's lifetime, so deciding the counters'
                // visibility once per holder is enough.
                if (mode == 0) counters.setVisibility(View.GONE);
                else counters.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Holds every widget group a device row can show. Binding hides and shows each group per
         * device, because a recycled holder carries over whatever the previous device left
         * visible.
         */
        class DeviceViewHolder extends RecyclerView.ViewHolder {

            int seq;

            //Header
            View stateBar;
            ImageView icon;
            TextView name;
            TextView protocol;
            TextView state;
            Switch switchState;

            View dataBar;
            LineChart chart;

            View boilerBar;
            Button[] boilerButtons;

            View nestBar;
            TextView nestTarget;
            SeekCircle seekCircle;
            ImageView nestTargetUp;
            ImageView nestTargetDown;

            View pushBar;
            View pushButton;

            View colorBar;
            ColorPicker colorPicker;
            boolean monitor;

            View dimmingWidget;
            TextView dimmingName;
            AppCompatSeekBar dimmingBar;

            View actionBar;
            View menuBar;

            View valueBar;
            TextView valueText;

            View upDownBar;
            ImageView upButton;
            ImageView downButton;
            ImageView stopButton;

            public DeviceViewHolder(View itemView) {
                super(itemView);

                icon = (ImageView) itemView.findViewById(R.id.icon);
                name = (TextView) itemView.findViewById(R.id.name);
                protocol = (TextView) itemView.findViewById(R.id.protocol);

                stateBar = itemView.findViewById(R.id.stateBar);
                state = (TextView) itemView.findViewById(R.id.state);
                switchState = (Switch) itemView.findViewById(R.id.switchState);

                dataBar = itemView.findViewById(R.id.dataBar);
                chart =  (LineChart) itemView.findViewById(R.id.linechart);

                boilerBar = itemView.findViewById(R.id.boilerBar);
                // The four slots match the fixed loop of four in the boiler binding.
                boilerButtons = new Button[4];
                boilerButtons[0] = (Button) itemView.findViewById(R.id.boiler0);
                boilerButtons[1] = (Button) itemView.findViewById(R.id.boiler1);
                boilerButtons[2] = (Button) itemView.findViewById(R.id.boiler2);
                boilerButtons[3] = (Button) itemView.findViewById(R.id.boiler3);

                nestBar = itemView.findViewById(R.id.nestBar);
                nestTarget = (TextView) itemView.findViewById(R.id.nestTarget);
                seekCircle = (SeekCircle) itemView.findViewById(R.id.seekCircle);
                nestTargetUp = (ImageView) itemView.findViewById(R.id.nestTargetUp);
                nestTargetDown = (ImageView) itemView.findViewById(R.id.nestTargetDown);

                pushBar = itemView.findViewById(R.id.pushBar);
                pushButton = itemView.findViewById(R.id.pushButton);

                colorBar = itemView.findViewById(R.id.colorBar);
                colorPicker = (ColorPicker) itemView.findViewById(R.id.colorPicker);
                // The picker's center shows only the current color, with no earlier color beside
                // it.
                colorPicker.setShowOldCenterColor(false);

                dimmingWidget = itemView.findViewById(R.id.dimmingWidget);
                dimmingName = (TextView)  itemView.findViewById(R.id.dimmingName);
                dimmingBar = (AppCompatSeekBar)  itemView.findViewById(R.id.dimmingBar);

                menuBar = itemView.findViewById(R.id.menuBar);

                actionBar = itemView.findViewById(R.id.actionBar);

                valueBar = itemView.findViewById(R.id.valueBar);
                valueText = (TextView) itemView.findViewById(R.id.valueText);

                upDownBar = itemView.findViewById(R.id. upDownBar);
                upButton = (ImageView) itemView.findViewById(R.id.upButton);
                downButton = (ImageView) itemView.findViewById(R.id.downButton);
                stopButton = (ImageView) itemView.findViewById(R.id.stopButton);

            }
        }

        @Override
        public int getItemViewType(int position) {
            // Positions below devices.size() are devices and the rest are scenes. With 3 devices
            // and 2 scenes, positions 0 to 2 are type 1 and positions 3 and 4 are type 2.
            return (position < devices.size()) ? 1 : 2;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case 1:
                    final DeviceViewHolder bholder = (DeviceViewHolder) holder;
                    final Device device = (Device) items.get(position);
                    // seq is stored on the holder so it follows the device when the row is
                    // rebound.
                    bholder.seq = device.seq;
                    bholder.monitor = device.monitor;
                    bholder.name.setText(device.name);
                    bholder.name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opening the device screen needs an admin session on an enabled hub.
                            // Other taps do nothing.
                            if (hub.getSession() != null && hub.getSession().admin && hub.isEnabled()) DeviceActivity.start(getContext(), device.seq);
                        }
                    });

                    // These bars are reset first, because the holder may be a recycled row. The
                    // state and color blocks below turn them back on where they apply.
                    bholder.stateBar.setVisibility(View.GONE);
                    bholder.colorBar.setVisibility(View.GONE);
                    bholder.icon.setImageResource(R.drawable.ic_select_all);
                    bholder.icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (hub.getSession() != null && hub.getSession().admin && hub.isEnabled()) DeviceActivity.start(getContext(), device.seq);
                        }
                    });

                    // "int" is a dimmer value. The bar starts at the stored "int" data parsed as
                    // an integer, or 0 when there is none.
                    if (device.hasFunction("int")) {
                        final int id = device.getSeq();
                        bholder.dimmingName.setText(device.getFunctions().get("int").label);
                        bholder.dimmingWidget.setVisibility(View.VISIBLE);
                        bholder.nestBar.setVisibility(View.GONE);
                        bholder.dimmingBar.setProgress(device.hasData("int")?Integer.valueOf(device.getDataValue("int")):0);
                        bholder.dimmingBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                                // The value is sent only when the finger lifts, so a drag sends
                                // one command rather than one per progress step.
                                setValue(id,"int",String.valueOf(seekBar.getProgress()));
                            }
                        });
                    } else if (device.hasFunction("setpointtemp")) {
                        final int id = device.getSeq();
                        bholder.dimmingWidget.setVisibility(View.GONE);
                        if (mode!=0) {
                            bholder.nestBar.setVisibility(View.VISIBLE);
                            float target = device.hasData("tempSet")?Float.valueOf(device.getDataValue("tempSet")):0;
                            float state = device.hasData("temp")?Float.valueOf(device.getDataValue("temp")):0;
                            // Formatting with Locale.ENGLISH keeps the decimal point a '.',
                            // whatever the device locale.
                            bholder.nestTarget.setText(String.format(Locale.ENGLISH,"%.1f", target));
                            bholder.seekCircle.setEnabled(false);
                            bholder.seekCircle.setMin(9);
                            bholder.seekCircle.setMax(32);
                            bholder.seekCircle.setState(state);
                            bholder.seekCircle.setProgress(target);
                            bholder.seekCircle.setOnSeekCircleChangeListener( new SeekCircle.OnSeekCircleChangeListener() {
                                @Override
                                public void onProgressChanged(SeekCircle seekCircle, int progress, boolean fromUser) {
                                    bholder.nestTarget.setText(String.format(Locale.ENGLISH,"%.1f",seekCircle.getProgress()));
                                }

                                @Override
                                public void onStartTracking(SeekCircle seekCircle) {

                                }

                                @Override
                                public void onStopTracking(SeekCircle seekCircle) {
                                    bholder.nestTarget.setText(String.valueOf(seekCircle.getProgress()));

                                }
                            } );

                            bholder.nestTargetUp.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Each tap moves the target by 0.5, so 20.0 becomes 20.5.
                                    bholder.seekCircle.setProgress((float)(bholder.seekCircle.getProgress()+0.5));
                                    // Taps are debounced per thermostat. Each tap cancels this
                                    // thermostat's pending send and schedules a new one 2000 ms
                                    // later, so three quick taps from 20.0 send a single command
                                    // with "21.5", 2 s after the last tap.
                                    // The task runs on the Timer's own thread, not the UI thread.
                                    debounceTarget(id, new TimerTask() {
                                        @Override
                                        public void run() {
                                            // The progress is read when the task runs, not when it
                                            // was scheduled, so the command carries the value left
                                            // by the last tap.
                                            sendCommand(id,"temp",String.valueOf(bholder.seekCircle.getProgress()),device.getFunctions().get("setpointtemp").value);
                                        }
                                    });
                                }
                            });

                            bholder.nestTargetDown.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The down button shares the same debounce key as the up
                                    // button, so mixed up and down taps still end in one send.
                                    bholder.seekCircle.setProgress((float)(bholder.seekCircle.getProgress()-0.5));
                                    debounceTarget(id, new TimerTask() {
                                        @Override
                                        public void run() {
                                            sendCommand(id,"temp",String.valueOf(bholder.seekCircle.getProgress()),device.getFunctions().get("setpointtemp").value);
                                        }
                                    });
                                }
                            });
                        } else {
                            bholder.nestBar.setVisibility(View.GONE);

                        }
                    } else {
                        bholder.dimmingWidget.setVisibility(View.GONE);
                        bholder.nestBar.setVisibility(View.GONE);
                    }

                    // The first matching case picks the value shown: a non-empty "etat" on a
                    // non-actuator, then "luminosite", "temp", "temperature", "door", and finally
                    // motion devices that have both functions.
                    if(!device.isActuator() && device.hasData("etat") && device.getDataValue("etat").length()>0) {
                        bholder.valueBar.setVisibility(View.VISIBLE);
                        bholder.valueText.setText(org.apache.a.a.a_2.c(device.getDataValue("etat")));
                    } else if(device.hasData("luminosite")) {
                        bholder.valueBar.setVisibility(View.VISIBLE);
                        bholder.valueText.setText(org.apache.a.a.a_2.c(device.getDataValue("luminosite")));
                    }
                    else if(device.hasData("temp")) {
                        bholder.valueBar.setVisibility(View.VISIBLE);
                        // "temp" is parsed as a float and shown with one decimal and °C, so "21"
                        // shows as "21.0°C".
                        bholder.valueText.setText(String.format(Locale.ENGLISH,"%.1f°C",Float.parseFloat(device.getDataValue("temp"))));
                    }
                    else if(device.hasData("temperature")) {
                        bholder.valueBar.setVisibility(View.VISIBLE);
                        bholder.valueText.setText(String.format(Locale.ENGLISH,"%.1f°C",Float.parseFloat(device.getDataValue("temperature"))));
                        // For boiler types the bar stays but the text is hidden.
                        if (device.getType().contains("chaudiere")) bholder.valueText.setVisibility(View.GONE);
                        else bholder.valueText.setVisibility(View.VISIBLE);
                    }
                    else if(device.hasData("door")) {
                        // The "door" data value is used as a key into the functions map, and that
                        // function's label is what gets shown.
                        if (device.getFunctions().get(device.getDataValue("door"))!=null) {
                            bholder.valueBar.setVisibility(View.VISIBLE);
                            bholder.valueText.setText(org.apache.a.a.a_2.c(device.getFunctions().get(device.getDataValue("door")).label));
                        }
                    }
                    else if(device.hasFunction("mouvement") && device.hasFunction("absence")) {
                        if (device.getFunctions().get(device.getDataValue("etat"))!=null) {
                            bholder.valueBar.setVisibility(View.VISIBLE);
                            bholder.valueText.setText(org.apache.a.a.a_2.c(device.getFunctions().get(device.getDataValue("etat")).label));
                        }
                    } else bholder.valueBar.setVisibility(View.GONE);

                    // Only these two sensor types get a history chart. Their samples come from
                    // hub.getMonitorData by device seq.
                    if (device.getType().equalsIgnoreCase("capteur température") || device.getType().equalsIgnoreCase("capteur d'ouverture")) {
                        bholder.dataBar.setVisibility(View.VISIBLE);
                        List<Sample> data = hub.getMonitorData(device.getSeq());
                        setupChart(bholder.chart,data,device.getType());
                    } else bholder.dataBar.setVisibility(View.GONE);

                    if (device.hasFunction("color")) {
                        final int id = device.getSeq();
                        bholder.colorBar.setVisibility(View.VISIBLE);
                        // The stored color is "r, g, b" text. Spaces are removed before splitting
                        // on commas, so "255, 128, 0" becomes Color.rgb(255, 128, 0).
                        if (device.hasData("color")) {
                            String color = device.getDataValue("color");
                            color = color.replace(" ","");
                            String[] values = color.split(",");
                            bholder.colorPicker.setColor(Color.rgb(Integer.valueOf(values[0]),Integer.valueOf(values[1]),Integer.valueOf(values[2])));
                        }
                        bholder.colorPicker.setOnColorSelectedListener(new ColorPicker.OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int i) {
                                // The chosen color is sent back in the same comma form, with no
                                // spaces, for example "255,128,0".
                                setValue(id,"color",Color.red(i)+","+Color.green(i)+","+Color.blue(i));
                            }
                        });
                    }  else bholder.colorBar.setVisibility(View.GONE);

                    // A device with "on" but no "off" gets a single push button, as does a device
                    // with "sonne". Both send the function's stored value.
                    if (device.hasFunction("on") && !device.hasFunction("off")) {
                        final int id = device.getSeq();
                        final String value =String.valueOf(device.getFunctions().get("on").value);
                        bholder.pushBar.setVisibility(View.VISIBLE);
                        bholder.pushButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                setTextValue(id,"on",value);
                            }
                        });
                    } else if (device.hasFunction("sonne")) {
                        final int id = device.getSeq();
                        final String value = String.valueOf(device.getFunctions().get("sonne").value);
                        bholder.pushBar.setVisibility(View.VISIBLE);
                        bholder.pushButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                setTextValue(id,"sonne",value);
                            }
                        });
                    } else bholder.pushBar.setVisibility(View.GONE);

                    // Switches are for on/off devices whose types do not contain "volet", and only
                    // when the "on" value is 0 or more. The switch is checked unless "etat" is
                    // exactly "off".
                    if (device.hasFunction("on") && device.hasFunction("off")) {
                        if (device.type.contains("volet")) bholder.stateBar.setVisibility(View.GONE);
                        else if (device.getFunctions().get("on").value>=0) {
                            bholder.stateBar.setVisibility(View.VISIBLE);
                            bholder.state.setText(device.getDataValue("etat"));
                            if (device.getDataValue("etat") != null) {
                                if (device.getDataValue("etat").equals("off")) {
                                    bholder.switchState.setChecked(false);
                                } else {
                                    bholder.switchState.setChecked(true);
                                }
                            }

                            final int id = device.getSeq();
                            final String on  = String.valueOf(device.getFunctions().get("on").value);
                            final String off  = String.valueOf(device.getFunctions().get("off").value);

                            // The isPressed guard means only a finger on the switch sends a
                            // command. setChecked during binding also fires the listener, but it
                            // only changes the action bar's visibility.
                            bholder.switchState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    String cmd = isChecked?"on":"off";
                                    // The action bar follows the switch: it is shown only when the
                                    // switch is on and the mode is not 0.
                                    bholder.actionBar.setVisibility(mode!=0 && isChecked?View.VISIBLE:View.GONE);
                                    if (buttonView.isPressed()) setTextValue(id,cmd,isChecked?on:off);
                                }
                            });
                        }
                    } else  if (device.hasFunction("setheatmode") && device.hasFunction("setoffmode")) {
                        if (mode!=0) bholder.stateBar.setVisibility(View.VISIBLE);
                        if (device.getDataValue("mode") != null) {
                            if (device.getDataValue("mode").equals("heat")) {
                                bholder.switchState.setChecked(true);
                            } else {
                                bholder.switchState.setChecked(false);
                            }
                            bholder.actionBar.setVisibility(bholder.switchState.isChecked() && mode!=0? View.VISIBLE:View.GONE);
                        }

                        final int id = device.getSeq();
                        final int heatmode  = device.getFunctions().get("setheatmode").value;
                        final int offmode  =  device.getFunctions().get("setoffmode").value;

                        bholder.switchState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                String cmd = isChecked?"setheatmode":"setoffmode";
                                // The same isPressed guard keeps binding-time setChecked calls
                                // from sending anything.
                                if (buttonView.isPressed()) setIntValue(id,cmd,isChecked?heatmode:offmode);
                            }
                        });


                    } else bholder.stateBar.setVisibility(View.GONE);

                    // The icon is chosen by exact type name. Any type not listed falls back to the
                    // sensor icon.
                    boolean isPlug = device.type.equals("prise");

                    if (isPlug) {
                        bholder.icon.setImageResource(R.drawable.ic_power);
                    } else {
                        if (device.type.equals("ampoule") || device.type.equals("ampoule variateur")) {
                            bholder.icon.setImageResource(R.drawable.ic_lightbulb_outline);
                        } else if (device.type.equals("douille")) {
                            bholder.icon.setImageResource(R.drawable.ic_power);
                        } else if (device.type.equals("capteur température") || device.type.equals("thermostat")) {
                            bholder.icon.setImageResource(R.drawable.ic_thermostat);
                        } else if (device.type.equals("recepteur")) {
                            bholder.icon.setImageResource(R.drawable.ic_module);
                        } else if (device.type.equals("carillon")) {
                            bholder.icon.setImageResource(R.drawable.ic_notifications_active);
                        } else if (device.type.equals("volet")) {
                            bholder.icon.setImageResource(R.drawable.ic_line_weight);
                        } else {
                            bholder.icon.setImageResource(R.drawable.ic_sensor);
                        }
                    }

                    bholder.protocol.setText(org.apache.a.a.a_2.c(device.brand));

                    // The four buttons take the first four function values in the map's iteration
                    // order. The button whose name equals the "etat" data is drawn in the accent
                    // color, and the others in white.
                    if  (device.type.equals("module chaudiere fil pilote")) {
                    final int id = device.getSeq();
                        final Device.DeviceFunction[] values = new Device.DeviceFunction[4];
                        device.getFunctions().values().toArray(values);
                        for (int i=0;i<4;i++) {
                            bholder.boilerButtons[i].setText(values[i].name);
                            final int k = i;
                            bholder.boilerButtons[i].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // k is copied to a final so each listener keeps its own index.
                                    setTextValue(id,values[k].name,String.valueOf(values[k].value));
                                }
                            });
                            bholder.boilerButtons[i].setTextColor(values[i].name.equals(device.getDataValue("etat")) ? getResources().getColor(R.color.colorAccent) : Color.WHITE);
                        }
                        bholder.boilerBar.setVisibility(View.VISIBLE);
                    } else bholder.boilerBar.setVisibility(View.GONE);

                    // Shutter types reuse the "on" function for up and "off" for down, so both
                    // must exist for these types. "stop" is optional, and its button hides when it
                    // is absent.
                    if (device.type.contains("volet")) {
                        final int id = device.getSeq();
                        final String up = String.valueOf(device.getFunctions().get("on").value);
                        final String down = String.valueOf(device.getFunctions().get("off").value);

                        bholder.upButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                setTextValue(id,"on",up);
                            }
                        });
                        bholder.downButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                setTextValue(id,"off",down);
                            }
                        });

                        if (device.hasFunction("stop")) {
                            final String stop = String.valueOf(device.getFunctions().get("stop").value);
                            bholder.stopButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    setTextValue(id, "stop", stop);
                                }
                            });
                            bholder.stopButton.setVisibility(View.VISIBLE);
                        } else bholder.stopButton.setVisibility(View.GONE);

                        if (device.getDataValue("etat")!=null) {
                            bholder.upButton.setAlpha(0.54f);
                            bholder.stopButton.setAlpha(0.54f);
                            bholder.downButton.setAlpha(0.54f);

                            // The button matching "etat" is drawn at full opacity and the other
                            // two stay dimmed at 0.54: "off" lights down, "on" lights up, and any
                            // other value lights stop.
                            ImageView active = device.getDataValue("etat").equals("off") ? bholder.downButton : device.getDataValue("etat").equals("on") ? bholder.upButton : bholder.stopButton;
                            active.setAlpha(1f);
                        }

                        bholder.upDownBar.setVisibility(View.VISIBLE);
                    } else bholder.upDownBar.setVisibility(View.GONE);


                    // The action bar is shown for sensors, thermostats, shutters, boiler modules,
                    // timer modules and chimes. Outside mode 0 it is also shown for devices with
                    // "off" whose "etat" is anything other than "off".
                    if (device.isSensor() || device.type.contains("thermostat") || device.type.contains("volet") || device.type.equals("module chaudiere fil pilote") || device.type.contains("module minuterie")|| device.type.equals("carillon") || (mode!=0 && device.hasFunction("off") && device.hasData("etat") && !device.getDataValue("etat").equals("off"))) {
                        bholder.actionBar.setVisibility(View.VISIBLE);
                    } else {
                        bholder.actionBar.setVisibility(View.GONE);
                    }



                    // Mode 0 hides the menu and the boiler buttons, overriding what was decided
                    // above.
                    if (mode == 0) {
                        bholder.menuBar.setVisibility(View.GONE);
                        bholder.boilerBar.setVisibility(View.GONE);
                    } else {
                        bholder.menuBar.setVisibility(View.VISIBLE);
                    }

                    break;
                case 2:
                    final ScenarioViewHolder sholder = (ScenarioViewHolder) holder;
                    final Scene scene = (Scene) items.get(position);
                    // seq is updated on every bind so the play listener set in the holder's
                    // constructor targets this scene.
                    sholder.seq = scene.seq;
                    sholder.name.setText(scene.getName());
                    sholder.name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The scenario screen opens only for an admin on an enabled hub.
                            if (hub.getSession().admin && hub.isEnabled()) ScenarioActivity.start(getContext(), scene.getSeq());
                        }
                    });

                    // The scene's icon name is looked up as a drawable in the app package. 0 means
                    // no match, and then the background is made invisible but still takes its
                    // space.
                    int resID = getResources().getIdentifier(scene.getIcon() , "drawable", context.getPackageName());
                    if (resID!=0) {
                        sholder.background.setImageResource(resID);
                        sholder.background.setVisibility(View.VISIBLE);
                    } else sholder.background.setVisibility(View.INVISIBLE);

                    // Counts the scene's actions and its authorized users. The alert counter shows
                    // "1" as soon as one alerteur of entry type "scene" starts from this scene's
                    // seq, and "0" otherwise.
                    sholder.devicesCounter.setText(String.valueOf(scene.getActions().values().size()));
                    sholder.usersCounter.setText(String.valueOf(scene.getAuthorizedUsers().values().size()));
                    sholder.alertsCounter.setText("0");
                    for (Action alerteur : hub.getAlerteurs()) {
                        if (alerteur.entryType.equals("scene") && alerteur.init == scene.getSeq()) {
                            sholder.alertsCounter.setText("1");
                            break;
                        }
                    }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            // Type 1 inflates the device row layout and type 2 the scenario layout, matching
            // getItemViewType.
            switch (viewType) {
                case 1:
                    v = inflater.inflate(R.layout.widget_device, parent, false);
                    return new DeviceViewHolder(v);
                case 2:
                    v = inflater.inflate(R.layout.scenario, parent, false);
                    return new ScenarioViewHolder(v);
                default:
                    v = inflater.inflate(R.layout.widget_device, parent, false);
            }
            return null;
        }

        /**
         * Keeps the fragment's own list rather than a copy, so refills done by onProgress show up
         * after notifyDataSetChanged.
         */
        public ItemAdapter(Context context,List<Object> data) {
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.items = data;
        }
    }

}
