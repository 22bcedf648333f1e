/*
 * Shows one asset in three pager tabs and keeps it current. onCreate checks the session, tints the
 * header from the config and starts the first load. onResponse picks the asset out of the returned
 * list and sets the title; on the first success it builds the tabs, and later answers only refresh
 * the tabs whose views exist. Between onResume and onPause a self-reposting runnable repeats the
 * load. The asset field is shared state: the tabs and dialogs read it, and whether it is still
 * null decides if errors are shown and if a failure closes the screen.
 */
package com.cyrobex.track;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.AddDocumentDialog;
import com.cyrobex.track.dialog.CreateEditAssetDialog;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.fragment.asset.AssetDocumentFragment;
import com.cyrobex.track.fragment.asset.AssetLiveFragment;
import com.cyrobex.track.fragment.asset.AssetSettingFragment;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.Document;
import com.cyrobex.track.response.Account;
import com.cyrobex.track.response.DeviceListResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.GenericToast;

/**
 * One asset, opened with its id in the "data" extra (by the asset lists, a push and the parking
 * alarm): the live, settings and documents tabs. It loads the asset, reloads it every live
 * period while shown, and hands permission and activity results to the screen or dialog that
 * asked for them.
 */
public class AssetDetailActivity extends DetailHostActivity {
    /**
     * The activity itself, so anonymous classes can hand it to the API manager and to the progress
     * and toast helpers.
     */
    private AssetDetailActivity instance;
    private String assetId;
    /**
     * Null until the first answer holds the asset with assetId; after that each reload replaces
     * it, and it is never set back to null.
     */
    private Asset asset;
    private TextView tv_title;
    private ViewPager viewPager;
    private AssetLiveFragment assetLiveFragment;
    private AssetSettingFragment assetSettingFragment;
    private AssetDocumentFragment assetDocumentFragment;
    private AddDocumentDialog addDocumentDialog;
    private CreateEditAssetDialog editAssetDialog;
    private final Handler handler = new Handler();
    /**
     * Each run reloads quietly and then re-posts itself after TrackApplication.live, so one post
     * in onResume starts a chain that only removeCallbacks in onPause ends.
     */
    private final Runnable liveRunnable = new Runnable() {
        @Override
        public void run() {
            process(0);
            handler.postDelayed(this, TrackApplication.live);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        application = (TrackApplication) getApplication();
        // Without a signed-in user or loaded app state the start screen takes over, and onCreate
        // stops before the layout is set, leaving viewPager and the other views null.
        if (!loaded()) {
            handleMemory();
            return;
        }
        setContentView(R.layout.activity_asset_detail);
        // If the extra is missing this is null, no item in the list matches, and the first answer
        // closes the screen.
        assetId = getIntent().getStringExtra("data");
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), findViewById(R.id.header_layout));
        tv_title = findViewById(R.id.tv_title);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), tv_title);
        // One tint, the header's slider colour, is used for both the back and the edit icons.
        int slider = Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider());
        ImageView back_button = findViewById(R.id.back_button);
        back_button.setColorFilter(slider);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView iv_edit = findViewById(R.id.iv_edit);
        iv_edit.setColorFilter(slider);
        // The edit icon is shown or hidden according to the user's asset_update permission.
        iv_edit.setVisibility(Utils.getPermissionVisibility(this, getResources().getString(R.string.asset_update)));
        iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditAssetDialog();
            }
        });
        viewPager = findViewById(R.id.view_pager);
        // The progress shown here is hidden by onResponse, whatever the answer.
        Utils.showProgress(Utils.getLocaleValue(this, getResources().getString(R.string.loading)), false, this);
        process(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // viewPager is null only when onCreate returned early, so no reload chain starts for a
        // screen that has no layout.
        if (viewPager != null) {
            handler.postDelayed(liveRunnable, TrackApplication.live);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the chain, so no reload runs while the screen is not visible.
        handler.removeCallbacks(liveRunnable);
    }

    public Asset getAsset() {
        return asset;
    }

    public void setAsset(Asset asset) {
        this.asset = asset;
        // Needs the layout, so it is only called from onResponse, after onCreate has set the view.
        tv_title.setText(asset.getTitle());
    }

    /**
     * 0 loads the asset. The API has no call for one asset: the asset list comes in one page (a
     * page size of 0 asks for all of them) and the asset is picked by its id.
     */
    @Override
    public void process(int type) {
        // With no type, search, group or status, only pn=0 and total=0 reach the query string,
        // because TrackAPIManager drops pairs whose value is null.
        TrackAPIManager.getInstance().assets(instance, application.getCurrentUser(), null, type, 0, 0, null, null, false, null);
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int reqId) {
        // Called for every answer, including quiet reloads that showed no progress.
        Utils.hideProgress(instance);
        // Only the first load shows errors; the live reloads stay quiet.
        if (Utils.handleResponse(this, error, response, instance, asset == null, asset == null, true, reqId, false, null)) {
            Asset loaded = null;
            // Every item is checked; if two items share the id, the later one wins.
            for (Asset item : ((DeviceListResponse) response).getData()) {
                // Items without an id are skipped instead of throwing.
                if (item.getId() != null && item.getId().equals(assetId)) {
                    loaded = item;
                }
            }
            if (loaded == null) {
                // On the first load a missing asset ends the screen; on a reload the screen keeps
                // the asset it already shows.
                if (asset == null) {
                    GenericToast.getInstance(instance).show(Utils.getLocaleValue(instance, getResources().getString(R.string.no_asset_fd)), Toast.LENGTH_SHORT);
                    finish();
                }
                return;
            }
            setAsset(loaded);
            // Only setUpTabs sets the adapter, so a null adapter means this is the first
            // successful load.
            if (viewPager.getAdapter() == null) {
                setUpTabs();
            } else {
                // getView is null while a fragment has no view; the refresh is then skipped,
                // because the fragment reads the asset when its view is built.
                if (assetLiveFragment.getView() != null) {
                    assetLiveFragment.refreshFragment();
                }
                // Its route row follows every reload; the rest is rebuilt only when it asked for it.
                if (assetSettingFragment.getView() != null) {
                    assetSettingFragment.refreshFragment();
                }
            }
        }
    }

    /**
     * The tabs are built once the asset is there, as each reads it when its view is built.
     */
    private void setUpTabs() {
        assetLiveFragment = new AssetLiveFragment();
        assetSettingFragment = new AssetSettingFragment();
        assetDocumentFragment = new AssetDocumentFragment();
        final GenericFragment[] tabs = {assetLiveFragment, assetSettingFragment, assetDocumentFragment};
        final String[] titles = {Utils.getLocaleValue(this, getResources().getString(R.string.asset_tab_live)),
                Utils.getLocaleValue(this, getResources().getString(R.string.asset_tab_settings)),
                Utils.getLocaleValue(this, getResources().getString(R.string.asset_tab_documents))};
        // With a limit of two beside a three-page pager, every tab stays created once built, which
        // keeps their views alive for the refresh calls in onResponse.
        viewPager.setOffscreenPageLimit(tabs.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabs[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After the activity is recreated, FragmentPagerAdapter hands back the fragments
                // the fragment manager restored instead of calling getItem. The fields are
                // therefore pointed at the instances actually shown; otherwise refresh calls would
                // reach new fragments that never got a view.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                if (position == 0) {
                    assetLiveFragment = (AssetLiveFragment) fragment;
                } else if (position == 1) {
                    assetSettingFragment = (AssetSettingFragment) fragment;
                } else if (position == 2) {
                    assetDocumentFragment = (AssetDocumentFragment) fragment;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return tabs.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        TabLayout tab_layout = findViewById(R.id.tab_layout);
        // The header background becomes the selected tab's text and indicator colour; unselected
        // titles are grey.
        int color = Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg());
        tab_layout.setSelectedTabIndicatorColor(color);
        tab_layout.setTabTextColors(Color.GRAY, color);
        // Builds the tabs from getPageTitle and keeps them in step with the pager.
        tab_layout.setupWithViewPager(viewPager);
    }

    public void showAddDocumentDialog(Document document) {
        // Only one add-document dialog exists at a time; the field names the latest, which is the
        // one onActivityResult forwards to.
        if (addDocumentDialog != null) {
            addDocumentDialog.dismiss();
        }
        addDocumentDialog = new AddDocumentDialog(this, document, asset);
        addDocumentDialog.show();
    }

    public void refreshDocumentsView() {
        // Null until the tabs are built, so a call before the first load does nothing.
        if (assetDocumentFragment != null) {
            assetDocumentFragment.refresh();
        }
    }

    private void showEditAssetDialog() {
        // Before the first load there is no asset to edit, so the tap is ignored.
        if (asset == null) {
            return;
        }
        if (editAssetDialog != null) {
            editAssetDialog.dismiss();
        }
        editAssetDialog = new CreateEditAssetDialog(this, asset, asset.getAssetType());
        editAssetDialog.show();
    }

    /**
     * Same rule as BaseActivity: the traffic feature of the user's current account.
     */
    public boolean customerShowTraffic() {
        // The first account whose customer id matches the current user's, ignoring case, decides;
        // with no match the feature is off.
        for (Account account : application.getConfig().getCustomer().getAccounts()) {
            if (account.getCustomerId().equalsIgnoreCase(application.getCurrentUser().getCustomerId())) {
                return account.getFeatures().isTraffic();
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to at most one dialog, the one showing, and the add-document dialog is
        // checked first; with neither showing they are dropped.
        if (addDocumentDialog != null && addDocumentDialog.isShowing()) {
            addDocumentDialog.onActivityResult(requestCode, resultCode, data);
        } else if (editAssetDialog != null && editAssetDialog.isShowing()) {
            editAssetDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onNetworkErrorClose() {
        // A network error dismissed before anything loaded closes the empty screen; once an asset
        // is shown, the screen stays.
        if (asset == null) {
            finish();
        }
    }

}
