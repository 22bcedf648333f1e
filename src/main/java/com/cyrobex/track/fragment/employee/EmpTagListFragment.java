/*
 * Lists the organisation's tags one page at a time in a swipe-to-refresh ListView. getTags
 * restarts at page 0 with request type 0. onScroll asks for the next page with request type 1 once
 * the last row is visible and the server reported more. onResponse replaces the list for page 0
 * and appends for later pages. The pn and loading fields tie these steps together, so one request
 * at a time is issued and a failed later page is requested again. Tapping a row asks the
 * activity's settings fragment to open the tag editor for that row.
 */
package com.cyrobex.track.fragment.employee;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.CreateTagDialog;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.TagList;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.TagResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class EmpTagListFragment extends GenericFragment implements AbsListView.OnScrollListener, APICallBack {
	private List<TagList> tagLists = new ArrayList<>();
	private SwipeRefreshLayout swipe_refresh_layout;
	private View error_layout;
	private TextView error_message;
	private TagListAdaptor tagListAdaptor;
	private ProgressBar progressbar;
	/**
	 * Zero-based page number of the most recent request.
	 */
	private int pn = 0;
	/**
	 * Page size sent with every request.
	 */
	private int total = 20;
	/**
	 * Starts true, so scroll paging stays blocked until the first response has arrived.
	 */
	private boolean loading = true;
	/**
	 * Copied from the response's isHm flag; it gates further paging in onScroll.
	 */
	private boolean hasNext = false;
	private CreateTagDialog createTagDialog;
	private EmpTagListFragment instance;

	public static Fragment newInstance() {
		return new EmpTagListFragment();
	}

	@Override
	public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuses the tag-management layout as this page's view.
		rootView = inflater.inflate(R.layout.dialog_manage_tag, container, false);
		instance = this;
	}

	@Override
	public void buildViews() {
		swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
		error_layout = findViewById(R.id.error_layout);
		error_layout.setVisibility(View.GONE);
		error_message = (TextView) findViewById(R.id.error_message);
		error_message.setTextColor(TrackApplication.primary);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		ListView lv_tags = (ListView) findViewById(R.id.lv_tags);
		tagListAdaptor = new TagListAdaptor();
		lv_tags.setAdapter(tagListAdaptor);
		lv_tags.setOnScrollListener(this);
		// Pull-to-refresh and first display both run getTags, which restarts from page 0.
		swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getTags();
			}
		});
		getTags();
	}


	private void showError(String error) {
		error_layout.setVisibility(View.VISIBLE);
		error_message.setText(error);
	}

	/**
	 * Runs only when isAvailable() returns true. It empties the list and hides any error before
	 * sending the page-0 request, so stale rows never mix with the new first page.
	 */
	public void getTags() {
		if (isAvailable()) {
			pn = 0;
			tagLists.clear();
			tagListAdaptor.notifyDataSetChanged();
			error_layout.setVisibility(View.GONE);
			process(0);
		}
	}

	@Override
	public void onResponse(GenericResponse genericResponse, APIError error, int requestType) {
		// A later page's reply that comes after a refresh restarted from page 0 is dropped.
		if (requestType == 1 && pn == 0) {
			return;
		}
		progressbar.setVisibility(View.GONE);
		loading = false;
		swipe_refresh_layout.setRefreshing(false);
		// Page 0 replaces the whole list; an empty result shows the server's message, or the
		// localized no-tags text if that message is empty.
		if (pn == 0) {
			if (Utils.handleResponse(this, error, genericResponse, this.activity, false, requestType)) {
				TagResponse tagResponse = (TagResponse) genericResponse;
				hasNext = tagResponse.isHm();
				tagLists.clear();
				tagLists.addAll(tagResponse.getData());
				if (tagLists.isEmpty()) {
					String ed = genericResponse.getEd();
					showError(Utils.isNotEmpty(ed) ? ed : Utils.getLocaleValue(this.activity, this.activity.getResources().getString(R.string.no_tag_found)));
				}
				tagListAdaptor.notifyDataSetChanged();
			}
		} else {
			// A later page is appended only when it holds rows, and hasNext is updated only in
			// that case.
			if (Utils.handleResponse(this, error, genericResponse, this.activity, requestType)) {
				TagResponse verifyResponse = (TagResponse) genericResponse;
				if (!verifyResponse.getData().isEmpty()) {
					tagLists.addAll(verifyResponse.getData());
					tagListAdaptor.notifyDataSetChanged();
					hasNext = verifyResponse.isHm();
				}
			} else if (error == null || (error.getCode() != APIError.NETWORK && error.getCode() != APIError.TIMEOUT)) {
				// The failed page is asked for again on the next scroll. A network failure offers
				// retry of the same page instead, and its close steps back.
				pn = this.pn - 1;
			}
		}
	}

	/**
	 * Marks a request in flight and shows the spinner; the reply arrives in onResponse carrying
	 * the same requestType.
	 */
	@Override
	public void process(int requestType) {
		loading = true;
		progressbar.setVisibility(View.VISIBLE);
		TrackAPIManager.getInstance().tagList(instance, application.getCurrentUser(), pn, total, true, requestType);
	}


	@Override
	public void onNetworkErrorClose() {
		if (pn > 0) {
			pn = this.pn - 1;
		}
	}

	@Override
	public void onRequestTimeOut() {

	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int i) {

	}

	@Override
	protected void refreshFragment() {

	}

	@Override
	public void onScroll(AbsListView absListView, int first, int visible, int totalitem) {
		// With first=15, visible=5 and totalitem=20, the condition 20 <= 20 holds and page pn+1 is
		// requested, provided no request is in flight and hasNext is true. A list of exactly 2
		// items never triggers paging.
		if (!loading && (totalitem != 2) && tagLists.size() > 0 && hasNext && (totalitem > 0) && (totalitem <= (first + visible))) {
			if (total == 20) {
				progressbar.setVisibility(View.VISIBLE);
				pn = this.pn + 1;
				process(1);
			} else {
				progressbar.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public Object getEntity(int i) {
		return null;
	}

	/**
	 * Binds tagLists rows to tag_items views; getItemId is just the position.
	 */
	public class TagListAdaptor extends BaseAdapter {
		InfoHolder holder = new InfoHolder();

		@Override
		public int getCount() {
			return tagLists.size();
		}

		@Override
		public TagList getItem(int position) {
			return tagLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final TagList tagList = getItem(position);
			// New row views are inflated once and keep their holder as a tag; recycled views reuse
			// that holder.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.tag_items, null);
				holder = new InfoHolder();
				holder.title = (FontTextView) convertView.findViewById(R.id.tv_title);
				holder.type = (FontTextView) convertView.findViewById(R.id.tv_type);
				holder.status = (FontTextView) convertView.findViewById(R.id.tv_status);
				holder.entity = (FontTextView) convertView.findViewById(R.id.tv_entity);
				holder.mandatory = (FontTextView) convertView.findViewById(R.id.tv_mandatory);
				convertView.setTag(holder);
			} else {
				holder = (InfoHolder) convertView.getTag();
			}

			holder.title.setText(tagList.getName());
			if (tagList.isDisable()) {
				holder.status.setText(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.disable)));
			} else {
				holder.status.setText(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.enable)));
			}
			if (tagList.isMandatory()) {
				holder.mandatory.setText(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.mandatory)));
			} else {
				holder.mandatory.setText(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.optional)));
			}
			holder.type.setText(tagList.getType());
			// The tag is final so that the click handler passes this row's tag to the settings
			// fragment's editor.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (activity != null && activity.employeeSettingsFragment != null) {
						activity.employeeSettingsFragment.showCreateTagDialog(tagList);
					}
				}
			});
			// Rows without an entity hide that field, so a recycled view does not show a previous
			// row's value.
			if (tagList.getEntity() != null) {
				holder.entity.setVisibility(View.VISIBLE);
				holder.entity.setText(tagList.getEntity());
			} else {
				holder.entity.setVisibility(View.GONE);
			}
			return convertView;
		}


		class InfoHolder {
			FontTextView title;
			FontTextView type;
			FontTextView status;
			FontTextView entity;
			FontTextView mandatory;
		}
	}
}
