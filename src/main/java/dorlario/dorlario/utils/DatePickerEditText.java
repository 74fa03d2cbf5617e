/*
 * Makes a non-editable text field that shows a date in the default locale's short style and lets
 * the user change it through a date picker dialog. A tap runs onClick, which parses the shown text
 * and hands that date, with the field itself as listener, to a DatePickerFragment shown through
 * the hosting AppCompatActivity's support fragment manager. The fragment builds a
 * DatePickerDialog. When the user confirms, onDateSet writes year, month and day into the field's
 * Calendar and rewrites the text from it. The field id stored in the fragment's arguments lets a
 * recreated fragment find the field again and reuse its Calendar.
 */
package dorlario.dorlario.utils;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint({"AppCompatCustomView"})
public class DatePickerEditText extends EditText implements DatePickerDialog.OnDateSetListener, View.OnClickListener {
    // Holds the chosen date; it starts at the moment of creation and onDateSet changes only its
    // year, month and day, so the time of day stays as created.
    private Calendar calendar;
    // Short date style for the default locale, used both to show the date and to parse it back in
    // showDatePicker.
    private DateFormat dateFormat;
    private final String logTag = getClass().getSimpleName();

    @SuppressLint({"ValidFragment"})
    public static class DatePickerFragment extends DialogFragment {
        private final String logTag = getClass().getSimpleName();
        Date date;
        DatePickerDialog.OnDateSetListener listener;

        // The framework calls this empty constructor when it recreates the fragment; listener and
        // date then stay null until onCreateDialog fills them in.
        public DatePickerFragment() {
        }

        // Used for a fresh tap: the field passes itself as the listener, along with the date
        // parsed from its text.
        public DatePickerFragment(DatePickerDialog.OnDateSetListener listener, Date date) {
            this.listener = listener;
            this.date = date;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Recreated by the framework (after a rotation, say), it finds the field that opened
            // it by its id.
            if (this.listener == null) {
                DatePickerEditText field = (DatePickerEditText) getActivity().findViewById(getArguments().getInt("field"));
                this.listener = field;
                this.date = field.getCalendar().getTime();
            }
            // Calendar.MONTH is zero-based, as DatePickerDialog expects, so the values pass
            // through unchanged.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(this.date);
            DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                this.listener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
            dialog.getDatePicker().setMaxDate(new Date(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).getTime());
            return dialog;
        }
    }

    public DatePickerEditText(Context context) {
        super(context);
        initialize();
    }

    public DatePickerEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize();
    }

    public DatePickerEditText(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initialize();
    }

    @SuppressLint({"NewApi"})
    public DatePickerEditText(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        initialize();
    }

    private void initialize() {
        // Style 3 is DateFormat.SHORT; the locale is read once here, so a later locale change does
        // not alter this field's format.
        this.dateFormat = DateFormat.getDateInstance(3, Locale.getDefault());
        setClickable(true);
        setOnClickListener(this);
        // Not focusable, so a tap opens the picker through onClick rather than starting text
        // editing with the keyboard.
        setFocusable(false);
        this.calendar = Calendar.getInstance();
        // Starts by showing today's date in the same format that showDatePicker parses.
        setText(this.dateFormat.format(this.calendar.getTime()));
    }

    public void showDatePicker(View view) {
        Date d;
        try {
            // Reads the date back from the shown text rather than from calendar; parsing the short
            // style yields midnight of that day.
            d = this.dateFormat.parse(getText().toString());
        } catch (ParseException e) {
            // Text that does not parse opens the picker on the current date.
            d = new Date();
        }
        DatePickerFragment datePickerFragment = new DatePickerFragment(this, d);
        Bundle args = new Bundle();
        // The field's view id lets a recreated fragment find this field with findViewById.
        args.putInt("field", getId());
        datePickerFragment.setArguments(args);
        // getContext() must be an AppCompatActivity, or the cast throws ClassCastException; the
        // tag names the fragment in the support fragment manager.
        datePickerFragment.show(((android.support.v7.app.AppCompatActivity) getContext()).getSupportFragmentManager(), "datePicker");
    }

    // Returns the live Calendar, not a copy, so a caller that changes it changes this field's date
    // without updating the text.
    public Calendar getCalendar() {
        return this.calendar;
    }

    @Override
    public void onClick(View v) {
        showDatePicker(v);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // month arrives zero-based from the picker, matching Calendar; the hour, minute and second
        // fields are left as they were.
        this.calendar.set(year, month, day);
        Log.i(this.logTag, "Locale used by formatter: " + Locale.getDefault().toString());
        // Rewrites the text in the short style, the form that showDatePicker parses on the next
        // tap.
        setText(this.dateFormat.format(this.calendar.getTime()));
    }
}
