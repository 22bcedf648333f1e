/*
 * Shows a dialog that cannot be cancelled for the notification carried in a CustomerResponse,
 * hosted by one of three activity types. For a BLOCK notification the left button calls
 * process(0), which sends a logout request with this dialog as the callback. When the request
 * succeeds, onResponse calls logoutAc, which wipes the stored user and restarts at the login
 * screen. The right button either finishes the host, when only one account exists, or dismisses
 * and opens the host's account picker. Any other notification type gets one Ok button that moves
 * on to a next screen chosen by the host type.
 */
package com.cyrobex.track.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.LoginActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.StartActivity;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.ApiURL;
import com.cyrobex.track.response.CustomerResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

public class NotificationDialogHelper extends Dialog implements View.OnClickListener, APICallBack {

    /**
     * Refers to this dialog; used as the API callback and as the target of dismiss and
     * setCancelable.
     */
    private NotificationDialogHelper instance = this;
    /**
     * Both names hold the same value. Types are compared with equalsIgnoreCase, so "block" also
     * counts as a block notification.
     */
    public static final String BLOCK = "BLOCK";
    public static final String BLOCK1 = "BLOCK";
    private FontButton btn_left;
    private FontButton btn_right;
    private String title;
    private String message;
    private String leftButtonText;
    private String rightButtonText;
    private Activity activity;
    private CustomerResponse customerResponse;
    private TrackApplication application;
    private String previous_customer_id;
    private Intent mainIntent;

    public static final String LOGOUT = "Logout", CLOSE_APP = "Close App",
            SWITCH_ACCOUNT = "Switch Account",
            OK = "Ok";

    /**
     * Runs when the dialog is first shown, after the constructor has set activity, application,
     * customerResponse and previous_customer_id, so all of them can be read here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_bloc_notification);
        findViewById(R.id.ll_root).setBackgroundColor(Color.WHITE);
        FontBoldTextView tvTitle = (FontBoldTextView) findViewById(R.id.title);
        FontTextView tvMessage = (FontTextView) findViewById(R.id.message);
        btn_left = (FontButton) findViewById(R.id.btn_left);
        btn_right = (FontButton) findViewById(R.id.btn_right);
        btn_right.setOnClickListener(this);
        btn_left.setOnClickListener(this);
        // Without a notification, the title, message and button labels keep whatever the layout
        // defines.
        if (customerResponse != null && customerResponse.getNotification() != null) {
            tvTitle.setText(customerResponse.getNotification().getTitle());
            tvMessage.setText(customerResponse.getNotification().getMessage());
            // Only a BLOCK notification needs two buttons; every other type falls to the single Ok
            // button below.
            if (customerResponse.getNotification().getType().equalsIgnoreCase(BLOCK)) {
                // A null pre_id leaves the current user's customer id unchanged.
                if (previous_customer_id != null) {
                    // Before any logout request goes out, the blocked user's customer id is set
                    // back to pre_id. process() sends getUser to the logout call.
                    application.getCurrentUser().setCustomerId(previous_customer_id);
                }
                btn_left.setText(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.logout)));
                // getAccounts() must not be null for a block notification. Exactly one account
                // gives "Close App", because there is nothing to switch to; two or more give
                // "Switch Account".
                if (customerResponse.getAccounts().size() == 1) {
                    btn_right.setText(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.closeApp)));
                } else {
                    btn_right.setText(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.switchAccount)));
                }
            } else {
                // Non-block notifications hide the right button, so only the left Ok button can
                // close the dialog.
                btn_right.setVisibility(View.GONE);
                btn_left.setText(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.ok)));
            }
        }
        // Lets a long message scroll inside its text view instead of being cut off.
        tvMessage.setMovementMethod(new ScrollingMovementMethod());
        // Back and outside touches cannot dismiss the dialog, so the user has to pick a button.
        instance.setCancelable(false);
    }

    /**
     * The window is set up here, before onCreate calls setContentView. requestFeature only works
     * if it is called before any content is added.
     */
    public NotificationDialogHelper(Context context, CustomerResponse customerResponse, Intent intent, String pre_id) {
        super(context);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog's bounds pass to the windows behind
        // it.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        // The first matching type wins. If the context is none of the three activities, activity
        // stays null and the getApplication call below throws, so callers must pass one of them.
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
        } else if (context instanceof LoginActivity) {
            activity = (LoginActivity) context;
        } else if (context instanceof StartActivity) {
            activity = (StartActivity) context;
        }
        this.previous_customer_id = pre_id;
        this.mainIntent = intent;

