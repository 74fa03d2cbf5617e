/*
 * Makes a non-editable text field that shows a time as HH:mm and lets the user change it through a
 * time picker dialog. A tap runs onClick, which hands the field's Calendar time, with the field
 * itself as listener, to a TimePickerFragment shown through the hosting AppCompatActivity's
 * support fragment manager. The fragment builds a TimePickerDialog. When the user confirms,
 * onTimeSet writes hour and minute into the Calendar and rewrites the text. The field id stored in
 * the fragment's arguments lets a recreated fragment find the field and read its Calendar again.
 */
package dorlario.dorlario.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint({"AppCompatCustomView"})
public class TimePickerEditText extends EditText implements TimePickerDialog.OnTimeSetListener, View.OnClickListener {
    // Holds the chosen time; onTimeSet changes only hour of day and minute, so the date part stays
    // the day the field was created.
    private Calendar calendar;
    private DateFormat dateFormat;
    private final String logTag = getClass().getSimpleName();

    @SuppressLint({"ValidFragment"})
    public static class TimePickerFragment extends DialogFragment {
        private final String logTag = getClass().getSimpleName();
        Date date;
        TimePickerDialog.OnTimeSetListener listener;

        // The framework calls this empty constructor when it recreates the fragment; listener and
        // date then stay null until onCreateDialog fills them in.
        public TimePickerFragment() {
        }

        // Used for a fresh tap: the field passes itself as the listener, along with its calendar's
        // current time.
        public TimePickerFragment(TimePickerDialog.OnTimeSetListener listener, Date date) {
            this.listener = listener;
            this.date = date;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Recreated by the framework (after a rotation, say), it finds the field that opened
            // it by its id.
            if (this.listener == null) {
                TimePickerEditText field = (TimePickerEditText) getActivity().findViewById(getArguments().getInt("field"));
                this.listener = field;
                this.date = field.getCalendar().getTime();
            }
            // Opens on the time passed in, the one the field holds.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(this.date);
            // HOUR_OF_DAY gives 0 to 23, the form TimePickerDialog takes whichever display mode it
            // uses.
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            // The dialog follows the device's 12- or 24-hour setting, while the field's text is
            // always in 24-hour form.
            return new TimePickerDialog(getActivity(),
                this.listener,
                hour,
                minute,
                android.text.format.DateFormat.is24HourFormat(getActivity()));
        }
    }

    public TimePickerEditText(Context context) {
        super(context);
        initialize();
    }

    public TimePickerEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize();
    }

    public TimePickerEditText(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initialize();
    }

    @SuppressLint({"NewApi"})
    public TimePickerEditText(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        initialize();
    }

    private void initialize() {
        this.dateFormat = DateFormat.getDateInstance(3, Locale.getDefault());
        setClickable(true);
        setOnClickListener(this);
        // Not focusable, so a tap opens the picker through onClick rather than starting text
        // editing.
        setFocusable(false);
        this.calendar = Calendar.getInstance();
        // Two-digit 24-hour form of the current time, e.g. 9:05 in the morning shows as "09:05".
        setText(String.format("%02d:%02d",
            this.calendar.get(Calendar.HOUR_OF_DAY), this.calendar.get(Calendar.MINUTE)));
    }

    public void showTimePicker(View view) {
        // Opens on the calendar's time, not on the text, so onTimeSet must keep the two in step.
        TimePickerFragment timePickerFragment = new TimePickerFragment(this, this.calendar.getTime());
        Bundle args = new Bundle();
        // The field's view id lets a recreated fragment find this field with findViewById.
        args.putInt("field", getId());
        timePickerFragment.setArguments(args);
        // getContext() must be an AppCompatActivity, or the cast throws ClassCastException.
        timePickerFragment.show(((android.support.v7.app.AppCompatActivity) getContext()).getSupportFragmentManager(), "timePicker");
    }

    // Returns the live Calendar, not a copy, so a caller that changes it changes this field's time
    // without updating the text.
    public Calendar getCalendar() {
        return this.calendar;
    }

    @Override
    public void onClick(View v) {
        showTimePicker(v);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Seconds, milliseconds and the date stay as they were.
        this.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        this.calendar.set(Calendar.MINUTE, minute);
        // Uses the picked values directly, e.g. 14 and 5 give "14:05", matching the format set in
        // initialize.
        setText(String.format("%02d:%02d", hourOfDay, minute));
    }

}
