/*
 * Lets the user choose start and end dates and times, weekdays and a repeat interval for a timer
 * trigger, then returns them as Intent extras to the calling activity through setResult before
 * finishing. onCreate binds the views, toolbar and repeat spinner, and the Validate button calls
 * saveTriggerTimer. HubClient state changes go to HubClient.Navigator; the other listener
 * callbacks do nothing. The nested DatePickerFragment shows a date picker that starts on today and
 * cannot go past the current moment.
 */
package dorlario.dorlario;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;

import com.dpro.widgets.WeekdaysPicker;

import java.util.ArrayList;
import java.util.Calendar;

import dorlario.dorlario.chacon.R;
import dorlario.dorlario.data.BaseActivity;
import dorlario.dorlario.data.HubClient;
import dorlario.dorlario.utils.DatePickerEditText;
import dorlario.dorlario.utils.TimePickerEditText;

public class TriggerTimerWizardActivity extends BaseActivity implements HubClient.ProgressListener, HubClient.StateListener {
  private final String logTag = getClass().getSimpleName();

  private Toolbar toolbar;
  private HubClient deviceManager;
  private DatePickerEditText startDateEdit;
  private DatePickerEditText endDateEdit;
  private TimePickerEditText startTimeEdit;
  private TimePickerEditText endTimeEdit;
  private WeekdaysPicker weekdaysPicker;
  private Spinner repeatSpinner;
  private Button validateButton;



  /**
   * Static so the fragment manager can recreate it without an outer activity instance.
   */
  public static class DatePickerFragment extends DialogFragment
          implements DatePickerDialog.OnDateSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      // Use the current date as the default date in the picker
      final Calendar c = Calendar.getInstance();
      int year = c.get(Calendar.YEAR);
      int month = c.get(Calendar.MONTH);
      int day = c.get(Calendar.DAY_OF_MONTH);

      // Create a new instance of DatePickerDialog and return it
      DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
      // The maximum is the current time, so only today or earlier dates can be picked.
      dialog.getDatePicker().setMaxDate(c.getTimeInMillis());
      return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
    }
  }

  @Override
  public void initViews() {

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The same HubClient singleton that the other screens obtain with getInstance.
    deviceManager = HubClient.getInstance(this);

    setContentView(R.layout.activity_trigger_timer_wizard);


    toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // Replaces the usual back arrow with the clear icon, so up navigation reads as discarding the
    // edit.
    getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear);
    getSupportActionBar().setTitle(R.string.trigger_timer_edit);

    startDateEdit = (DatePickerEditText) findViewById(R.id.dateStart);
    endDateEdit = (DatePickerEditText) findViewById(R.id.dateEnd);
    startTimeEdit = (TimePickerEditText) findViewById(R.id.timeStart);
    endTimeEdit = (TimePickerEditText) findViewById(R.id.timeEnd);
    weekdaysPicker = (WeekdaysPicker) findViewById(R.id.weekDaysPicker);

    repeatSpinner = (Spinner) findViewById(R.id.spinner);
    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
            R.array.trigger_timer_repeat_intervals_array, android.R.layout.simple_spinner_item);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    repeatSpinner.setAdapter(adapter);
    // Position 0 is the default, and saveTriggerTimer maps it to a delay of 0 minutes.
    repeatSpinner.setSelection(0);

    validateButton = (Button) findViewById(R.id.validate);
    validateButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        saveTriggerTimer();
      }
    });
  }



  @Override
  public void onStatusChanged(int status, int position) {
  }

  @Override
  public void onState(HubClient sender, int state) {
    // Screen changes driven by hub state are left entirely to HubClient.Navigator.
    HubClient.Navigator.navigate(this, state);
  }


  @Override
  public void onConnected(HubClient client, boolean connected) {
  }

  @Override
  public void onProgress(HubClient client, int progress) {
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * Each call creates and shows a new picker under the fragment tag "datePicker".
   */
  public void showDatePickerDialog(View v) {
    DatePickerFragment newFragment = new DatePickerFragment();
    newFragment.show(getSupportFragmentManager(), "datePicker");
  }

  /**
   * Each date calendar takes its hour and minute from the matching time field, while its seconds
   * and milliseconds stay as the date calendar had them. For example, a start date on some day
   * with a start time of 08:30 becomes that day at 08:30, sent as epoch milliseconds under
   * EXTRA_DATE_START.
   */
  public void saveTriggerTimer() {
    // Prepare a generic custom response
    Intent mIntent = new Intent();

    // Scheduled triggers
    Calendar calStart = startDateEdit.getCalendar();
    Calendar calStartTime = startTimeEdit.getCalendar();
    calStart.set(Calendar.HOUR_OF_DAY, calStartTime.get(Calendar.HOUR_OF_DAY));
    calStart.set(Calendar.MINUTE, calStartTime.get(Calendar.MINUTE));

    mIntent.putExtra("EXTRA_DATE_START", calStart.getTimeInMillis());

    Calendar calEnd = endDateEdit.getCalendar();
    Calendar calEndTime = endTimeEdit.getCalendar();
    calEnd.set(Calendar.HOUR_OF_DAY, calEndTime.get(Calendar.HOUR_OF_DAY));
    calEnd.set(Calendar.MINUTE, calEndTime.get(Calendar.MINUTE));

    mIntent.putExtra("EXTRA_DATE_END", calEnd.getTimeInMillis());

    // The days are copied into an ArrayList because putIntegerArrayListExtra accepts only that
    // type.
    ArrayList<Integer> selectedDays = new ArrayList<Integer>();
    selectedDays.addAll(weekdaysPicker.getSelectedDays());
    mIntent.putIntegerArrayListExtra("EXTRA_SELECTED_DAYS", selectedDays);

    String repeatDelayUnit = "minutes";
    int repeatDelay = 0;
    // Maps spinner positions to delays: 1 gives 1 minute, 2 gives 5 minutes, 3 gives 15 minutes, 4
    // gives 1 hour and 5 gives 24 hours. Position 0 and any other position keep 0 minutes. For
    // example, position 4 sends EXTRA_REPEAT_DELAY 1 with EXTRA_REPEAT_UNIT "hours".
    switch (repeatSpinner.getSelectedItemPosition()) {
      case 1:
        repeatDelay = 1;
        repeatDelayUnit="minutes";
        break;
      case 2:
        repeatDelay = 5;
        repeatDelayUnit="minutes";
        break;
      case 3:
        repeatDelay = 15;
        repeatDelayUnit="minutes";
        break;
      case 4:
        repeatDelay = 1;
        repeatDelayUnit="hours";
        break;
      case 5:
        repeatDelay = 24;
        repeatDelayUnit="hours";
        break;
    }

    mIntent.putExtra("EXTRA_REPEAT_DELAY", repeatDelay);
    mIntent.putExtra("EXTRA_REPEAT_UNIT", repeatDelayUnit);

    // Set The Result in Intent
    setResult(RESULT_OK, mIntent);

    // Finish The Activty
    finish();
  }
}
