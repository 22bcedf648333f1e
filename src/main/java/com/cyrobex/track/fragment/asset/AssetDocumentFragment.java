/*
 * Shows one asset's documents in a paged, searchable list that supports pull-to-refresh, adding,
 * editing and deleting. Every request goes through process, which calls TrackAPIManager, and every
 * reply comes back to onResponse with the same actionId: 0 to list documents, 1 to delete one. The
 * fields pn, hasNext and loading hold the paging state. They are shared by onScroll, which asks
 * for the next page, and by onResponse, which replaces the list on page 0 and appends on later
 * pages. Typing in the search box is debounced through mHandler, which reloads from page 0 with
 * the current searchQuery.
 */
package com.cyrobex.track.fragment.asset;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.ApiURL;
import com.cyrobex.track.model.Document;
import com.cyrobex.track.model.DocumentResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AssetDocumentFragment extends GenericFragment implements AbsListView.OnScrollListener, APICallBack {

	private EditText et_ast_gr_search;
	private ProgressBar doc_progressbar, doc_progressbar_search;
	private FontTextView tv_sub_err_msg;
	private RelativeLayout rl_data, rl_no_data, rl_add_doc, rl_search;
	private SwipeRefreshLayout swipe_refresh_layout;
	private View view_sp;

	private ListView lv_document_wallet;

	/**
	 * Zero-based page index sent with each list request; every reload resets it to 0, and onScroll
	 * increments it to fetch the next page.
	 */
	private int pn = 0;
	/**
	 * Page size sent with each list request, and also the value onScroll checks before asking for
	 * another page.
	 */
	private int total = 20;
	private List<Document> documents = new ArrayList<Document>();

	private DocumentWalletListAdaptor documentWalletListAdaptor;
	/**
	 * True while a list request is in flight; set by process(0) and onScroll, and cleared at the
	 * top of onResponse for any action, so onScroll does not fire duplicate page requests.
	 */
	private boolean loading = false;
	/**
	 * Copied from the reply's isHm(); onScroll only asks for another page while it is true.
	 */
	private boolean hasNext;
	private AssetDetailActivity baseActivity;
	/**
	 * Search text sent with list requests; null means no filter, so an empty box and a cleared box
	 * give the same unfiltered request.
	 */
	private String searchQuery = null;
	/**
	 * Chooses which empty-state message and add-button visibility filterData shows when a request
	 * returns no documents.
	 */
	private boolean searchFilter = false;
	private boolean isFromPullToRefresh;
	private AssetDocumentFragment instance;
	private Handler mHandler = new Handler();
	/**
	 * Posted after a 3 second delay on each change of the search text. Each change removes the
	 * pending post first, so only the last change in a burst triggers a reload.
	 */
	private Runnable mStatusChecker = new Runnable() {
		@Override
		public void run() {
			try {
				// Reloads from page 0, so the reply replaces the list. Unlike getDocumentWallet,
				// this does not clear the list first.
				pn = 0;
				process(0);
			} finally {
				// Drops any other queued copy of this runnable, so one burst of typing leads to a
				// single request.
				mHandler.removeCallbacks(mStatusChecker);
			}
		}
	};

	@Override
	protected void refreshFragment() {
		// Marks this as a programmatic reload, unlike the swipe listener, which sets the flag to
		// true.
		isFromPullToRefresh = false;
		pn = 0;
		getDocumentWallet();
	}

	@Override
	public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		g = inflater.inflate(R.layout.fragment_asset_document_wallet, null);
		g.setBackgroundColor(Color.WHITE);
		baseActivity = (AssetDetailActivity) getActivity();
		instance = this;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing the text fires the TextWatcher, which schedules a reload 3 seconds later;
		// onDestroy removes that pending post.
		this.searchQuery = null;
		this.et_ast_gr_search.setText("");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacks(mStatusChecker);
	}

	@Override
	public void buildViews() {
		et_ast_gr_search = (EditText) findViewById(R.id.et_ast_gr_search);
		doc_progressbar_search = (ProgressBar) findViewById(R.id.doc_progressbar_search);
		tv_sub_err_msg = (FontTextView) findViewById(R.id.tv_sub_err_msg);
		rl_data = (RelativeLayout) findViewById(R.id.rl_data);
		rl_no_data = (RelativeLayout) findViewById(R.id.rl_no_data);
		swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);

		doc_progressbar = (ProgressBar) findViewById(R.id.doc_progressbar);
		rl_add_doc = (RelativeLayout) findViewById(R.id.rl_add_doc);

		final ImageView search = (ImageView) findViewById(R.id.search);
		final ImageView reset = (ImageView) findViewById(R.id.reset);
		lv_document_wallet = (ListView) findViewById(R.id.lv_document_wallet);
		ImageView add = (ImageView) findViewById(R.id.iv_add_icon);
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		view_sp = (View) findViewById(R.id.view_sp);

		swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				pn = 0;
				isFromPullToRefresh = true;
				getDocumentWallet();
			}
		});

		this.documentWalletListAdaptor = new DocumentWalletListAdaptor();
		lv_document_wallet.setAdapter(this.documentWalletListAdaptor);
		lv_document_wallet.setOnScrollListener(this);
		documentWalletListAdaptor.notifyDataSetChanged();
		// The no-data panel stays visible and the list stays hidden until the first reply decides
		// which one to show.
		this.rl_no_data.setVisibility(View.VISIBLE);
		this.rl_data.setVisibility(View.GONE);

		// Picks one theme color for all tinted views: the header background color when isBg is
		// set, else the slider color. Color.parseColor throws IllegalArgumentException if the
		// configured string cannot be parsed.
		if (d.getConfig().getUi().isBg()) {
			this.rl_add_doc.setBackground(Utils.getSelectorDrawable(d.getConfig().getUi().getColors().getHeader().getBg()));
			add.setColorFilter(Color.parseColor(d.getConfig().getUi().getColors().getHeader().getBg()));
			view_sp.setBackgroundColor(Color.parseColor(d.getConfig().getUi().getColors().getHeader().getBg()));
			this.rl_search.setBackground(Utils.getSelectorDrawable(d.getConfig().getUi().getColors().getHeader().getBg()));
			reset.setColorFilter(Color.parseColor(d.getConfig().getUi().getColors().getHeader().getBg()));
			search.setColorFilter(Color.parseColor(d.getConfig().getUi().getColors().getHeader().getBg()));
		} else {
			this.rl_add_doc.setBackground(Utils.getSelectorDrawable(d.getConfig().getUi().getColors().getHeader().getSlider()));
			add.setColorFilter(Color.parseColor(d.getConfig().getUi().getColors().getHeader().getSlider()));
			view_sp.setBackgroundColor(Color.parseColor(d.getConfig().getUi().getColors().getHeader().getSlider()));
			this.rl_search.setBackground(Utils.getSelectorDrawable(d.getConfig().getUi().getColors().getHeader().getSlider()));
			reset.setColorFilter(Color.parseColor(d.getConfig().getUi().getColors().getHeader().getSlider()));
			search.setColorFilter(Color.parseColor(d.getConfig().getUi().getColors().getHeader().getSlider()));

		}

		rl_add_doc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Passing null opens the dialog for a new document; tapping a row passes that
				// row's document instead.
				baseActivity.showAddDocumentDialog(null);
			}
		});

		et_ast_gr_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// An empty box clears the filter; any other text becomes the query sent by the
				// next debounced reload.
				if (s.toString().equals("")) {
					AssetDocumentFragment.this.searchFilter = false;
					searchQuery = null;

				} else {
					AssetDocumentFragment.this.searchFilter = true;
					searchQuery = s.toString();
				}
				// The search spinner stays visible until onResponse hides it, after the debounced
				// request returns.
				doc_progressbar_search.setVisibility(View.VISIBLE);

				if (s.length() == 0) {
					reset.setVisibility(View.GONE);
					search.setVisibility(View.VISIBLE);
				} else {
					reset.setVisibility(View.VISIBLE);
					search.setVisibility(View.GONE);
				}

				// A fresh listener is attached on every text change. Its setText("") fires this
				// watcher again, which resets the filter and schedules a reload.
				reset.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						et_ast_gr_search.setText("");
						searchQuery = null;
						AssetDocumentFragment.this.searchFilter = false;
						reset.setVisibility(View.GONE);
						search.setVisibility(View.VISIBLE);
					}
				});

				// debounce: reload the list once typing pauses
				if (mHandler != null) {
					mHandler.removeCallbacks(mStatusChecker);
					mHandler.postDelayed(mStatusChecker, 3000);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * Does nothing unless isAvailable() returns true. Otherwise it empties the list and shows the
	 * data panel with its progress bar before requesting page 0, so old rows are gone while the
	 * reply is pending.
	 */
	private void getDocumentWallet() {

		if (isAvailable()) {
			pn = 0;
			documents.clear();
			documentWalletListAdaptor.notifyDataSetChanged();
			rl_no_data.setVisibility(View.GONE);
			rl_data.setVisibility(View.VISIBLE);
			doc_progressbar.setVisibility(View.VISIBLE);
			process(0);
		}
	}

	/**
	 * Runs only when a page-0 reply is empty. With a search active it hides the add button and
	 * shows the no-results text; without one it shows the add button and the getting-started text.
	 */
	private void filterData() {

		if (searchFilter) {
			this.rl_add_doc.setVisibility(View.GONE);
			tv_sub_err_msg.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.no_result_founds)));
		} else {
			this.rl_add_doc.setVisibility(View.VISIBLE);
			tv_sub_err_msg.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.let_get_started)));
		}

	}

	@Override
	public void onResponse(GenericResponse response, APIError e, int actionId) {

		// Hides all progress indicators and ends the swipe spinner whatever the action or result,
		// so no error path leaves a spinner running.
		doc_progressbar.setVisibility(View.GONE);
		swipe_refresh_layout.setRefreshing(false);
		rl_search.setVisibility(View.VISIBLE);
		view_sp.setVisibility(View.VISIBLE);
		doc_progressbar_search.setVisibility(View.GONE);
		this.loading = false;

		switch (actionId) {

		case 0:

			if (Utils.handleResponse(this, e, response, baseActivity, actionId)) {

				// Page 0 replaces the whole list, which is how the debounce runnable can reload
				// without clearing first. Later pages are appended.
				if (pn == 0) {

					if (Utils.handleResponse(this, e, response, baseActivity, false, actionId)) {
						DocumentResponse documentResponse = (DocumentResponse) response;
						// A null or empty first page switches to the no-data panel; hasNext is not
						// updated on this path.
						if ((documentResponse.getData() != null) && (documentResponse.getData().size() > 0)) {
							swipe_refresh_layout.setVisibility(View.VISIBLE);
							rl_no_data.setVisibility(View.GONE);

							documents.clear();
							documents.addAll(documentResponse.getData());
							documentWalletListAdaptor.notifyDataSetChanged();
							// A true isHm() lets onScroll request the next page once the user
							// reaches the end of the list.
							this.hasNext = documentResponse.isHm();
							documentWalletListAdaptor.notifyDataSetChanged();
						} else {
							swipe_refresh_layout.setVisibility(View.GONE);
							rl_no_data.setVisibility(View.VISIBLE);
							filterData();
						}
					}

				} else {
					swipe_refresh_layout.setVisibility(View.VISIBLE);
					if (Utils.handleResponse(this, e, response, baseActivity, actionId)) {
						DocumentResponse documentResponse = (DocumentResponse) response;
						// An empty later page leaves the list and hasNext unchanged.
						if (!documentResponse.getData().isEmpty()) {
							documents.addAll(documentResponse.getData());
							documentWalletListAdaptor.notifyDataSetChanged();
							this.hasNext = documentResponse.isHm();
						}
					}

				}
			}
			break;

		case 1:
			// Closes the progress dialog that onYes opened before the delete request.
			Utils.hideProgress(baseActivity);
			if (Utils.handleResponse(this, e, response, baseActivity, actionId)) {
				// After a successful delete, the stored entries are cleared and the list is
				// requested again through action 0.
				i.clear();
				process(0);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void process(int actionId) {
		// Shows the list progress bar for both actions; onResponse hides it.
		doc_progressbar.setVisibility(View.VISIBLE);
		switch (actionId) {

		case 0:
			loading = true;
			// Sends the current page and size, a one-element list holding this asset's id, and
			// searchQuery. For example, pn 1 with total 20 asks for the second block of 20
			// documents.
			TrackAPIManager.getInstance().getDocuments(instance, (ApiURL) d.getConfig().getUrls().get("document/list"), d.getCurrentUser(), pn, total, Arrays.asList(baseActivity.getAsset().getId()),
					searchQuery, actionId);
			break;

		case 1:
			// Reads back the document that onYes stored under key 1; actionId is 1 here.
			final Document document = (Document) i.get(actionId);
			TrackAPIManager.getInstance().documentDelete(instance, (ApiURL) d.getConfig().getUrls().get("document/delete"), d.getCurrentUser(), document.getId(), actionId);
			break;

		default:
			break;
		}
	}

	/**
	 * Asks for confirmation first. Only onYes sends the delete; onNo does nothing, so the list
	 * stays as it is.
	 */
	private void deleteConfirm(final Document document) {

		ConfirmDialogCallBack confirmDialogCallBack = new ConfirmDialogCallBack() {

			@Override
			public void onYes() {
				Utils.showProgress(Utils.getLocaleValue(getActivity(), getResources().getString(R.string.loading)), false, getActivity());
				// Stored under key 1 so that process(1) can look the document up with its own
				// actionId.
				i.put(1, document);
				process(1);
			}

			@Override
			public void onNo() {
				// not needed
			}
		};

		String headerTxt = Utils.getLocaleValue(getActivity(), getResources().getString(R.string.are_sure));
		// The body names the document, for example the confirm text followed by "Insurance" in
		// quotes.
		String bodyText = Utils.getLocaleValue(getActivity(), getResources().getString(R.string.confirm_delete)) + " " + "\"" + document.getTitle() + "\"";
		String ok = Utils.getLocaleValue(getActivity(), getResources().getString(R.string.confirm));
		String cancel = null;

		ConfirmDialog.newInstance(confirmDialogCallBack, headerTxt, bodyText, cancel).show(getActivity().getSupportFragmentManager(), ok);

	}

	@Override
	public void onNetworkErrorClose() {
		// not needed

	}

	@Override
	public void onRequestTimeOut() {
		// not needed

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// not needed

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// Skips all paging while a request is in flight, since scroll callbacks keep arriving
		// before the reply.
		if (loading) {
			return;
		}

		if (totalItemCount != 2) {

			if (hasNext) {

				// True once the last item is on screen. For example, with 20 items,
				// firstVisibleItem 12 and visibleItemCount 8, 20 <= 20 asks for the next page.
				if (totalItemCount <= (firstVisibleItem + visibleItemCount)) {

					if (total == 20) {
						doc_progressbar.setVisibility(View.VISIBLE);
						loading = true;
						// The page index goes up before the request, so onResponse sees pn != 0
						// and appends the reply rather than replacing the list.
						++pn;
						process(0);
					} else {
						doc_progressbar.setVisibility(View.GONE);
					}
				}
			}
		}

	}

	/**
	 * Backed directly by the fragment's documents list, so every change to that list must be
	 * followed by notifyDataSetChanged.
	 */
	public class DocumentWalletListAdaptor extends BaseAdapter {

		public DocumentWalletListAdaptor() {
		}

		public int getCount() {
			return documents.size();
		}

		public Object getItem(int i) {
			return documents.get(i);
		}

		public long getItemId(int i) {
			return i;
		}

		class InfoHolder {
			FontTextView title;
			FontTextView carNo;
			ImageView carIcon;
			ImageView docIcon;
			FontTextView docName;
			ImageView deleteIcon, editIcon;
			FontTextView validDate;
			FontTextView docAvailable;
		}

		InfoHolder holder = new InfoHolder();

		/**
		 * Reuses the recycled row's InfoHolder from its tag, or inflates a new row and stores a
		 * holder on it. All row fields are set on every call, so reused rows never show stale
		 * data.
		 */
		public View getView(int i, View view, ViewGroup viewgroup) {

			final Document document = (Document) getItem(i);
			if (view == null) {
				view = baseActivity.getLayoutInflater().inflate(R.layout.document_wallet_item, null);
				holder = new InfoHolder();
				holder.title = (FontTextView) view.findViewById(R.id.tv_car_title);
				holder.carNo = (FontTextView) view.findViewById(R.id.tv_car_no);
				holder.docName = (FontTextView) view.findViewById(R.id.tv_doc_name);
				holder.validDate = (FontTextView) view.findViewById(R.id.tv_valid_date);
				holder.docAvailable = (FontTextView) view.findViewById(R.id.tv_doc_available);
				holder.carIcon = (ImageView) view.findViewById(R.id.iv_car_icon);
				holder.docIcon = (ImageView) view.findViewById(R.id.iv_doc_icon);
				holder.deleteIcon = (ImageView) view.findViewById(R.id.iv_delete_icon);
				holder.editIcon = (ImageView) view.findViewById(R.id.iv_edit_icon);

				view.setTag(holder);
			} else {
				holder = (InfoHolder) view.getTag();
			}
			// Applies the theme tint to both icons first. A document's own asset color, if set,
			// later overrides the car icon tint.
			if (d.getConfig().getUi().isBg()) {
				holder.carIcon.setColorFilter(Color.parseColor(d.getConfig().getUi().getColors().getHeader().getBg()));
				holder.docIcon.setColorFilter(Color.parseColor(d.getConfig().getUi().getColors().getHeader().getBg()));
			} else {
				holder.carIcon.setColorFilter(Color.parseColor(d.getConfig().getUi().getColors().getHeader().getSlider()));
				holder.docIcon.setColorFilter(Color.parseColor(d.getConfig().getUi().getColors().getHeader().getSlider()));
			}
			holder.docName.setText(document.getDocType());
			// Shows how many thumbs the document has, for example three thumbs give "3 " followed
			// by the localized available text.
			holder.docAvailable.setText(document.getThumb().size() + " " + Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.document_available)));
			holder.title.setText(document.getTitle());
			holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteConfirm(document);
				}
			});

			// Picasso shows the placeholder drawable until the image at the document's URL has
			// loaded into the icon.
			Picasso.with(baseActivity).load(document.getDocImage()).placeholder(R.drawable.driving_licence_icon).into(holder.docIcon);

			// Rows without an asset hide both the car number and the car icon; rows with one show
			// them again, because recycled rows may still have them hidden.
			if (document.getAsset() != null) {
				holder.carNo.setVisibility(View.VISIBLE);
				holder.carIcon.setVisibility(View.VISIBLE);
				Utils.getVehicleImgTypeDevice(document.getAsset().getType(), holder.carIcon);
				if (document.getAsset().getColor() != null) {
					holder.carIcon.setColorFilter(Color.parseColor(document.getAsset().getColor()));
				}
				holder.carNo.setText(document.getAsset().getName());
			} else {
				holder.carNo.setVisibility(View.GONE);
				holder.carIcon.setVisibility(View.GONE);
			}

			if (document.getExpireDate() != null) {
				holder.validDate.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_till)) + " : " + document.getExpireDate());
			} else {
				// Cleared explicitly so a recycled row does not keep the previous document's
				// expiry text.
				holder.validDate.setText("");
			}

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					baseActivity.showAddDocumentDialog(document);
				}
			});
			return view;
		}
	}

	/**
	 * Reloads only when the list is empty and no request is pending, so calling it while a page is
	 * loading does nothing.
	 */
	public void refreshFragmentNoData() {

		if (this.documents.size() <= 0 && !loading) {
			refreshFragment();
		}
	}

	/**
	 * Always returns null, whatever the index.
	 */
	@Override
	public Object getEntity(int i) {

		return null;
	}

}
