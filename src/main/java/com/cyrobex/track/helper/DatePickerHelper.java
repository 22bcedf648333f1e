/*
 * Constructing a helper shows the dialogs: each constructor stores its settings and the date
 * bounds, then calls pickStart. pickStart opens the start picker through showPicker. Its listener
 * either hands the day straight to apply or, for a range, opens a second picker whose lower bound
 * is the chosen start. apply builds the end of the last day and reports both dates. The minDate
 * and maxDate fields are shared state that showPicker reads for every picker it opens.
 */
package com.cyrobex.track.helper;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.DatePicker;

import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.model.AddFormField;
import com.cyrobex.track.model.FormDateRange;
import com.cyrobex.track.util.Utils;

import java.util.Calendar;

/**
 * Built to show itself: a start date picker, then (for a range) an end date picker, which can't
 * be before the start. The picked days go to the OnDateFilter as calendars from 00:00 of the
 * start to the end of the last day, with their dd/MM/yyyy texts and the caller's filter type.
 */
public class DatePickerHelper {
    private Context context;
    private OnDateFilter onDateFilter;
    /**
     * Zero means the dialog keeps its default window background.
     */
    private int color;
    private boolean range;
    private int filterType;
    /**
     * minDate bounds only the start picker. maxDate bounds both pickers, and a null value means
     * that side has no limit.
     */
    private Calendar minDate, maxDate;

    /**
     * This constructor and the next one differ only in parameter order. Both pass pastOnly as
     * true.
     */
    public DatePickerHelper(Context context, int color, boolean range, OnDateFilter onDateFilter, int filterType) {
        this(context, color, range, onDateFilter, true, filterType);
    }

    public DatePickerHelper(Context context, int color, OnDateFilter onDateFilter, int filterType, boolean range) {
        this(context, color, range, onDateFilter, true, filterType);
    }

    /**
     * pastOnly keeps both dates up to today; the pickers open on the listener's current dates.
     */
    public DatePickerHelper(Context context, int color, boolean range, OnDateFilter onDateFilter, boolean pastOnly, int filterType) {
        this.context = context;
        this.color = color;
        this.range = range;
        this.onDateFilter = onDateFilter;
        this.filterType = filterType;
        if (pastOnly) {
            // Taken at construction time, so today is the latest date either picker allows.
            maxDate = Calendar.getInstance();
        }
        // The listener's current dates give the days each picker opens on. The dialog appears from
        // inside the constructor, so the context must be able to show dialogs at that point.
        pickStart(onDateFilter.getFromDate(), onDateFilter.getToDate());
    }

    /**
     * For a form's date range field: the field's start and end bound the pick, and the pickers
     * open on the current range, if any.
     */
    public DatePickerHelper(Context context, OnDateFilter onDateFilter, boolean range, FormDateRange current, AddFormField field) {
        // color and filterType are left at 0 here, so no background is applied and 0 goes to
        // applyDateFilter as the filter type.
        this.context = context;
        this.onDateFilter = onDateFilter;
        this.range = range;
        // A missing or unparseable bound comes back as null, which removes that limit rather than
        // failing.
        minDate = parse(field.getStart());
        maxDate = parse(field.getEnd());
        pickStart(current != null ? parse(current.getStart()) : null, current != null ? parse(current.getEnd()) : null);
    }

    private void pickStart(Calendar start, final Calendar end) {
        showPicker(R.string.select_start_date, start, minDate, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                final Calendar fromDate = Calendar.getInstance();
                // The start is 00:00:00.000 of the picked day. The milliseconds are set separately
                // because Calendar.set with six fields keeps the current milliseconds.
                fromDate.set(year, month, day, 0, 0, 0);
                fromDate.set(Calendar.MILLISECOND, 0);
                if (!range) {
                    apply(fromDate, year, month, day);
                    return;
                }
                // The chosen start becomes the end picker's minimum, so the end can't come before
                // it. The form's minDate is not applied here, but maxDate still is.
                showPicker(R.string.select_end_date, end, fromDate, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        apply(fromDate, year, month, day);
                    }
                });
            }
        });
    }

    private void showPicker(int title, Calendar selected, Calendar min, DatePickerDialog.OnDateSetListener listener) {
        // With no current date, the picker opens on today.
        if (selected == null) {
            selected = Calendar.getInstance();
        }
        DatePickerDialog dialog = new DatePickerDialog(context, listener, selected.get(Calendar.YEAR),
                selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH));
        if (min != null) {
            dialog.getDatePicker().setMinDate(min.getTimeInMillis());
        }
        if (maxDate != null) {
            dialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        }
        dialog.setTitle(Utils.getLocaleValue(context, context.getResources().getString(title)));
        if (color != 0) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(color));
        }
        dialog.show();
    }

    private void apply(Calendar fromDate, int year, int month, int day) {
        Calendar toDate = Calendar.getInstance();
        // The end is the last millisecond of the picked day. Picking 5 March and then 7 March
        // reports 5 March 00:00:00.000 to 7 March 23:59:59.999. A single pick reports that same
        // day from start to end.
        toDate.set(year, month, day, 23, 59, 59);
        toDate.set(Calendar.MILLISECOND, 999);
        onDateFilter.applyDateFilter(fromDate, toDate, Constants.dateFormat.format(fromDate.getTime()),
                Constants.dateFormat.format(toDate.getTime()), filterType, null);
    }

    /**
     * Null or text the shared date format can't parse both give null, and the exception is
     * swallowed.
     */
    private Calendar parse(String date) {
        if (date == null) {
            return null;
        }
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(Constants.dateFormat.parse(date));
            return calendar;
        } catch (Exception e) {
            return null;
        }
    }
}