        application = (TrackApplication) activity.getApplication();
        this.customerResponse = customerResponse;

    }


    /**
     * The left button either logs out (block) or continues to the host's next screen (Ok). The
     * right button is visible only for block notifications.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                if (customerResponse.getNotification().getType().equalsIgnoreCase(BLOCK)) {
                    // Request code 0 comes back unchanged to onResponse.
                    process(0);
                } else {
                    // LoginActivity moves on to BaseActivity and finishes itself. StartActivity
                    // launches the intent it passed in, with a fade, only when that intent is
                    // non-null. BaseActivity gets the response back through notificationShow, and
                    // this dialog is dismissed. The dialog itself is dismissed only in that last
                    // branch; the others finish the host.
                    if (activity instanceof LoginActivity) {
                        Intent intent = new Intent(activity, BaseActivity.class);
                        activity.startActivity(intent);
                        activity.finish();
                    } else if (activity instanceof StartActivity) {
                        if (mainIntent != null) {
                            activity.startActivity(mainIntent);
                            activity.overridePendingTransition(R.anim.start_animation_fade_in, R.anim.start_animation_fade_out);
                            activity.finish();
                        }
                    } else if (activity instanceof BaseActivity) {
                        if (customerResponse != null) {
                            ((BaseActivity) activity).notificationShow(customerResponse);
                            instance.dismiss();
                        }
                    }
                }
                break;
            case R.id.btn_right:
                if (customerResponse.getNotification().getType().equalsIgnoreCase(BLOCK)) {
                    if (customerResponse.getAccounts().size() == 1) {
                        activity.finish();
                    } else {
                        // Dismissing first keeps the dialog from staying on screen above the
                        // account picker.
                        instance.dismiss();
                        if (activity instanceof LoginActivity){
                            ((LoginActivity) activity).showMutliUserDialog();
                        } else if (activity instanceof StartActivity) {
                            ((StartActivity) activity).showMutliUserDialog(mainIntent);
                        } else if (activity instanceof BaseActivity) {
                            ((BaseActivity) activity).showMutliUserDialog();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Continues only when Utils.handleResponse returns true, and only while a current user is
     * still set, so a second response after logout does nothing.
     */
    @Override
    public void onResponse(GenericResponse genericResponse, APIError error, int requestCode) {
        if (Utils.handleResponse(instance, error, genericResponse, null, requestCode)) {

            if (application.getCurrentUser() != null) {
                // logoutAc already clears the user and finishes the activity. The extra
                // setUser(null) and finish() after the toast repeat those steps.
                logoutAc();

                application.setUser(null);
                GenericToast.getInstance(activity).show(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.logged_out)), Toast.LENGTH_SHORT);
                activity.finish();
            }
        }
    }

    /**
     * NEW_TASK together with CLEAR_TASK removes every activity in the task before LoginActivity
     * starts, so Back cannot return to a logged-in screen.
     */
    private void logoutAc() {

        TrackAPIManager.getInstance().removeUserFromPref(activity);
        application.setUser(null);
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Always reports the callback as available. The other callback hooks below do nothing or
     * return null.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onLogOut(int requestCode) {

    }

    @Override
    public Object getEntity(int requestCode) {
        return null;
    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    /**
     * Looks up the "logout" endpoint in the config's URL map and sends the current user. For a
     * block, onCreate may already have reset that user's customer id to pre_id.
     */
    @Override
    public void process(int requestCode) {
        TrackAPIManager.getInstance().logout(instance, (ApiURL) application.getConfig().getUrls().get("logout"), application.getCurrentUser(), requestCode);
    }
}
