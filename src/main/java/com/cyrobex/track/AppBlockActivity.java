package com.cyrobex.track;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.GenericToast;
import com.cyrobex.track.views.TrackOlapActivity;
import com.mobcox.sdk.MobcoxSDK;

public class AppBlockActivity extends AppCompatActivity implements APICallBack, TrackOlapActivity {

    private ProgressBar progressBar_smooth;
    private WebView webView;
    private String url;
    TrackApplication trackApp;
    /**
     * Set to this in onCreate; the inner client and dialog callbacks use it as the Context and the
     * Activity to finish.
     */
    private AppBlockActivity instance = null;
    private final static String APP_CLOSE = "trackolap://close_app";
    private final static String LOGOUT_USER = "trackolap://logout_user";
    private final static String SKIP_UPDATE = "trackolap://skip_update";
    private final static String STORE_UPDATED = "trackolap://store_update";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        trackApp = (TrackApplication) getApplication();
        // Config is read only once the application has loaded. Otherwise StartActivity is opened
        // in its place.
        if (trackApp.loaded()) {
            // Read once here; refresh() loads this value, so it must be set before buildViews()
            // runs.
            url = trackApp.getConfig().getBlock();
            Utils.fullscreen(instance);
            MobcoxSDK.getInstance(this).screen("AppBlock");
            buildViews();
        } else {
            startActivity(new Intent(this, StartActivity.class));
            finish();
        }
    }

    /**
     * Builds the layout in code rather than from XML. The spinner is added after the WebView, so
     * it is drawn on top of it. The method ends with refresh(), which starts the first load.
     */
    public void buildViews() {

        RelativeLayout layout = new RelativeLayout(this);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        webView = new WebView(this);

        layout.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        progressBar_smooth = new ProgressBar(this);
        Drawable drawable = progressBar_smooth.getIndeterminateDrawable();
        int color = TrackApplication.buttonBack;
        // MULTIPLY tints the default spinner drawable with the app's button background colour.
        drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        // Stays hidden until onPageStarted shows it; onPageFinished hides it again.
        progressBar_smooth.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        // -1 is RelativeLayout.TRUE, which turns on centring for a verb that takes no anchor view.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        progressBar_smooth.setLayoutParams(layoutParams);

        layout.addView(progressBar_smooth);

        setContentView(layout);
        refresh();
    }


    /**
     * Shares its simple name with android.webkit.WebViewClient, so new WebViewClient() inside this
     * activity creates this subclass.
     */
    private class WebViewClient extends android.webkit.WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar_smooth.setVisibility(View.VISIBLE);
        }

        // Handles the page's trackolap:// action links; every other URL stays in the WebView
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith(SKIP_UPDATE)) {
                Intent intent = null;
                // The user goes to LoginActivity only when a config exists and reports not logged
                // in. A null config, or a logged-in user, leads to BaseActivity.
                if (trackApp.getConfig() != null && !trackApp.getConfig().isLoggedIn()) {
                    intent = new Intent(instance, LoginActivity.class);
                } else {
                    intent = new Intent(instance, BaseActivity.class);
                }
                startActivity(intent);
                // Finishing here keeps the block page out of the back stack after the user moves
                // on.
                finish();
            } else if (url.startsWith(STORE_UPDATED)) {
                Utils.openStore(instance);
            } else if (url.startsWith(LOGOUT_USER)) {
                logoutAction();
            } else if (url.startsWith(APP_CLOSE)) {
                finish();
            } else {
                // Other URLs load in the same WebView. Because the method returns true in every
                // branch, navigation never leaves the WebView for an external browser.
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar_smooth.setVisibility(View.GONE);
        }
    }

    public void refresh() {
        webView.invalidate();
        // Loading empty HTML first clears the previous page before the configured URL loads.
        webView.loadData("", "text/html; charset=UTF-8", null);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Software rendering is set before every load; JavaScript is enabled so the page can run
        // scripts.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }


    /**
     * Choosing yes shows a non-cancellable progress dialog and calls process(0); choosing no does
     * nothing. The dialog tag is the localised "confirm" string.
     */
    public void logoutAction() {
        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
            @Override
            public void onYes() {
                Utils.showProgress(Utils.getLocaleValue(instance, getResources().getString(R.string.loading)), false, instance);
                process(0);
            }

            @Override
            public void onNo() {

            }
        }, Utils.getLocaleValue(instance, getResources().getString(R.string.are_sure)), Utils.getLocaleValue(instance, getResources().getString(R.string.please_log_out)), null).show(getSupportFragmentManager(), Utils.getLocaleValue(instance, getResources().getString(R.string.confirm)));
    }

    @Override
    public void logout() {
        // The stored user is removed from preferences and from memory. NEW_TASK together with
        // CLEAR_TASK empties the back stack, so back cannot return to this screen.
        TrackAPIManager.getInstance().removeUserFromPref(this);
        trackApp.setUser(null);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean loaded() {
        return true;
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestId) {
        Utils.hideProgress(instance);
        // Utils.handleResponse decides whether the call succeeded; the code below runs only when
        // it returns true.
        boolean res = Utils.handleResponse(this, error, response, instance, false, false, true, requestId, false, null);
        if (res) {
            // Only acts while a user is still set. logout() already clears the user, opens
            // LoginActivity and finishes, so the toast is shown just before this activity closes.
            if (trackApp.getCurrentUser() != null) {
                logout();
                trackApp.setUser(null);
                GenericToast.getInstance(instance).show(Utils.getLocaleValue(instance, instance.getResources().getString(R.string.logged_out)), Toast.LENGTH_SHORT);
                instance.finish();
            }
        }
    }

    @Override
    public void process(int action) {
        // The logout endpoint comes from the config's URL map under "logout". The action code is
        // passed through as the last argument.
        TrackAPIManager.getInstance().logout(instance, trackApp.getConfig().getUrls().get("logout"), trackApp.getCurrentUser(), action);
    }

    @Override
    public void onLogOut(int action) {

    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public Object getEntity(int type) {
        return null;
    }

    @Override
    public void handleMemory() {

    }

    @Override
    public void onRequestTimeOut() {

    }
}
