package com.cyrobex.track.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrobex.track.model.KeyValue;

import java.util.Calendar;

/**
 * Base of the channel screens whose content the first commit doesn't hold: the screen shows the
 * channel's name (and the date range picked with the header calendar), and what the host calls
 * on it acts on the screen itself. The date members serve the subclasses that declare
 * OnDateFilter.
 */
public abstract class TitleFragment extends GenericFragment {
    /**
     * True until a date range is picked; the host then opens the picker with filter type 7.
     */
    public boolean selectTodayDate = true;
    public int filter_type;
    private Calendar fromDate, toDate;
    private String dateRange;
    private TextView tv_screen_title;

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tv_screen_title = new TextView(getActivity());
        tv_screen_title.setGravity(Gravity.CENTER);
        tv_screen_title.setTextSize(18);
        g = tv_screen_title;
    }

    @Override
    public void buildViews() {
    }

    @Override
    protected void refreshFragment() {
        String title = e != null && e.getCurrentChannel() != null ? e.getCurrentChannel().getName() : c;
        tv_screen_title.setText(dateRange != null ? title + "\n" + dateRange : title);
    }

    public boolean isBottomSheetOpened() {
        return false;
    }

    public void closeBottomSheet(boolean refresh) {
    }

    public void applyDateFilter(Calendar fromDate, Calendar toDate, String fromTime, String toTime, int reportSource, KeyValue selectedTimefilter) {
        this.fromDate = fromDate;
        this.toDate = toDate;
        dateRange = fromTime + " - " + toTime;
        selectTodayDate = false;
        filter_type = reportSource;
        refresh();
    }

    public void applyDateFilter(Calendar fromDate, Calendar toDate, String fromTime, String toTime, String sFromUnit, String sToUnit, boolean putFromUnitKey, boolean putToUnitKey, int reportSource, KeyValue selectedTimeFilter) {
        applyDateFilter(fromDate, toDate, fromTime, toTime, reportSource, selectedTimeFilter);
    }

    public void applyDateFilter(int reportSource) {
        filter_type = reportSource;
        refresh();
    }

    public Calendar getFromDate() {
        return fromDate;
    }

    public Calendar getToDate() {
        return toDate;
    }
}
