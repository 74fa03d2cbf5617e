/*
 * Builds the screen for creating or editing one scene: its name, background, trigger and list of
 * device actions. onCreateView decides the mode from the scenario id argument and loads or creates
 * the Scene. It then copies the scene's actions into a working list that the RecyclerView adapter
 * shares. Pickers and wizards are started for a result, and onActivityResult routes each reply by
 * request code. Those replies update the working list, the trigger or the icon. The save button
 * writes the name and working list back into the Scene and hands it to HubClient for create or
 * update.
 */
package dorlario.dorlario;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuhart.bubblepagerindicator.BubblePageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import dorlario.dorlario.chacon.R;
import dorlario.dorlario.data.BaseActivity;
import dorlario.dorlario.data.Device;
import dorlario.dorlario.data.HubClient;
import dorlario.dorlario.data.Scene;
import dorlario.dorlario.data.Trigger;

public class ScenarioFragment extends android.support.v4.app.Fragment {

	private final String logTag = getClass().getSimpleName();

	private ImageView backgroundView;
	private Button saveButton;
	private EditText nameInput;

	private RecyclerView deviceList;
	private DeviceListAdapter deviceAdapter;

	private TextView triggerInfoView;

	private ImageView addActionView;
	private ImageView addTriggerView;

	/**
	 * Shared HubClient instance, used for device lookups and for every scene write.
	 */
	private HubClient store;
	/**
	 * Scene being edited; created or loaded in onCreateView, so callbacks and the options menu
	 * rely on that having run.
	 */
	private Scene scenario;
	/**
	 * Either MODE_CREATE or MODE_EDIT; picks which save path the save button uses.
	 */
	private int mode;

	// Working copy of the scenario's actions, written back to the scenario on save
	private List<Scene.SceneAction> scenarioDevices;

	private ViewPager backgroundPager;
	private BackgroundPagerAdapter backgroundAdapter;

	private static class BackgroundNames {
		/**
		 * Reads the number out of an icon name such as "scn12off", giving 12; any other leftover
		 * text makes Integer.valueOf throw NumberFormatException.
		 */
		static int parseBackgroundIndex(String backgroundName) {
			return Integer.valueOf(backgroundName
					.replace("scn", "")
					.replace("off", ""));
		}

		/**
		 * Inverse of parseBackgroundIndex: position 3 gives "scn3off", matching the drawable at
		 * the same index in backgroundResIds.
		 */
		static String formatBackgroundName(int position) {
			return String.format("%s%s%s", "scn", position, "off");
		}
	}

	/**
	 * Builds the list of device seqs the wizard may offer and starts it for a result. Devices
	 * already used by an action are excluded, and so is the device of an event trigger (kind 1).
	 * With allowAlerts true (adding an action), only scene-capable devices whose brand is not
	 * "nest" pass. With false (choosing a trigger), a device also passes if any of its function
	 * keys is a known function.
	 */
	private void startActionWizard(int requestCode, boolean allowAlerts) {
		Intent showSelectDevice = new Intent(getActivity(), ActionWizardActivity.class);
		ArrayList<Integer> knownScenarioDevices = new ArrayList<>();
		int triggerDeviceId = scenario.hasTrigger() && scenario.getTrigger().kind == 1 ? scenario.getTrigger().deviceId : -1;
		for(Device device : HubClient.getInstance(getActivity()).getDevices()) {
			// Skip the trigger device and devices already used by an action
			boolean isAvailable = device.getSeq() != triggerDeviceId;
			if(isAvailable)
				for(Scene.SceneAction a : scenarioDevices)
					if(a.seq == device.getSeq()) {
						isAvailable = false;
						break;
					}
			if(!isAvailable)
				continue;
			boolean canBeAdded = device.isScene() && !device.getBrand().equalsIgnoreCase("nest");
			if(allowAlerts && !canBeAdded)
				continue;
			// OR-accumulates, so once a device qualifies it stays qualified whatever later keys
			// are.
			for(String k : device.getFunctions().keySet())
				canBeAdded |= Device.DeviceIcons.isKnownFunction(k);
			if(canBeAdded)
				knownScenarioDevices.add(device.getSeq());
		}
		showSelectDevice.putIntegerArrayListExtra("EXTRA_RESTRICTED_DEVICE_IDS", knownScenarioDevices);
		startActivityForResult(showSelectDevice, requestCode);
	}

