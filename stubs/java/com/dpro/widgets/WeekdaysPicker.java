// Stand-in for WeekdaysPicker (com.dpro.widgets): a row of seven day toggles, in the locale's week
// order, none checked at first; getSelectedDays gives the checked days as java.util.Calendar day
// numbers (Calendar.SUNDAY = 1 .. Calendar.SATURDAY = 7) in week order.
package com.dpro.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WeekdaysPicker extends LinearLayout {
    private final ToggleButton[] toggles = new ToggleButton[7];
    private final int[] days = new int[7];

    public WeekdaysPicker(Context context) {
        this(context, null);
    }

    public WeekdaysPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        String[] names = new DateFormatSymbols().getShortWeekdays();
        int first = Calendar.getInstance().getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            days[i] = (first - 1 + i) % 7 + 1;
            ToggleButton toggle = new ToggleButton(context);
            toggle.setText(names[days[i]]);
            toggle.setTextOn(names[days[i]]);
            toggle.setTextOff(names[days[i]]);
            toggle.setAllCaps(false);
            toggle.setMinWidth(0);
            toggle.setMinimumWidth(0);
            toggle.setPadding(0, toggle.getPaddingTop(), 0, toggle.getPaddingBottom());
            addView(toggle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            toggles[i] = toggle;
        }
    }

    public List<Integer> getSelectedDays() {
        List<Integer> selected = new ArrayList<Integer>();
        for (int i = 0; i < 7; i++) {
            if (toggles[i].isChecked()) selected.add(days[i]);
        }
        return selected;
    }
}
