package com.cyrobex.track.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * An internal web channel: a WebView showing the channel's address.
 */
public class WebFragment extends GenericFragment {
    private String url;
    private WebView webView;

    /**
     * Takes effect when the screen is shown or refreshed.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        g = webView;
    }

    @Override
    public void buildViews() {
    }

    @Override
    protected void refreshFragment() {
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