	private void showTriggerPicker() {
		TriggerTypeDialogFragment triggerSelector = TriggerTypeDialogFragment.newInstance();
		triggerSelector.setTargetFragment(this, 4096);
		triggerSelector.show(getActivity().getSupportFragmentManager(), logTag);
	}

	private void showBackgroundPicker() {
		ScenarioBackgroundDialogFragment bgSelector = ScenarioBackgroundDialogFragment.newInstance();
		bgSelector.setTargetFragment(this, 8192);
		bgSelector.show(getActivity().getSupportFragmentManager(), logTag);
	}

	/**
	 * Turns the current trigger into display text. A null trigger gives the trigger_none string. A
	 * temperature trigger gives e.g. "Kitchen (< 21 °C)", where triggerName holds the threshold.
	 * An event trigger gives the device name plus its function's label. A timer gives a recurrence
	 * string. Any unlisted kind or recurrence returns the literal "NONE".
	 */
	private String describeTrigger() {
		Trigger trigger = scenario.getTrigger();
		int resId;
		if(trigger != null) {
			switch (trigger.kind) {
				case 3: // temperature threshold
					Device source = store.getDevice(trigger.deviceId);
					String operText = "";
					// Same operator codes as onActivityResult uses when the trigger is created: 0
					// is <, 1 is =, 2 is >.
					switch(trigger.operator) {
						case 0: operText = "<"; break;
						case 1: operText = "="; break;
						case 2: operText = ">"; break;
					}
					return String.format("%s (%s %s °C)",
							source.getName(),
							operText,
							trigger.triggerName);
				case 1: // device event
					Device eventSource = store.getDevice(trigger.deviceId);
					return String.format("%s (%s)",
							eventSource.getName(),
							eventSource.getFunctions().get(trigger.eventName).label);
				case 0: // timer
					switch(trigger.recurrence) {
						case 0: resId = R.string.trigger_timer_repeat_no; break;
						// Recurrence 1 is ambiguous on its own; the unit decides minute versus
						// hour, and any unit other than "minutes" reads as hourly.
						case 1: resId = trigger.recurrenceUnit.equals("minutes")
								? R.string.trigger_timer_repeat_every_minute
								: R.string.trigger_timer_repeat_every_hour; break;
						case 5: resId = R.string.trigger_timer_repeat_every_5_minutes; break;
						case 15: resId = R.string.trigger_timer_repeat_every_15_minutes; break;
						case 24: resId = R.string.trigger_timer_repeat_every_day; break;
						default: return "NONE";
					}
					break;
				default:
					return "NONE";
			}
		}
		else
			resId = R.string.trigger_none;
		return getString(resId);
	}

	private void showUserPicker() {
		AuthorizedUsersDialogFragment authSelector = AuthorizedUsersDialogFragment.newInstance((ArrayList<String>) authorizedUsers);
		authSelector.setTargetFragment(this, 512);
		authSelector.show(getActivity().getSupportFragmentManager(), logTag);
	}

	private void openTimerWizard() {
		Intent repeatWizard = new Intent(getActivity(), TriggerTimerWizardActivity.class);
		startActivityForResult(repeatWizard, 2049);
	}

	/**
	 * Rebuilds the action map from the working list, keyed by device seq, so two entries with the
	 * same seq collapse to the last one; then asks the store to create the scene.
	 */
	private void saveNewScenario() {
		scenario.setName(nameInput.getText().toString());
		scenario.getActions().clear();
		for(Scene.SceneAction scenarioDevice : scenarioDevices)
			scenario.getActions().put(scenarioDevice.seq, scenarioDevice);
		store.createScene(scenario);
	}

	/**
	 * Same rebuild as saveNewScenario, but sends the scene as an update of an existing one.
	 */
	private void saveScenario() {
		scenario.setName(nameInput.getText().toString());
		scenario.getActions().clear();
		for(Scene.SceneAction scenarioDevice : scenarioDevices)
			scenario.getActions().put(scenarioDevice.seq, scenarioDevice);
		store.updateScene(scenario);
	}

