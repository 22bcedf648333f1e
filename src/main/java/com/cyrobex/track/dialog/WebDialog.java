/*
 * Shows a full-screen dialog with the given title above a WebView that loads the given URL.
 * Setting a plain WebViewClient makes links the page opens load inside this WebView instead of
 * being handed to another app.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyrobex.track.R;

/**
 * A page under a title, e.g. the terms and conditions. Links open inside the dialog.
 */
public class WebDialog extends Dialog {

    public WebDialog(Context context, String url, String title) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_web);
        // Called after setContentView so the window is stretched to fill the screen in both
        // directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        WebView web_view = (WebView) findViewById(R.id.web_view);
        web_view.setWebViewClient(new WebViewClient());
        web_view.loadUrl(url);
    }
}
