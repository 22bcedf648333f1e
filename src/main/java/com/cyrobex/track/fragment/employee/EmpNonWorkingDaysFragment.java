/*
 * Shows the employee's non-working days as a table with header, body and footer strips, without a
 * filter spinner. buildViews asks TrackAPIManager for page 0, passing the instance field set in
 * init as the callback. onResponse caches the reply, rebuilds the table and forwards it to the
 * static OnStoreLeaveData listener through nonWorkingData. The table is built the same way as the
 * leave and holiday list: the header picks the theme color that the footer text reuses, and
 * clicking a row marked updatable opens the update dialog on e.employeeSettingsFragment.
 */
package com.cyrobex.track.fragment.employee;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnStoreLeaveData;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.LeaveHeader;
import com.cyrobex.track.model.LeaveHoliday;
import com.cyrobex.track.model.LeaveHolidayFilter;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.LeaveHolidayListResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class EmpNonWorkingDaysFragment extends GenericFragment implements
		APICallBack {

	private LinearLayout tb_header;
	private LinearLayout tb_body;
	private LinearLayout tb_footer;

	private ProgressBar pb_loader;

	private RelativeLayout error_layout;
	private FontTextView error_message;

	/**
	 * Set in init and passed as the callback by process, so init must run before process.
	 */
	private EmpNonWorkingDaysFragment instance;
	private List<LeaveHolidayFilter> leaveHolidayFilterList = new ArrayList<LeaveHolidayFilter>();
	/**
	 * Static, so every instance shares one listener, and each newInstance call replaces it.
	 */
	private static OnStoreLeaveData onStoreLeaveData;

	/**
	 * Returns a new fragment with no arguments; the listener is held only in the static field.
	 */
	public static Fragment newInstance(OnStoreLeaveData _onStoreLeaveData) {
		onStoreLeaveData = _onStoreLeaveData;
		return new EmpNonWorkingDaysFragment();
	}

	@Override
	public void init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		g = inflater.inflate(R.layout.fragment_non_working_leave_list,
				container, false);
		instance = this;

	}

	@Override
	public void buildViews() {
		pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
		// The request starts before the error layout and table strips are looked up below, and
		// onResponse uses those views, so the reply must arrive after buildViews returns.
		process(0);

		error_layout = (RelativeLayout) findViewById(R.id.error_layout);
		error_message = (FontTextView) findViewById(R.id.error_message);

		tb_header = (LinearLayout) findViewById(R.id.tb_header);
		tb_body = (LinearLayout) findViewById(R.id.tb_body);
		tb_footer = (LinearLayout) findViewById(R.id.tb_footer);

	}

	/**
	 * Redraws from the cached reply without a network call; before the first accepted reply it
	 * does nothing.
	 */
	public void refreshTableView() {
		if (leaveHolidayListResponseLocal != null) {
			buildReportData(leaveHolidayListResponseLocal);
		}
	}

	/**
	 * Last non-null reply accepted by onResponse, kept for refreshTableView.
	 */
	private LeaveHolidayListResponse leaveHolidayListResponseLocal;

	@Override
	public void onResponse(GenericResponse genericResponse, APIError error,
			int requestCode) {
		// The loader is hidden for every reply before Utils.handleResponse decides whether to go
		// on.
		pb_loader.setVisibility(View.GONE);
		if (Utils.handleResponse(this, error, genericResponse, e, requestCode)) {
			LeaveHolidayListResponse leaveHolidayListResponse = (LeaveHolidayListResponse) genericResponse;
			if (leaveHolidayListResponse != null) {
				leaveHolidayListResponseLocal = leaveHolidayListResponse;
				// No rows shows the localized no_result_founds message; the table is still
				// rebuilt, so headers and footers stay visible.
				if (leaveHolidayListResponse.getRows() != null
						&& leaveHolidayListResponse.getRows().size() > 0) {
					error_layout.setVisibility(View.GONE);
				} else {
					error_layout.setVisibility(View.VISIBLE);
					error_message.setText(Utils.getLocaleValue(e, getResources()
							.getString(R.string.no_result_founds)));
				}
				// getFilters() must not return null, since addAll throws NullPointerException on a
				// null collection.
				leaveHolidayFilterList.clear();
				leaveHolidayFilterList.addAll(leaveHolidayListResponse
						.getFilters());
				buildReportData(leaveHolidayListResponse);
				// Passed through nonWorkingData rather than leaveData, so the listener gets this
				// reply and the leave list reply through separate methods.
				if (onStoreLeaveData != null) {
					onStoreLeaveData.nonWorkingData(leaveHolidayListResponse);
				}
			}
		}

	}

	/**
	 * The header is built first because it returns the theme color that the footer text uses.
	 */
	private void buildReportData(LeaveHolidayListResponse leaveHolidayListResponse) {
		String color = buildReportHeader(leaveHolidayListResponse.getHeaders());
		buildReportBody(leaveHolidayListResponse);
		buildReportFooter(color, leaveHolidayListResponse);
	}

	/**
	 * Picks the header bg color when isBg() is true, otherwise the slider color; Color.parseColor
	 * throws IllegalArgumentException if the string is not a valid color.
	 */
	private String buildReportHeader(List<LeaveHeader> headers) {
		tb_header.removeAllViews();
		String color;
		if (d.getConfig().getUi().isBg()) {
			color = d.getConfig().getUi().getColors().getHeader().getBg();
		} else {
			color = d.getConfig().getUi().getColors().getHeader().getSlider();
		}

		// Two equal gradient stops give each header cell a solid fill.
		int colors[] = new int[2];

		colors[0] = Color.parseColor(color);
		colors[1] = Color.parseColor(color);

		GradientDrawable headerDrawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, colors);
		headerDrawable.setCornerRadius(0);
		headerDrawable.setStroke(1, -1);

		if (headers != null && headers.size() > 0) {
			int i = 0;
			LayoutInflater inflater = (LayoutInflater) e
					.getApplicationContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			for (LeaveHeader item : headers) {

				TextView variableView = (TextView) inflater.inflate(
						R.layout.report_item, null);
				variableView.setTextColor(Color.WHITE);
				variableView.setBackground(headerDrawable);
				variableView.setText(item.getData());
				variableView.setTextSize(14);
				variableView.setTag(new Integer(i));
				variableView.setPadding(12, 20, 12, 20);
				variableView.setGravity(Gravity.CENTER);
				// Width 0 with weight 1 splits the strip equally; 5 headers take a fifth each, and
				// body cells line up only if each row also has 5 strings.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.MATCH_PARENT);
				layoutParams.weight = 1;
				tb_header.addView(variableView, layoutParams);
				i++;
			}
		}
		return color;
	}

	private void buildReportBody(
			final LeaveHolidayListResponse leaveHolidayListResponse) {
		tb_body.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) e.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		GradientDrawable leaveRowDrawable = new GradientDrawable();
		leaveRowDrawable.setColor(Color.WHITE);
		leaveRowDrawable.setCornerRadius(0);
		leaveRowDrawable.setStroke(1, -16777216);
		// A null row list leaves the body empty. Each row's getD() is iterated without a null
		// check, so it must be non-null.
		if (leaveHolidayListResponse.getRows() == null) {
			return;
		}
		for (final LeaveHoliday leaveHoliday : leaveHolidayListResponse
				.getRows()) {
			// Each row is a horizontal strip of equal-weight cells, one for each string in getD().
			LinearLayout layoutParent = new LinearLayout(getContext());
			layoutParent.setOrientation(LinearLayout.HORIZONTAL);
			for (String item : leaveHoliday.getD()) {
				TextView variableView = (TextView) inflater.inflate(
						R.layout.report_item, null);
				variableView.setTextColor(Color.BLACK);
				variableView.setText(item);
				variableView.setBackgroundDrawable(leaveRowDrawable);
				variableView.setPadding(12, 20, 12, 20);
				variableView.setTextSize(14);
				variableView.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.MATCH_PARENT);
				layoutParams.weight = 1;
				layoutParent.addView(variableView, layoutParams);
			}
			// Only rows whose isU() is true respond, opening the update dialog for that row when e
			// and its employeeSettingsFragment are non-null.
			layoutParent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (leaveHoliday.isU()) {
						if (e != null
								&& e.employeeSettingsFragment != null) {
							e.employeeSettingsFragment
									.showCreateLeaveHolidayDialog("UPDATE",
											leaveHoliday);
						}
					}
				}
			});
			tb_body.addView(layoutParent, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}

	}

	/**
	 * Footer text uses the header color in both isBg() branches; a null or empty footer list
	 * leaves the strip empty.
	 */
	private void buildReportFooter(String color,
			LeaveHolidayListResponse leaveHolidayListResponse) {
		tb_footer.removeAllViews();

		GradientDrawable footerDrawable = new GradientDrawable();
		footerDrawable.setColor(Color.WHITE);
		footerDrawable.setCornerRadius(0);
		footerDrawable.setStroke(1, -16777216);

		if (leaveHolidayListResponse.getFooters() != null
				&& leaveHolidayListResponse.getFooters().size() > 0) {
			LayoutInflater inflater = (LayoutInflater) e
					.getApplicationContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			for (String item : leaveHolidayListResponse.getFooters()) {
				TextView variableView = (TextView) inflater.inflate(
						R.layout.report_item, null);
				if (d.getConfig().getUi().isBg()) {
					variableView.setTextColor(Color.parseColor(color));
				} else {
					variableView.setTextColor(Color.parseColor(color));
				}
				variableView.setText(item);
				variableView.setBackgroundDrawable(footerDrawable);
				variableView.setGravity(Gravity.CENTER);
				variableView.setPadding(12, 20, 12, 20);
				variableView.setTextSize(14);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.MATCH_PARENT);
				layoutParams.weight = 1;
				tb_footer.addView(variableView, layoutParams);
			}
		}
	}

	@Override
	public Object getEntity(int index) {
		return null;
	}

	@Override
	public void process(int pageNo) {
		pb_loader.setVisibility(View.VISIBLE);
		TrackAPIManager.getInstance().nonWorkingLeaveList(instance,
				d.getCurrentUser(), pageNo);
	}

	@Override
	public void onRequestTimeOut() {

	}

	@Override
	public void onNetworkErrorClose() {

	}

	@Override
	protected void refreshFragment() {

	}

}