	/**
	 * Editable copy of the scene's authorized user names, passed to the user picker and replaced
	 * by its result.
	 */
	private List<String> authorizedUsers;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedData) {

		View rootView = inflater.inflate(R.layout.fragment_scenario, container, false);

		Calendar calendar = Calendar.getInstance();

		store = HubClient.getInstance(getActivity());

		backgroundView = (ImageView) rootView.findViewById(R.id.background);
		backgroundView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBackgroundPicker();
			}
		});
		nameInput = (EditText) rootView.findViewById(R.id.name);
		nameInput.clearFocus();

		deviceList = (RecyclerView) rootView.findViewById(R.id.list);
		saveButton = (Button) rootView.findViewById(R.id.save);

		// newInstance(0), or no arguments at all, gives create mode; any positive id loads that
		// scene for editing.
		mode = getArguments() != null && getArguments().getInt(ARG_SCENARIO_ID) > 0 ? MODE_EDIT : MODE_CREATE;


		switch(mode) {
			case MODE_CREATE:
				scenario = new Scene();
				// Default name is the scenario string followed by day of year and current
				// millisecond, e.g. day 45 and millisecond 7 append "457".
				nameInput.setText(getString(R.string.scenario) + calendar.get(Calendar.DAY_OF_YEAR) + calendar.get(Calendar.MILLISECOND));
				saveButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						saveNewScenario();
					}
				});
				break;
			case MODE_EDIT:
				scenario = store.getScene(getArguments().getInt(ARG_SCENARIO_ID));
				nameInput.setText(scenario.getName());
				saveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						saveScenario();
					}
				});
				break;
		}
		// Rebuilds the menu now that scenario is set, because onCreateOptionsMenu only shows it
		// for a scene with a nonzero seq.
		getActivity().invalidateOptionsMenu();
		authorizedUsers = new ArrayList<>();
		authorizedUsers.addAll(scenario.getAuthorizedUsers().keySet());

		triggerInfoView = (TextView) rootView.findViewById(R.id.triggerInfo);
		triggerInfoView.setText(describeTrigger());

		addTriggerView = (ImageView) rootView.findViewById(R.id.add_trigger);
		addTriggerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTriggerPicker();
			}
		});

		addActionView = (ImageView) rootView.findViewById(R.id.add_action);
		addActionView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActionWizard(SELECT_DEVICE, true);
			}
		});

		// Working list is shared by reference with DeviceListAdapter, so later adds and removes
		// here show up after notifyDataSetChanged.
		scenarioDevices = new ArrayList<>();
		scenarioDevices.addAll(scenario.getActions().values());
		// Resolves the drawable by its name at runtime, since the icon is stored as a name string
		// rather than a resource id.
		backgroundView.setImageResource(getResources().getIdentifier(scenario.getIcon(), "drawable", getActivity().getPackageName()));
		deviceAdapter = new DeviceListAdapter(getContext(), scenarioDevices);
		deviceList.setAdapter(deviceAdapter);
		deviceList.setLayoutManager(new LinearLayoutManager(getContext()));
		backgroundAdapter = new BackgroundPagerAdapter(getActivity());
		backgroundPager = (ViewPager) rootView.findViewById(R.id.pager);
		backgroundPager.setAdapter(backgroundAdapter);
		backgroundPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Selecting a page stores that page's name as the icon, so the saved icon follows
				// the pager.
				scenario.setIcon(BackgroundNames.formatBackgroundName(arg0));
			}
		});
		((BubblePageIndicator)rootView.findViewById(R.id.indicator)).setViewPager(backgroundPager);
		// Done after the indicator is attached so both start on the page matching the stored icon
		// name.
		backgroundPager.setCurrentItem(BackgroundNames.parseBackgroundIndex(scenario.getIcon()));
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		return rootView;
	}

	/**
	 * Index i holds the drawable named "scn" + i + "off", which keeps pager positions and
	 * BackgroundNames in step; 19 entries give positions 0 to 18.
	 */
	int[] backgroundResIds = {R.drawable.scn0off, R.drawable.scn1off, R.drawable.scn2off, R.drawable.scn3off, R.drawable.scn4off, R.drawable.scn5off, R.drawable.scn6off, R.drawable.scn7off, R.drawable.scn8off, R.drawable.scn9off, R.drawable.scn10off, R.drawable.scn11off, R.drawable.scn12off, R.drawable.scn13off, R.drawable.scn14off, R.drawable.scn15off, R.drawable.scn16off, R.drawable.scn17off, R.drawable.scn18off};

	class BackgroundPagerAdapter extends android.support.v4.view.PagerAdapter {

		LayoutInflater inflater;
		Context context;

		public BackgroundPagerAdapter(Context c) {
			context = c;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View layout = inflater.inflate(R.layout.list_item_scenario_background, container, false);
			ImageView imageView = (ImageView) layout.findViewById(R.id.image);
			imageView.setImageResource(backgroundResIds[position]);
			container.addView(layout);
			return layout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem returned for this position.
			container.removeView((LinearLayout) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return backgroundResIds.length;
		}
	}

	/**
	 * Shows the working action list as rows of icon, "device (action)" text and a delete control.
	 */
	public class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		List<Scene.SceneAction> items = Collections.emptyList();
		private LayoutInflater inflater;
		private Context context;
		int selection = 0;

		public DeviceListAdapter(Context c, List<Scene.SceneAction> data) {
			context = c;
			inflater = LayoutInflater.from(context);
			items = data;
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		class DeviceViewHolder extends RecyclerView.ViewHolder {

			ImageView iconView;
			TextView nameView;
			View deleteView;

			public DeviceViewHolder(View itemView) {
				super(itemView);
				iconView = (ImageView) itemView.findViewById(R.id.icon);
				nameView = (TextView) itemView.findViewById(R.id.name);
				deleteView = itemView.findViewById(R.id.delete);
			}

		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
			DeviceViewHolder h = (DeviceViewHolder) holder;
			Scene.SceneAction a = items.get(position);
			h.iconView.setImageResource(Device.DeviceIcons.getIconResource(a.deviceType));
			h.nameView.setText(a.deviceName + " (" + a.actionName + ")");
			// Removes by the position bound at this time; notifyDataSetChanged rebinds every row,
			// so surviving rows get listeners with their new positions.
			h.deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					scenarioDevices.remove(position);
					deviceAdapter.notifyDataSetChanged();
				}
			});
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = inflater.inflate(R.layout.list_item_scenario_device, parent, false);
			DeviceViewHolder holder = new DeviceViewHolder(view);
			return holder;
		}
	}

	private static final int MODE_EDIT = 1;
	private static final int MODE_CREATE = 0;

	public static final String ARG_SCENARIO_ID = "ARG_SCENARIO_ID";

	public static ScenarioFragment newInstance(int scenarioId) {
		ScenarioFragment fragment = new ScenarioFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SCENARIO_ID, scenarioId);
		fragment.setArguments(args);
		return fragment;
	}

	private static final int SELECT_DEVICE = 1024;
	private static final int SELECT_ACTION = 2048;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		int deviceId;
		String functionName;
		switch(requestCode) {
			case 512:
				if(data == null || data.getExtras() == null)
					break;
				authorizedUsers.clear();
				authorizedUsers.addAll(data.getExtras().getStringArrayList("AUTHORIZED_USER_NAMES"));

				// Rights are sent to the store at once, not held until the save button is pressed.
				store.changeSceneRights(scenario, authorizedUsers, false);
				break;
			case 8192:
				if(data == null || data.getExtras() == null)
					break;
				String background = data.getExtras().getString("EXTRA_BACKGROUND");
				scenario.setIcon(background);
				// Only the header image changes here; the pager position is left as it was.
				backgroundView.setImageResource(getResources().getIdentifier(scenario.getIcon(), "drawable", getActivity().getPackageName()));
				break;
			case 4096:
				if(data == null || data.getExtras() == null)
					break;
				int triggerType = data.getExtras().getInt("EXTRA_TRIGGER_TYPE");
				switch(triggerType) {
					case 0:
						openTimerWizard();
						break;
					case 1:
						// A device trigger is chosen through the action wizard with the broader
						// filter, and its reply arrives under SELECT_ACTION.
						startActionWizard(SELECT_ACTION, false);
						break;
					case 2:
						((BaseActivity) getActivity()).showComingSoon();
						break;
					// Here 1024 is a trigger-type value from the dialog, distinct from the
					// SELECT_DEVICE request code of the same number.
					case 1024: // no trigger
						scenario.setTrigger(null);
						triggerInfoView.setText(R.string.trigger_none);
						break;
				}
				break;
			case 2049:
				// Requests 512, 8192 and 4096 only check that extras are present.
				if (resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null)
					break;
				// Start and end are divided by 1000 before being stored, e.g. 1500000 becomes
				// 1500.
				long dateStart = data.getExtras().getLong("EXTRA_DATE_START") / 1000;
				long dateEnd = data.getExtras().getLong("EXTRA_DATE_END") / 1000;
				ArrayList<Integer> repeatDays = data.getExtras().getIntegerArrayList("EXTRA_SELECTED_DAYS");
				int repeatDelay = data.getExtras().getInt("EXTRA_REPEAT_DELAY");
				String repeatUnit = data.getExtras().getString("EXTRA_REPEAT_UNIT");
				scenario.setTrigger(new Trigger(dateStart, dateEnd, repeatDays, repeatDelay, repeatUnit));
				triggerInfoView.setText(describeTrigger());
				break;
			case SELECT_ACTION:
				if(resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null)
					break;
				deviceId = data.getExtras().getInt("EXTRA_SELECTED_DEVICE_ID");

				Device sdev = store.getDevice(deviceId);

				// Devices whose type matches this string become a threshold trigger built from a
				// temperature string and an operator code. Every other device becomes an event
				// trigger on the chosen function.
				if(sdev.getType().equalsIgnoreCase("capteur température")) {
					String temperature = data.getExtras().getString("EXTRA_SELECTED_TEMPERATURE");
					int oper = data.getExtras().getInt("EXTRA_SELECTED_TEMPERATURE_OPERATOR");
					scenario.setTrigger(new Trigger(deviceId, temperature, oper));
					String operText = "";
					switch(oper) {
						case 0: operText = "<"; break;
						case 2: operText = ">"; break;
						case 1: operText = "="; break;
					}
					triggerInfoView.setText(String.format("%s (%s %s °C)", sdev.getName(), operText, temperature));
				}
				else {
					functionName = data.getExtras().getString("EXTRA_SELECTED_DEVICE_FUNCTION_NAME");
					scenario.setTrigger(new Trigger(deviceId, functionName));
					triggerInfoView.setText(sdev.getName() + " (" + sdev.getFunctions().get(functionName).label + ")");
				}
				break;
			case SELECT_DEVICE:
				if(resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null)
					break;
				deviceId = data.getExtras().getInt("EXTRA_SELECTED_DEVICE_ID");
				functionName = data.getExtras().getString("EXTRA_SELECTED_DEVICE_FUNCTION_NAME");

				Device device = store.getDevice(deviceId);
				Device.DeviceFunction deviceFunction = device.getFunctions().get(functionName);
				// The action records the function's name and value as they are now, together with
				// the device's seq, type and name for display.
				Scene.SceneAction action = new Scene.SceneAction(device.getSeq(), device.getType(), device.getName(), deviceFunction.name, deviceFunction.value);
				scenarioDevices.add(action);
				deviceAdapter.notifyDataSetChanged();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if(scenario != null && scenario.getSeq() != 0) {
			inflater.inflate(R.menu.scenario, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_delete_scenario:
				showDeleteConfirmation(scenario.getSeq());
				return true;
			case R.id.menu_acl:
				showUserPicker();
				return true;
			case R.id.menu_add_alert:
				showAlertDialog(scenario.getSeq());
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Deletes the scene through the store only when the continue button is pressed; cancel just
	 * closes the dialog.
	 */
	public void showDeleteConfirmation(final int scenarioId) {
		final android.support.v7.app.AlertDialog.Builder confirmationModal = new android.support.v7.app.AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogBase));
		confirmationModal.setTitle(R.string.scenario_delete_confirmation);
		confirmationModal.setPositiveButton(R.string.dialog_button_continue, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				store.deleteScene(scenarioId);
				dialog.dismiss();
			}
		});
		confirmationModal.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		confirmationModal.create().show();
	}

	public void showAlertDialog(int scenarioId) {
		// Opens the alert rule dialog for this scene id with a fixed second argument of 1, without
		// a target fragment, so no result comes back here.
		AlertRuleDialogFragment modal = AlertRuleDialogFragment.newInstance(scenarioId, 1);
		modal.show(getActivity().getSupportFragmentManager(), logTag);
	}

}
