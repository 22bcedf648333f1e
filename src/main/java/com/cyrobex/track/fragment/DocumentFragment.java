/*
 * Shows a paged, searchable list of documents loaded from the server, with a bottom sheet for
 * narrowing the list to chosen vehicle assets. Every request goes through process with a request
 * code (0 lists documents, 1 deletes one, 2 fetches a page of vehicle assets). Every reply comes
 * back through onResponse with the same code, which updates the document list, the asset chooser
 * and the empty-state panels. Paging state lives in pageNumber and devicePageNumber, and the
 * shared loading flag stops both scroll listeners from asking for another page while a document
 * request is pending. Typed search text is sent only after a three-second pause, and applying the
 * bottom-sheet selection rebuilds deviceIds and restarts the list at page zero.
 */
package com.cyrobex.track.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.cyrobex.track.adapter.AssetChooserAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.model.ApiURL;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.Document;
import com.cyrobex.track.model.DocumentResponse;
import com.cyrobex.track.response.DeviceListResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DocumentFragment extends GenericFragment
        implements AbsListView.OnScrollListener, APICallBack {

    private ProgressBar doc_progressbar;
    private SwipeRefreshLayout swipe_refresh_layout;
    private RelativeLayout rl_add_doc;
    /**
     * Zero-based index of the document page last requested. It is reset to 0 whenever the list
     * restarts and incremented by onScroll to fetch the next page.
     */
    private int pageNumber = 0;
    private ProgressBar doc_progressbar_search;
    /**
     * Page size sent with each document request. onScroll only loads more pages while it equals
     * 20, and nothing in this class changes it.
     */
    private int pageSize = 20;
    /**
     * Backing list read directly by DocumentWalletListAdaptor. A page-0 reply replaces its
     * contents and later pages are appended.
     */
    private List<Document> documents = new ArrayList<>();
    private DocumentWalletListAdaptor documentWalletListAdaptor;
    /**
     * Set when a document request goes out in process(0) and when the asset list asks for a page,
     * and cleared at the top of every onResponse. Both scroll listeners check it so they do not
     * queue duplicate page requests.
     */
    private boolean loading = false;
    private RelativeLayout rl_data;
    private RelativeLayout rl_no_data;
    private ListView lv_document_wallet;
    /**
     * True only for a swipe refresh. In that case getDocumentWallet keeps the asset list and the
     * device filter, and the list-entry animation is skipped.
     */
    private boolean isFromPullToRefresh;
    private EditText et_ast_gr_search;
    /**
     * The server's more-pages flag (isHm) from the latest non-empty document page. onScroll pages
     * only while it is true.
     */
    private boolean hasNext;

    private FontTextView tv_sub_err_msg;
    private RelativeLayout rl_reff_selector;
    /**
     * Read from the fragment arguments. While it is true the delayed search task does nothing, and
     * typing any character clears it.
     */
    private boolean tabSelected;

    private AssetChooserAdapter mAdapter;
    private FontTextView tv_device_selected_name, tv_select_device;
    private View view_overlay;
    private LinearLayout ll_bottom_sheet;
    private AppBarLayout appbar;
    /**
     * Assets shown in the chooser. The same list object is handed to AssetChooserAdapter, so
     * in-place changes appear after notifyDataSetChanged.
     */
    List<Asset> assetList = new ArrayList<Asset>();

    private boolean isBottomSheetVisible = false;
    /**
     * Ids of the assets the document request is filtered by. An empty list means no filter and
     * shows the all-assets label.
     */
    private List<String> deviceIds = new ArrayList<>();
    private int devicePageSize = 20;
    private int devicePageNumber = 0;
    private RelativeLayout rl_search;
    private View view_sp;
    /**
     * Current search text, or null when the box is empty. It is passed as the query of every
     * document request.
     */
    private String searchQuery = null;
    /**
     * True while the search box has text. filterData uses it to choose between the no-results
     * message and the get-started message.
     */
    private boolean searchFilter = false;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment. It is used only to delay pendingSearchTask.
     */
    private Handler mHandler= new Handler();


    // Runs the document search once typing has paused
    Runnable pendingSearchTask = new Runnable() {
        public void run() {
            try {
                // A search restarts at page zero so its results replace the current list rather
                // than being appended.
                if(!tabSelected) {
                    pageNumber = 0;
                    process(0);
                }
            } finally {
                // Removes any copy of this task still queued on the handler once this run has
                // finished.
                mHandler.removeCallbacks(pendingSearchTask);
            }
        }
    };


    /**
     * The callback handed to TrackAPIManager in process. It is assigned in init, so process must
     * not run before init.
     */
    private DocumentFragment instance;

    /**
     * Full reload: clearing isFromPullToRefresh makes getDocumentWallet also reload the assets and
     * drop the device filter.
     */
    @Override
    protected void refreshFragment() {
        isFromPullToRefresh = false;
        pageNumber = 0;
        getDocumentWallet();
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_document_wallet, null);
        rootView.setBackgroundColor(Color.WHITE);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments tabSelected keeps its default of false, so typed searches run.
            tabSelected = bundle.getBoolean("tabSelected");
        }
        instance = this;
    }


    /**
     * Clearing the text goes through the TextWatcher. That turns off searchFilter, shows the
     * search spinner and posts a search three seconds later, unless tabSelected is set or
     * onDestroy removes the task first.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.searchQuery = null;
        et_ast_gr_search.setText("");
    }

    @Override
    public void onDestroy() {
        // Cancels a search that is still waiting so it cannot call process after the fragment is
        // destroyed.
        mHandler.removeCallbacks(pendingSearchTask);
        super.onDestroy();
    }

    @Override
    public void buildViews() {
        // Rebuilding the views starts with no device filter.
        deviceIds.clear();
        rl_reff_selector = findViewById(R.id.rl_reff_selector);
        tv_device_selected_name =  rootView.findViewById(R.id.tv_device_selected_name);
        tv_select_device =  rootView.findViewById(R.id.tv_select_device);
        view_overlay =  rootView.findViewById(R.id.view_overlay);
        ll_bottom_sheet =  rootView.findViewById(R.id.ll_bottom_sheet);
        appbar =  rootView.findViewById(R.id.appbar);
        TextView tv_selected =  rootView.findViewById(R.id.tv_selected);
        et_ast_gr_search = findViewById(R.id.et_ast_gr_search);
        FontTextView tv_clear = findViewById(R.id.tv_clear);
        doc_progressbar_search = findViewById(R.id.doc_progressbar_search);
        tv_sub_err_msg = findViewById(R.id.tv_sub_err_msg);
        rl_data = findViewById(R.id.rl_data);
        rl_no_data = findViewById(R.id.rl_no_data);
        swipe_refresh_layout =  findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
        doc_progressbar = findViewById(R.id.doc_progressbar);
        rl_add_doc = findViewById(R.id.rl_add_doc);
        final ImageView searchIcon = findViewById(R.id.search);
        final ImageView resetIcon = findViewById(R.id.reset);
        lv_document_wallet = findViewById(R.id.lv_document_wallet);
        ImageView addIcon = findViewById(R.id.iv_add_icon);
        rl_search = findViewById(R.id.rl_search);
        view_sp = findViewById(R.id.view_sp);

        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNumber = 0;
                isFromPullToRefresh = true;
                getDocumentWallet();
            }
        });

        // The adaptor reads the documents field directly, so every change to that list must be
        // followed by notifyDataSetChanged.
        documentWalletListAdaptor = new DocumentWalletListAdaptor();
        lv_document_wallet.setAdapter(documentWalletListAdaptor);
        lv_document_wallet.setOnScrollListener(this);
        documentWalletListAdaptor.notifyDataSetChanged();

        // The empty panel is shown until the first reply arrives; getDocumentWallet and onResponse
        // switch the panels after that.
        rl_no_data.setVisibility(View.VISIBLE);
        rl_data.setVisibility(View.GONE);

        // Picks the theme color: the header bg color when isBg is set, otherwise the slider color.
        // getView makes the same choice for the row icons.
        if(app.getConfig().getUi().isBg()){
            rl_add_doc.setBackground(Utils.getSelectorDrawable(app.getConfig().getUi().getColors().getHeader().getBg()));
            addIcon.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
            view_sp.setBackgroundColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
            rl_search.setBackground(Utils.getSelectorDrawable(app.getConfig().getUi().getColors().getHeader().getBg()));
            resetIcon.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
            searchIcon.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
        }else{
            rl_add_doc.setBackground(Utils.getSelectorDrawable(app.getConfig().getUi().getColors().getHeader().getSlider()));
            addIcon.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
            view_sp.setBackgroundColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_search.setBackground(Utils.getSelectorDrawable(app.getConfig().getUi().getColors().getHeader().getSlider()));
            resetIcon.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
            searchIcon.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        rl_add_doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showAddDocumentDialog(null);
            }
        });

        tv_select_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the sheet also expands the app bar. It empties the adapter's pending
                // choices, so the sheet starts from each asset's own selected flag.
                view_overlay.setVisibility(View.VISIBLE);

                ll_bottom_sheet.setVisibility(View.VISIBLE);
                isBottomSheetVisible = true;
                appbar.setExpanded(true);
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_in_fast_up);
                animation.setInterpolator(new LinearInterpolator());
                mAdapter.asset_temp_list.clear();
                mAdapter.notifyDataSetChanged();

                ll_bottom_sheet
                        .startAnimation(animation);
            }
        });

        tv_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected button applies the choices. Closing with false keeps the previous
                // filter.
                closeBottomSheet(true);
            }
        });

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        RecyclerView rvAssetList = ((RecyclerView) rootView.findViewById(R.id.rv_layout));
        rvAssetList.setLayoutManager(layoutManager);
        mAdapter = new AssetChooserAdapter(assetList, activity);
        rvAssetList.setAdapter(mAdapter);

        rvAssetList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Copies pending choices from the adapter's temp map onto the assets on every
                // scroll, so choices made so far stay on the Asset objects as more pages load.
                for (Asset asset : assetList) {
                    if (mAdapter.asset_temp_list.get(asset.getId()) != null) {
                        asset.setSelected(mAdapter.asset_temp_list.get(asset.getId()));
                    }
                }
                if (dy > 0) {

                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    // Only downward scrolls that reach the last item load another asset page. For
                    // example, with 20 items, the first visible at 15 and 5 visible, 5 + 15 >= 20
                    // requests devicePageNumber 1.
                    if (!(loading) && (visibleItemCount + firstVisibleItem) >= totalItemCount) {
                        loading = true;
                        devicePageNumber++;
                        process(2);
                    }
                }
            }
        });

        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear unticks every asset, empties both the pending map and deviceIds at once,
                // and leaves the sheet open.
                for (Asset asset : assetList) {
                    if (asset.isSelected()) {
                        asset.setSelected(false);
                    }
                }
                deviceIds.clear();
                mAdapter.asset_temp_list.clear();
                mAdapter.notifyDataSetChanged();
            }
        });
        rootView.findViewById(R.id.iv_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        et_ast_gr_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {

                // Any typed character clears tabSelected so the delayed search task is allowed to
                // run.
                if(s.toString().length() > 0 ){
                    tabSelected = false;
                }
                if (s.toString().equals("")) {
                    searchFilter = false;
                    searchQuery = null;
                } else {
                    searchFilter = true;
                    searchQuery = s.toString();
                }
                // The search spinner stays visible until the next onResponse hides it.
                doc_progressbar_search.setVisibility(View.VISIBLE);
                if (s.length() == 0) {
                    resetIcon.setVisibility(View.GONE);
                    searchIcon.setVisibility(View.VISIBLE);
                } else {
                    resetIcon.setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.GONE);
                }
                // The reset listener is set again on every keystroke. Its setText("") goes back
                // through this watcher, which posts a search with no query.
                resetIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        et_ast_gr_search.setText("");
                        DocumentFragment.this.searchQuery = null;
                        DocumentFragment.this.searchFilter = false;
                        resetIcon.setVisibility(View.GONE);
                        searchIcon.setVisibility(View.VISIBLE);
                    }
                });
                // Debounce: each keystroke cancels the pending search and posts it again for 3000
                // ms. Typing three letters quickly therefore gives one search, three seconds after
                // the last letter.
                if(mHandler != null) {
                    mHandler.removeCallbacks(pendingSearchTask);
                    mHandler.postDelayed(pendingSearchTask, 3000);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * True from the moment the sheet is opened until its closing animation ends.
     */
    public boolean isBottomSheetOpened() {
        return isBottomSheetVisible;
    }

    /**
     * With applySelection, pending choices are merged onto the assets and deviceIds is rebuilt
     * from every selected asset before the animation starts. The reload itself waits for the
     * animation to end.
     */
    public void closeBottomSheet(final boolean applySelection) {
        if (applySelection) {
            deviceIds.clear();
            for (Asset asset : assetList) {
                if (mAdapter.asset_temp_list.get(asset.getId()) != null) {
                    asset.setSelected(mAdapter.asset_temp_list.get(asset.getId()));
                }
            }
            for (Asset asset : assetList) {
                if (asset.isSelected()) {
                    deviceIds.add(asset.getId());
                }
            }
        }
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.exit_in_down);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view_overlay.setVisibility(View.GONE);
                ll_bottom_sheet.setVisibility(View.GONE);
                isBottomSheetVisible = false;
                if (applySelection) {

                    // Ticking every loaded asset counts as no filter. For example, with 5 assets
                    // all ticked, deviceIds is cleared, so the request goes unfiltered and the
                    // label reads all assets.
                    if(deviceIds.size() == assetList.size()) {
                       deviceIds.clear();
                    }
                    documents.clear();
                    pageNumber = 0;
                    documentWalletListAdaptor.notifyDataSetChanged();
                    rl_no_data.setVisibility(View.GONE);
                    rl_data.setVisibility(View.VISIBLE);
                    doc_progressbar.setVisibility(View.VISIBLE);
                    // The list restarts at page zero, so the reply replaces the list instead of
                    // appending to it.
                    process(0);
                }else{
                    // When the sheet is cancelled and no filter is active, assets that still have
                    // pending entries are unticked, so unapplied choices do not stay selected.
                    if(deviceIds.size() == 0) {
                        for (Asset asset : assetList) {
                            if (mAdapter.asset_temp_list.get(asset.getId()) != null) {
                                asset.setSelected(false);
                            }
                        }
                    }
                }
            }
        });
        ll_bottom_sheet.startAnimation(animation);
    }

    /**
     * Does nothing unless isAvailable() is true. Otherwise it empties the list and shows the
     * spinner before the requests go out.
     */
    public void getDocumentWallet() {
        if (isAvailable()) {
            pageNumber = 0;
            documents.clear();
            documentWalletListAdaptor.notifyDataSetChanged();
            rl_no_data.setVisibility(View.GONE);
            rl_data.setVisibility(View.VISIBLE);
            doc_progressbar.setVisibility(View.VISIBLE);
            // Outside a pull refresh, the device filter is dropped and the asset chooser reloads
            // from page zero. Its request is sent before the document request, and both are in
            // flight together.
            if (!isFromPullToRefresh) {
                deviceIds.clear();
                devicePageNumber = 0;
                process(2);
            }
            process(0);
        }
    }

    /**
     * Chooses the empty-state text. It also hides the add button while a search is active, because
     * an empty search result is not an empty wallet.
     */
    private void filterData() {
        if (searchFilter) {
            rl_add_doc.setVisibility(View.GONE);
            tv_sub_err_msg.setText(Utils.getLocaleValue(activity, getResources().getString(R.string.no_result_founds)));
        }
        else {
            rl_add_doc.setVisibility(View.VISIBLE);
            tv_sub_err_msg.setText(Utils.getLocaleValue(activity, getResources().getString(R.string.let_get_started)));
        }
    }

    @Override
    public void onResponse(final GenericResponse genericResponse, final APIError error, int requestCode) {
        // This UI reset runs for every reply, including asset and delete replies, and clears
        // loading for whichever request finished.
        doc_progressbar.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        rl_search.setVisibility(View.VISIBLE);
        view_sp.setVisibility(View.VISIBLE);
        doc_progressbar_search.setVisibility(View.GONE);
        loading = false;
        switch (requestCode) {
            case 0:
                if (Utils.handleResponse(this, error, genericResponse, this.activity, requestCode)) {
                    // A page-0 reply also updates the filter label and replaces the list. Any
                    // later page only appends to it.
                    if (pageNumber == 0) {
                        if (Utils.handleResponse(this, error, genericResponse, this.activity, false, requestCode)) {
                            // The label depends on the number of ids. 0 shows all assets, 1 shows
                            // that asset's title with the is-selected text, and 3 shows "3"
                            // followed by the vehicles-selected text.
                            if(deviceIds.size() == 0) {
                                tv_device_selected_name.setLocaleText(getResources().getString(R.string.all_asset));
                            }else if(deviceIds.size() == 1){
                               for(Asset asset: assetList){
                                   if(asset.getId() == deviceIds.get(0)){
                                       tv_device_selected_name.setText(asset.getTitle()+" "+Utils.getLocaleValue(activity, getResources().getString(R.string.is_selected)));
                                       break;
                                   }
                               }
                            }else{
                                tv_device_selected_name.setText(deviceIds.size() +" "+Utils.getLocaleValue(activity, getResources().getString(R.string.vehicles_selected)));

                            }
                            DocumentResponse deviceResponse = (DocumentResponse) genericResponse;
                            // A null or empty first page hides the list and shows the empty panel
                            // with the message chosen by filterData.
                            if (deviceResponse.getData() != null && deviceResponse.getData().size() > 0) {
                                swipe_refresh_layout.setVisibility(View.VISIBLE);
                                rl_no_data.setVisibility(View.GONE);
                                documents.clear();
                                documents.addAll(deviceResponse.getData());

                                documentWalletListAdaptor.notifyDataSetChanged();
                                hasNext = deviceResponse.isHm();
                                // The entry animation plays only for loads that are not pull
                                // refreshes. The getActivity check skips it when the fragment is
                                // detached.
                                if(!isFromPullToRefresh) {
                                    if (getActivity() != null) {
                                        Animation layoutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_in_up);
                                        lv_document_wallet.startAnimation(layoutAnimation);
                                    }
                                }
                                documentWalletListAdaptor.notifyDataSetChanged();
                            } else {
                                swipe_refresh_layout.setVisibility(View.GONE);
                                rl_no_data.setVisibility(View.VISIBLE);
                                filterData();
                            }
                        }
                    } else {
                        // Later pages are appended. hasNext is updated only when the page has
                        // items.
                        swipe_refresh_layout.setVisibility(View.VISIBLE);
                        if (Utils.handleResponse(this, error, genericResponse, this.activity, requestCode)) {
                            DocumentResponse deviceResponse = (DocumentResponse) genericResponse;
                            if (!deviceResponse.getData().isEmpty()) {
                                documents.addAll(deviceResponse.getData());
                                documentWalletListAdaptor.notifyDataSetChanged();
                                hasNext = deviceResponse.isHm();
                            }
                        }
                    }
                }
                break;
            case 1:
                // Hides the blocking progress shown in deleteConfirm. On success it clears the
                // stored document and requests the list again with the current pageNumber.
                Utils.hideProgress(this.activity);
                if (Utils.handleResponse(this, error, genericResponse, this.activity, requestCode)) {
                    pendingParams.clear();
                    process(0);
                }
                break;
            case 2:
                loading = false;
                if (Utils.handleResponse(this, error, genericResponse, this.activity, requestCode)) {
                    List<Asset> asset_array = ((DeviceListResponse) genericResponse).getData();

                    // Asset page zero replaces the chooser's list. The selector row is shown only
                    // when that first page has more than one asset.
                    if (devicePageNumber == 0) {
                        this.assetList.clear();
                        if (asset_array != null && asset_array.size() > 1) {
                            rl_reff_selector.setVisibility(View.VISIBLE);
                        }
                    }
                    this.assetList.addAll(asset_array);
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void process(int requestType) {
        // Every request type shows the main spinner, and onResponse hides it.
        doc_progressbar.setVisibility(View.VISIBLE);
        switch (requestType) {
            case 0:
                loading = true;
                // The list URL comes from the app config under "document/list". The request
                // carries the paging values, the device filter and the search text, and the
                // request code comes back to onResponse.
                TrackAPIManager.getInstance()
                        .getDocuments(instance,
                                (ApiURL) app.getConfig().getUrls().get("document/list"), app
                                        .getCurrentUser(), pageNumber,
                                pageSize, deviceIds,
                                searchQuery,
                                requestType);
                break;
            case 1:
                // The document to delete is read from pendingParams under key 1, so it must be
                // stored there before process(1) runs, as deleteConfirm does.
                TrackAPIManager.getInstance().documentDelete(
                        instance,
                        (ApiURL) app.getConfig().getUrls().get("document/delete"),
                        app.getCurrentUser(),
                        ((Document) this.pendingParams.get(requestType))
                                .getId(), requestType);
                break;
            case 2:
                // Asks for one page of assets of type "VEHICLE", using devicePageNumber and
                // devicePageSize.
                TrackAPIManager.getInstance().assets(instance,
                        this.app.getCurrentUser(), "VEHICLE", requestType, devicePageNumber, devicePageSize, null, null, false, null);
        }
    }

    /**
     * Shows a yes/no dialog naming the document. Yes stores the document in pendingParams, shows a
     * blocking progress and sends the delete. No does nothing.
     */
    private void deleteConfirm(final Document document) {
        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {

            @Override
            public void onYes() {
                Utils.showProgress(Utils.getLocaleValue(getActivity(), getResources().getString(R.string.loading)), false, getActivity());
                pendingParams.put(1, document);
                process(1);
            }

            @Override
            public void onNo() {
            }
        }, Utils.getLocaleValue(getActivity(), getResources().getString(R.string.are_sure)), Utils.getLocaleValue(getActivity(), getResources().getString(R.string.confirm_delete)) + " \"" + document.getTitle() + "\"", null)
                .show(
                        getActivity()
                                .getSupportFragmentManager(),
                        Utils.getLocaleValue(getActivity(), getResources().getString(R.string.confirm)));
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Another page is fetched only when no request is pending, the server reported more pages,
        // the last row is visible and pageSize is 20. For example, with 20 rows, the first visible
        // at 12 and 8 visible, 20 <= 20 requests page 1.
        if ((!(loading))) {
            if (totalItemCount != 2) {
                if (hasNext) {
                    if (totalItemCount <= firstVisibleItem + visibleItemCount) {
                        if (this.pageSize == 20) {
                            doc_progressbar.setVisibility(View.VISIBLE);
                            this.loading = true;
                            pageNumber++;
                            process(0);
                        } else {
                            doc_progressbar.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Always returns null.
     */
    @Override
    public Object getEntity(int index) {
        return null;
    }

    /**
     * Renders the documents field one row per item and recycles rows through InfoHolder tags.
     */
    public class DocumentWalletListAdaptor extends BaseAdapter {

        /**
         * A single holder field that getView reassigns for each row it binds.
         */
        DocumentWalletListAdaptor.InfoHolder holder = new DocumentWalletListAdaptor.InfoHolder();

        @Override
        public int getCount() {
            return documents.size();
        }

        @Override
        public Object getItem(int position) {
            return documents.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is used as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final Document document = (Document) getItem(position);

            // A new row is inflated and its views are looked up once and stored in the tag.
            // Recycled rows read the holder back from the tag.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(
                        R.layout.document_wallet_item, null);
                this.holder = new DocumentWalletListAdaptor.InfoHolder();
                this.holder.carTitleView = convertView
                        .findViewById(R.id.tv_car_title);
                this.holder.carNoView = convertView
                        .findViewById(R.id.tv_car_no);
                this.holder.docNameView = convertView
                        .findViewById(R.id.tv_doc_name);
                this.holder.validDateView = convertView
                        .findViewById(R.id.tv_valid_date);
                this.holder.availableView = convertView
                        .findViewById(R.id.tv_doc_available);
                this.holder.carIconView = convertView
                        .findViewById(R.id.iv_car_icon);
                this.holder.docIconView = convertView
                        .findViewById(R.id.iv_doc_icon);
                this.holder.deleteIconView = convertView
                        .findViewById(R.id.iv_delete_icon);
                this.holder.editIconView = convertView
                        .findViewById(R.id.iv_edit_icon);
                convertView.setTag(this.holder);
            } else {
                this.holder = (DocumentWalletListAdaptor.InfoHolder) convertView.getTag();
            }

            // Default icon tint, taken from the same theme choice as buildViews. For documents
            // with an asset, the car icon tint can then be replaced by the asset's own color.
            if(app.getConfig().getUi().isBg()) {
                this.holder.carIconView.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
                this.holder.docIconView.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
            }else{
                this.holder.carIconView.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
                this.holder.docIconView.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
            }

            this.holder.docNameView.setText(document.getDocType());
            // The available count is the size of the document's thumb list.
            this.holder.availableView.setText((document.getThumb().size()) + " "+Utils.getLocaleValue(activity,
                    activity.getResources().getString(R.string.document_available)));
            this.holder.carTitleView.setText(document.getTitle());

            // The listener is set again on every bind so that a recycled row deletes the document
            // it currently shows.
            holder.deleteIconView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteConfirm(document);
                        }
                    });

            // Picasso shows the licence placeholder until the document image loads into the row.
            Picasso.with(activity).load(document.getDocImage()).placeholder(R.drawable.driving_licence_icon).into(this.holder.docIconView);

            // Documents without an asset hide the car number and car icon. Both are shown again
            // when a recycled row binds a document that has one.
            if (document.getAsset() != null) {
                this.holder.carNoView.setVisibility(View.VISIBLE);
                this.holder.carIconView.setVisibility(View.VISIBLE);

                Utils.getVehicleImgTypeDevice(document.getAsset().getType(), holder.carIconView);
                if (document.getAsset().getColor() != null) {
                    this.holder.carIconView.setColorFilter(Color.parseColor(document.getAsset()
                            .getColor()));
                }
                holder.carNoView.setText(document.getAsset().getName());
            } else {
                this.holder.carNoView.setVisibility(View.GONE);
                this.holder.carIconView.setVisibility(View.GONE);
            }
            // Without an expiry date the text is cleared, so a recycled row does not keep the
            // previous document's date.
            if (document.getExpireDate() != null) {
                this.holder.validDateView.setText(Utils.getLocaleValue(activity,
                        activity.getResources().getString(R.string.valid_till)) + " : " + document.getExpireDate());

            } else {
                this.holder.validDateView.setText("");
            }
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            return convertView;
        }

        /**
         * Caches the row's views so a recycled row does not have to look them up again.
         */
        class InfoHolder {
            FontTextView carTitleView;
            FontTextView carNoView;
            FontTextView docNameView;
            FontTextView validDateView;
            FontTextView availableView;
            ImageView carIconView;
            ImageView docIconView;
            ImageView editIconView;
            ImageView deleteIconView;
        }
    }

}
