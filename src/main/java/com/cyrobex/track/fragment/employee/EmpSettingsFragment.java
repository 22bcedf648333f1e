/*
 * Shows the employee settings screen as a tab strip over a ViewPager, with one tab for each
 * settings section whose view permission check returns 0. setUpViewPager fills two parallel lists,
 * tab titles and child fragment class names, in the same order. The adapter receives this fragment
 * as its OnStoreLeaveData listener, so child pages push their loaded leave/holiday and
 * non-working-day lists back through leaveData and nonWorkingData. key() maps the current tab,
 * plus the selected leave filter, to a permission key that the activity uses to show or hide its
 * create icon. Create/edit dialogs are opened for the current child, and closing one refreshes
 * that child's table.
 */
package com.cyrobex.track.fragment.employee;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.cyrobex.track.R;
import com.cyrobex.track.adapter.EmpSettingPagerAdapter;
import com.cyrobex.track.api.listeners.OnStoreLeaveData;
import com.cyrobex.track.dialog.CreateTagDialog;
import com.cyrobex.track.dialog.LeaveHolidayCreateDialog;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.LeaveHoliday;
import com.cyrobex.track.model.LeaveHolidayFilter;
import com.cyrobex.track.model.TagList;
import com.cyrobex.track.response.LeaveHolidayListResponse;
import com.cyrobex.track.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class EmpSettingsFragment extends GenericFragment implements OnStoreLeaveData {
	private CreateTagDialog createTagDialog;
	private EmpSettingsFragment instance;
	private ViewPager viewPager = null;
	private EmpSettingPagerAdapter settingPagerAdapter;
	private LeaveHolidayCreateDialog leaveHolidayCreateDialog;
	private boolean isCreate = false;
	/**
	 * Latest list pushed through leaveData; it is handed to the create dialog while the
	 * leave/holiday tab is current.
	 */
	private LeaveHolidayListResponse leaveHolidayListResponse;
	/**
	 * Latest list pushed through nonWorkingData; it is handed to the create dialog while the
	 * non-working-days tab is current.
	 */
	private LeaveHolidayListResponse leaveHolidayListResponseNon;
	/**
	 * Value of a selected filter from the latest leaveData call, either "LEAVE" or "HOLIDAY" for
	 * key() to match; it stays null until a selected filter arrives, so the leave tab gets no
	 * create key before then.
	 */
	private String selectedValue = null;
	/**
	 * Child class names in tab order, one per title; key() looks them up by pager position, so
	 * both lists must be appended in the same branches.
	 */
	private List<String> fragmentNames = new ArrayList<>();

	@Override
	protected void refreshFragment() {
		// This can run before buildViews has created the pager, hence the null check here but not
		// in refreshTableView.
		if (viewPager != null) {
			activity.visibleCreateIcon(key(viewPager.getCurrentItem()));
		}
	}

	@Override
	public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The keyboard starts hidden, and the window resizes instead of panning when the keyboard
		// does open.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		rootView = inflater.inflate(R.layout.fragment_employee_settings, container, false);
		instance = this;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Relies on buildViews having already set viewPager and settingPagerAdapter, because
		// refreshTableView dereferences both without checks.
		refreshTableView();
	}

	@Override
	public void buildViews() {
		View view_divider = findViewById(R.id.view_divider);
		// The divider takes the header background colour when backgrounds are enabled, otherwise
		// the slider colour.
		if (application.getConfig().getUi().isBg()) {
			view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
		} else {
			view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
		}
		setUpViewPager();
	}

	/**
	 * Recomputes the create icon for the current tab, then asks the current child to reload, if it
	 * is a leave/holiday or non-working-days page; general and tag pages are not reloaded here.
	 */
	private void refreshTableView() {
		activity.visibleCreateIcon(key(viewPager.getCurrentItem()));
		GenericFragment e = this.settingPagerAdapter.getCurrentFragment();
		if (e instanceof EmpLeaveHolidayFragment) {
			((EmpLeaveHolidayFragment) e).refreshTableView();
		} else if (e instanceof EmpNonWorkingDaysFragment) {
			((EmpNonWorkingDaysFragment) e).refreshTableView();
		}
	}

	private void setUpViewPager() {
		List<String> attachmentNames = new ArrayList<>();
		fragmentNames = new ArrayList<>();
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		viewPager = (ViewPager) findViewById(R.id.pager);
		// A permission check returning 0 adds that section's tab; a user who fails every check
		// gets an adapter with no pages.
		if (Utils.getPermissionVisibility(this.activity, getResources().getString(R.string.org_setting_view)) == 0) {
			attachmentNames.add(Utils.getLocaleValue(this.activity, getResources().getString(R.string.general)));
			fragmentNames.add("EmpGeneralSettingFragment");
		}
		// The leave tab appears if either the leave or the holiday view permission passes, since
		// both kinds share one page.
		if (Utils.getPermissionVisibility(activity, getResources().getString(R.string.org_setting_leave_view)) == 0 || Utils.getPermissionVisibility(activity, getResources().getString(R.string.org_setting_holiday_view)) == 0) {
			attachmentNames.add(Utils.getLocaleValue(this.activity, getResources().getString(R.string.leave)));
			fragmentNames.add("EmpLeaveHolidayFragment");
		}
		if (Utils.getPermissionVisibility(activity, getResources().getString(R.string.org_setting_non_working_view)) == 0) {
			attachmentNames.add(Utils.getLocaleValue(this.activity, getResources().getString(R.string.non_working_days)));
			fragmentNames.add("EmpNonWorkingDaysFragment");
		}
		if (Utils.getPermissionVisibility(activity, getResources().getString(R.string.org_setting_tag_view)) == 0) {
			attachmentNames.add(Utils.getLocaleValue(this.activity, getResources().getString(R.string.tag_list)));
			fragmentNames.add("EmpTagListFragment");
		}
		// Passing this as the listener is what routes child list data into leaveData and
		// nonWorkingData.
		settingPagerAdapter = new EmpSettingPagerAdapter(this.activity.getSupportFragmentManager(), attachmentNames, fragmentNames, this);
		viewPager.setOffscreenPageLimit(0);
		viewPager.setAdapter(settingPagerAdapter);
		tabLayout.setupWithViewPager(viewPager);
		viewPager.setCurrentItem(0);
		tabLayout.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
		if (application.getConfig().getUi().isBg()) {
			// With a coloured header, unselected tab text is off-white on a dark background and
			// light gray on a light one, and selected text plus the indicator use the title
			// colour.
			if (Utils.isColorDark(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()))) {
				tabLayout.setTabTextColors(getResources().getColor(R.color.offwhite), Color.parseColor(application.getConfig().getUi().getColors().getHeader().getTitle()));
			} else {
				tabLayout.setTabTextColors(getResources().getColor(R.color.caldroid_lighter_gray), Color.parseColor(application.getConfig().getUi().getColors().getHeader().getTitle()));
			}
			tabLayout.setSelectedTabIndicatorColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getTitle()));
		} else {
			// Without a coloured header, unselected text uses the title colour and the selected
			// text and indicator use the slider colour.
			tabLayout.setTabTextColors(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getTitle()), Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
			tabLayout.setSelectedTabIndicatorColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
		}
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				hideKeyboard();
				// Moves the pager first so that refreshTableView and key() read the newly chosen
				// position.
				viewPager.setCurrentItem(tab.getPosition());
				refreshTableView();
				EmpSettingsFragment.this.activity.visibleCreateIcon(key(tab.getPosition()));
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}


	/**
	 * Opens the leave/holiday create or edit dialog for the current tab. At most one such dialog
	 * is kept: any open one is dismissed and dropped before a new one is built.
	 */
	public void showCreateLeaveHolidayDialog(String type, LeaveHoliday leaveHoliday) {
		GenericFragment e = this.settingPagerAdapter.getCurrentFragment();

		if (leaveHolidayCreateDialog != null) {
			leaveHolidayCreateDialog.dismiss();
			leaveHolidayCreateDialog = null;
		}
		LeaveHolidayListResponse leaveHolidayListResponse = null;
		// The stored list matching the current tab is passed; on any other tab the dialog receives
		// null.
		if (e instanceof EmpLeaveHolidayFragment) {
			leaveHolidayListResponse = this.leaveHolidayListResponse;
		} else if (e instanceof EmpNonWorkingDaysFragment) {
			leaveHolidayListResponse = this.leaveHolidayListResponseNon;
		}
		leaveHolidayCreateDialog = new LeaveHolidayCreateDialog(this.activity, leaveHolidayListResponse, e, type, leaveHoliday);
		leaveHolidayCreateDialog.show();
		// Closing the dialog reloads the current table and recomputes the create icon.
		leaveHolidayCreateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				refreshTableView();
			}
		});
	}


	/**
	 * Entry point for the activity's create icon; it opens the dialog that matches the current tab
	 * and does nothing on the general tab.
	 */
	public void showEmpSettingDialog() {
		GenericFragment e = this.settingPagerAdapter.getCurrentFragment();
		if (e instanceof EmpLeaveHolidayFragment || e instanceof EmpNonWorkingDaysFragment) {
			showCreateLeaveHolidayDialog("CREATE", null);
		} else if (e instanceof EmpTagListFragment) {
			showCreateTagDialog(null);
		}
	}

	@Override
	public void leaveData(LeaveHolidayListResponse leaveHolidayListResponse) {
		this.leaveHolidayListResponse = leaveHolidayListResponse;
		// Every selected filter overwrites selectedValue, so with several selected the last one in
		// list order wins.
		for (LeaveHolidayFilter leaveHolidayFilter : leaveHolidayListResponse.getFilters()) {
			if (leaveHolidayFilter.isSelected()) {
				selectedValue = leaveHolidayFilter.getValue();
				isCreate = true;
			}
		}
		activity.visibleCreateIcon(key(viewPager.getCurrentItem()));
	}

	@Override
	public void nonWorkingData(LeaveHolidayListResponse leaveHolidayListResponseNon) {
		this.leaveHolidayListResponseNon = leaveHolidayListResponseNon;
		for (LeaveHolidayFilter leaveHolidayFilter : leaveHolidayListResponseNon.getFilters()) {
			if (leaveHolidayFilter.isSelected()) {
				isCreate = true;
			}
		}
		activity.visibleCreateIcon(key(viewPager.getCurrentItem()));
	}


	/**
	 * Opens the tag dialog, for a new tag when tagList is null or for editing the given one. The
	 * current page must be the tag list, because the cast below fails on any other child.
	 */
	public void showCreateTagDialog(TagList tagList) {
		if (createTagDialog != null) {
			createTagDialog.dismiss();
			createTagDialog = null;
		}
		EmpTagListFragment e = (EmpTagListFragment) this.settingPagerAdapter.getCurrentFragment();
		createTagDialog = new CreateTagDialog(this.activity, tagList, e);
		createTagDialog.show();
		createTagDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				refreshTableView();
			}
		});

	}

	/**
	 * Maps the tab at a position to the permission key for its create icon. The general tab and
	 * unmatched cases return null. The leave tab needs selectedValue to be "LEAVE" or "HOLIDAY".
	 */
	private String key(int position) {
		String key = null;
		// A position past the end yields "", which matches no name and returns null. For example,
		// with only leave and tag permissions, fragmentNames is [EmpLeaveHolidayFragment,
		// EmpTagListFragment], and position 1 returns the tag add key.
		String name = position < fragmentNames.size() ? fragmentNames.get(position) : "";
		if (name.equals("EmpNonWorkingDaysFragment")) {
			key = getResources().getString(R.string.org_setting_non_working_add);
		} else if (name.equals("EmpTagListFragment")) {
			key = getResources().getString(R.string.org_setting_tag_add);
		} else if (name.equals("EmpLeaveHolidayFragment") && selectedValue != null) {
			if (selectedValue.equals("LEAVE")) {
				key = getResources().getString(R.string.org_setting_leave_add);
			} else if (selectedValue.equals("HOLIDAY")) {
				key = getResources().getString(R.string.org_setting_holiday_add);
			}
		}
		return key;
	}

}
