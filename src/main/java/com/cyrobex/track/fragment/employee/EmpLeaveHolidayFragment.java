/*
 * Shows an employee's leave and holiday list as a table with header, body and footer strips,
 * filtered by a spinner. buildViews wires the views and at once asks TrackAPIManager for page 0.
 * onResponse caches the reply, refills the spinner's filter list, rebuilds the table and passes
 * the reply to the static OnStoreLeaveData listener. Picking a filter that is not flagged as
 * selected stores its query in typeLH and asks again, so every later request carries that filter.
 * onResume redraws from the cached reply, and clicking a row marked updatable opens the update
 * dialog on e.employeeSettingsFragment.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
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

public class EmpLeaveHolidayFragment extends GenericFragment implements
		APICallBack {

	private LinearLayout tb_header;
	private LinearLayout tb_body;
	private LinearLayout tb_footer;
	private ProgressBar pb_loader;

	private RelativeLayout error_layout;
	private Spinner spn_report_type;
	private FontTextView error_message;

	private EmpLeaveHolidayFragment instance;

	/**
	 * Query string of the chosen filter, sent with each request; it is null until the user picks a
	 * filter, so the first request carries no type.
	 */
	private String typeLH = null;

	/**
	 * Returns a fresh fragment with no arguments; the listener is held only in the static field
	 * below.
	 */
	public static Fragment newInstance(OnStoreLeaveData _onStoreLeaveData) {
		onStoreLeaveData = _onStoreLeaveData;
		return new EmpLeaveHolidayFragment();
	}

	@Override
	public void init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		g = inflater.inflate(R.layout.fragment_emp_leave_holiday, container,
				false);
		instance = this;
	}

	@Override
	public void buildViews() {
		tb_header = (LinearLayout) findViewById(R.id.tb_header);
		tb_body = (LinearLayout) findViewById(R.id.tb_body);
		tb_footer = (LinearLayout) findViewById(R.id.tb_footer);
		pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
		spn_report_type = (Spinner) findViewById(R.id.spn_type);
		error_layout = (RelativeLayout) findViewById(R.id.error_layout);
		error_message = (FontTextView) findViewById(R.id.error_message);
		// The first request starts before the spinner's adapter is created below, and onResponse
		// calls notifyDataSetChanged on that adapter, so the reply must arrive after buildViews
		// returns.
		process(0);

		// The spinner background uses the same config switch as the header color in
		// buildReportHeader: the header bg color when isBg() is true, otherwise the slider color.
		if (d.getConfig().getUi().isBg()) {
			spn_report_type.setBackground(Utils.getSelectorDrawable(d
					.getConfig().getUi().getColors().getHeader().getBg()));
		} else {
			spn_report_type.setBackground(Utils.getSelectorDrawable(d
					.getConfig().getUi().getColors().getHeader().getSlider()));
		}
		spn_report_type.setSelection(0);

		// The adapter reads leaveHolidayFilterList directly, so onResponse only has to refill that
		// list and notify.
		empLeaveSpinnerAdapter = new EmpLeaveSpinnerAdapter();
		spn_report_type.setAdapter(empLeaveSpinnerAdapter);

		spn_report_type
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> adapterView,
							View view, int position, long id) {
						LeaveHolidayFilter leaveHolidayFilter = (LeaveHolidayFilter) adapterView
								.getItemAtPosition(position);
						// Asks again only when the picked filter has a query and is not already
						// flagged selected, so picking the filter the reply marked as current does
						// not repeat the request.
						if (leaveHolidayFilter != null
								&& leaveHolidayFilter.getQuery() != null
								&& !leaveHolidayFilter.isSelected()) {
							typeLH = leaveHolidayFilter.getQuery();
							process(0);
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
					}
				});

	}

	/**
	 * Redraws the table from the last accepted reply without a network call; before any reply
	 * arrives it does nothing.
	 */
	public void refreshTableView() {
		if (leaveHolidayListResponseLocal != null) {
			buildReportData(leaveHolidayListResponseLocal);
		}
	}

	/**
	 * Static, so every instance of this fragment shares one listener, and each newInstance call
	 * replaces it.
	 */
	private static OnStoreLeaveData onStoreLeaveData;
	/**
	 * Last non-null reply accepted by onResponse, kept so onResume and refreshTableView can
	 * rebuild the table.
	 */
	private LeaveHolidayListResponse leaveHolidayListResponseLocal;

	@Override
	public void onResume() {
		super.onResume();
		// On the first resume the cache is still null, so the table is first drawn when the reply
		// arrives.
		refreshTableView();
	}

	@Override
	public void onResponse(GenericResponse genericResponse, APIError error,
			int requestCode) {
		// The loader is hidden for every reply, errors included, before Utils.handleResponse
		// decides whether to go on.
		pb_loader.setVisibility(View.GONE);
		if (Utils.handleResponse(this, error, genericResponse, e, requestCode)) {
			LeaveHolidayListResponse leaveHolidayListResponse = (LeaveHolidayListResponse) genericResponse;
			if (leaveHolidayListResponse != null) {
				// Cached even when it has no rows, so a later redraw shows this empty table rather
				// than an older one.
				leaveHolidayListResponseLocal = leaveHolidayListResponse;
				spn_report_type.setVisibility(View.VISIBLE);
				// An empty or missing row list shows the localized no-data message; the table is
				// still rebuilt below, so headers and footers appear.
				if (leaveHolidayListResponse.getRows() != null
						&& leaveHolidayListResponse.getRows().size() > 0) {
					error_layout.setVisibility(View.GONE);
				} else {
					error_layout.setVisibility(View.VISIBLE);
					error_message.setText(Utils.getLocaleValue(e, getResources()
							.getString(R.string.no_data_found)));
				}
				// Replaces the filter list in place; getFilters() must not return null, since
				// addAll throws NullPointerException on a null collection.
				leaveHolidayFilterList.clear();
				leaveHolidayFilterList.addAll(leaveHolidayListResponse
						.getFilters());
				empLeaveSpinnerAdapter.notifyDataSetChanged();
				buildReportData(leaveHolidayListResponse);
				// The static listener is null if newInstance was given null.
				if (onStoreLeaveData != null) {
					onStoreLeaveData.leaveData(leaveHolidayListResponse);
				}
			}
		}

	}

	/**
	 * The header is built first because it returns the theme color that the footer text reuses.
	 */
	private void buildReportData(LeaveHolidayListResponse leaveHolidayListResponse) {
		String color = buildReportHeader(leaveHolidayListResponse.getHeaders());
		buildReportBody(leaveHolidayListResponse);
		buildReportFooter(color, leaveHolidayListResponse);
	}

	/**
	 * The chosen color string must be a format Color.parseColor accepts, or it throws
	 * IllegalArgumentException.
	 */
	private String buildReportHeader(List<LeaveHeader> headers) {
		tb_header.removeAllViews();
		String color;
		if (d.getConfig().getUi().isBg()) {
			color = d.getConfig().getUi().getColors().getHeader().getBg();
		} else {
			color = d.getConfig().getUi().getColors().getHeader().getSlider();
		}

		// Both gradient stops get the same color, so every header cell shows a solid fill with a
		// 1px border.
		int colors[] = new int[2];

		colors[0] = Color.parseColor(color);
		colors[1] = Color.parseColor(color);

		GradientDrawable headerDrawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, colors);
		headerDrawable.setCornerRadius(0);
		headerDrawable.setStroke(1, -1);

		// A null or empty header list leaves the header strip empty, but the color is still
		// returned for the footer.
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
				// The tag holds the column index, 0 for the first header.
				variableView.setTag(new Integer(i));
				variableView.setPadding(12, 20, 12, 20);
				variableView.setGravity(Gravity.CENTER);
				// Width 0 with weight 1 splits the strip equally; with 4 headers each cell takes a
				// quarter. Body rows line up with the headers only when they have the same number
				// of cells.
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
		// One drawable is shared by every body cell, giving a white fill and a 1px border.
		GradientDrawable leaveRowDrawable = new GradientDrawable();
		leaveRowDrawable.setColor(Color.WHITE);
		leaveRowDrawable.setCornerRadius(0);
		leaveRowDrawable.setStroke(1, -16777216);
		// A missing row list leaves the body empty. Each row's getD() is iterated without a null
		// check, so it must be non-null.
		if (leaveHolidayListResponse.getRows() == null) {
			return;
		}
		for (final LeaveHoliday leaveHoliday : leaveHolidayListResponse
				.getRows()) {
			// One horizontal row per LeaveHoliday with one equal-weight cell per string in getD();
			// a row of 3 strings under 4 headers gets cells a third wide instead of a quarter.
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
			// The listener covers the whole row, but only rows whose isU() is true react; nothing
			// happens if e or its employeeSettingsFragment is null.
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
	 * Footer cells take their text color from the header color passed in, and both isBg() branches
	 * below set that same value.
	 */
	private void buildReportFooter(String color,
			LeaveHolidayListResponse leaveHolidayListResponse) {
		tb_footer.removeAllViews();

		GradientDrawable footerDrawable = new GradientDrawable();
		footerDrawable.setColor(Color.WHITE);
		footerDrawable.setCornerRadius(0);
		footerDrawable.setStroke(1, -16777216);

		// A null or empty footer list leaves the footer strip empty.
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

	/**
	 * There is no entity lookup by index here; the method always returns null.
	 */
	@Override
	public Object getEntity(int index) {
		return null;
	}

	@Override
	public void process(int pageNo) {
		pb_loader.setVisibility(View.VISIBLE);
		error_layout.setVisibility(View.GONE);
		TrackAPIManager.getInstance().leaveHolidayList(this, d.getCurrentUser(),
				typeLH, pageNo);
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

	/**
	 * Backing list for the spinner adapter; onResponse refills it in place, so the adapter keeps
	 * the same reference.
	 */
	private List<LeaveHolidayFilter> leaveHolidayFilterList = new ArrayList<LeaveHolidayFilter>();
	private EmpLeaveSpinnerAdapter empLeaveSpinnerAdapter;

	/**
	 * Adapter over leaveHolidayFilterList; both view methods build a new TextView on each call and
	 * ignore convertView.
	 */
	public class EmpLeaveSpinnerAdapter extends BaseAdapter implements
			SpinnerAdapter {

		@Override
		public int getCount() {
			return leaveHolidayFilterList.size();
		}

		@Override
		public LeaveHolidayFilter getItem(int position) {
			return leaveHolidayFilterList.get(position);
		}

		/**
		 * Drop-down rows show the filter name in black on white, padded by
		 * activity_vertical_margin on all four sides.
		 */
		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			LeaveHolidayFilter leaveHolidayFilter = getItem(position);
			TextView textView = new TextView(e);

			textView.setPadding((int) e.getResources().getDimension(
					R.dimen.activity_vertical_margin), (int) e.getResources()
					.getDimension(R.dimen.activity_vertical_margin),
					(int) e.getResources().getDimension(
							R.dimen.activity_vertical_margin),
					(int) e.getResources().getDimension(
							R.dimen.activity_vertical_margin));
			textView.setTextSize(15);
			textView.setGravity(Gravity.LEFT);

			textView.setText(leaveHolidayFilter.getName());
			textView.setTextColor(Color.BLACK);
			textView.setBackgroundColor(e.getResources().getColor(
					R.color.white));

			return textView;
		}

		/**
		 * The closed spinner view has the same text and padding plus a down arrow on the right,
		 * and it sets no background, so the spinner's own selector background stays visible.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LeaveHolidayFilter leaveHolidayFilter = getItem(position);
			TextView textView = new TextView(e);
			textView.setGravity(Gravity.LEFT);
			textView.setPadding((int) e.getResources().getDimension(
					R.dimen.activity_vertical_margin), (int) e.getResources()
					.getDimension(R.dimen.activity_vertical_margin),
					(int) e.getResources().getDimension(
							R.dimen.activity_vertical_margin),
					(int) e.getResources().getDimension(
							R.dimen.activity_vertical_margin));
			textView.setTextSize(15);
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.down_circuler_arrow, 0);

			textView.setText(leaveHolidayFilter.getName());
			textView.setTextColor(Color.BLACK);

			return textView;
		}

		/**
		 * The position doubles as the id, so ids do not stay stable when the list is refilled.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

	}

}
