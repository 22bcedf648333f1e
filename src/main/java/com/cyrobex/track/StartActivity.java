/*
 * Runs the splash screen: plays a logo or loading animation, waits four seconds after each
 * onStart, then requests the app config and routes to the block, login or main screen. process(0)
 * asks TrackAPIManager to init with this activity as callback, and onResponse for request 0 stores
 * the config and a permission-key table on TrackApplication, maps or unmaps the SDK user and calls
 * continueBuildingIntent. That method picks the target screen and, outside the school layout,
 * waits for the logo download to end either way before exitSplashScreen plays the car exit and
 * exitSplash starts the target or shows a notification dialog. onStop cancels a pending request,
 * so leaving the splash early means a new wait and fetch on return.
 */
package com.cyrobex.track;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.DownloadCallBack;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.MultiUserDialog;
import com.cyrobex.track.helper.ImageHelper;
import com.cyrobex.track.helper.NotificationDialogHelper;
import com.cyrobex.track.manager.LocalePreferences;
import com.cyrobex.track.response.ConfigResponse;
import com.cyrobex.track.response.CustomerResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.TrackOlapActivity;
import com.mobcox.sdk.MobcoxSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StartActivity extends AppCompatActivity implements APICallBack, TrackOlapActivity {

    /**
     * Extra key removed from this activity's launching intent once its value has been forwarded to
     * BaseActivity.
     */
    public static String ACTION_EXT = "mx-ext";
    LocalePreferences localePreferences;
    TrackApplication application;
    private ImageView iv_loader;
    /**
     * Set to this activity in onCreate and passed to TrackAPIManager.init, which reports back
     * through onResponse.
     */
    APICallBack apiCallBack;
    ImageView wheelImage1, wheelImage2, logoImage;
    private AlertDialog alertDialog, alertDialog2;
    private RotateAnimation rotateAnimation;
    /**
     * Milliseconds onStart waits before the config request, giving the splash animation time to
     * play.
     */
    public static final int ANIMATION_DELAY = 4000;
    /**
     * Filled by continueBuildingIntent and read later by exitSplash, which runs after the logo
     * download and exit animation.
     */
    private ConfigResponse configResponse;
    private MultiUserDialog multiUserDialog;
    private NotificationDialogHelper notificationDialogHelper;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * UI thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiCallBack = this;
        application = (TrackApplication) getApplication();
        fullscreen();
        localePreferences = new LocalePreferences(this);
        // The school_user resource picks the layout; only this branch sets iv_loader and
        // rotateAnimation, which continueBuildingIntent later cancels on the same branch.
        if (getResources().getBoolean(R.bool.school_user)) {
            setContentView(R.layout.activity_start_school_user);
            iv_loader = (ImageView) findViewById(R.id.iv_loader);
            // One full turn around the image centre every 1000 ms, linear and repeating forever,
            // until a target screen is chosen.
            rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, .5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            iv_loader.startAnimation(rotateAnimation);
        } else {
            setContentView(R.layout.activity_start);

            logoImage = (ImageView) findViewById(R.id.iv_logo);

            final Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.logo_anim);
            final Animation myAnim1 = AnimationUtils.loadAnimation(this, R.anim.enter_in_left);
            // When the logo animation ends, the car group slides in if animate_car is set,
            // otherwise it stays hidden.
            myAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (getResources().getBoolean(R.bool.animate_car)) {
                        findViewById(R.id.rl_car_parent).setVisibility(View.VISIBLE);
                        findViewById(R.id.rl_car_parent).startAnimation(myAnim1);
                    } else {
                        findViewById(R.id.rl_car_parent).setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // With animate_car the car with spinning wheels replaces the progress bar; otherwise
            // the progress bar is shown instead.
            if (getResources().getBoolean(R.bool.animate_car)) {
                findViewById(R.id.pb).setVisibility(View.GONE);
                wheelImage1 = (ImageView) findViewById(R.id.iv_wheel_1);
                wheelImage2 = (ImageView) findViewById(R.id.iv_wheel_2);


                // Both wheels and the car body are tinted with the car_bg colour.
                wheelImage1.setColorFilter(ContextCompat.getColor(this, R.color.car_bg));
                wheelImage2.setColorFilter(ContextCompat.getColor(this, R.color.car_bg));
                ((ImageView) findViewById(R.id.iv_car_splash)).setColorFilter(ContextCompat.getColor(this, R.color.car_bg));
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate);
                // The two wheels share one Animation instance, so they turn in step.
                wheelImage1.startAnimation(animation);
                wheelImage2.startAnimation(animation);
            } else {
                findViewById(R.id.pb).setVisibility(View.VISIBLE);
            }
            // Starting the logo animation is what later triggers the car slide-in through the
            // listener above.
            logoImage.startAnimation(myAnim);
        }

        MobcoxSDK.getInstance(this).screen("Start");
        Utils.fetchLocation(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MobcoxSDK.getInstance(this).onStart();
        // Every onStart posts one delayed config request. onStop removes it if it has not run
        // yet.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                process(0);
            }
        }, ANIMATION_DELAY);
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacksAndMessages(null);
        MobcoxSDK.getInstance(this).onStop();
    }

    /**
     * Hides the status bar; called before setContentView in onCreate.
     */
    public void fullscreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onResponse(GenericResponse response, APIError apiError, int reqId) {

        if (Utils.handleResponse(this, apiError, response, this, true, reqId)) {
            // Only request 0, the config request, is acted on; other request ids are ignored.
            if (reqId == 0) {

                // This local shadows the field, which continueBuildingIntent sets from the same
                // value.
                ConfigResponse configResponse = (ConfigResponse) response;


                application.setConfig(configResponse);
                // The permission table is stored before any target screen is started, so that
                // screen can read it.
                permissionKeyData();
                if (configResponse.getCustomer() != null) {
                    // The config customer's id and email are given to the SDK's mapUser; a config
                    // with no customer calls unMapUser instead, and both branches go on to
                    // routing.
                    Map<String, String> createContext = new HashMap<String, String>();
                    createContext.put("id", configResponse.getCustomer().getId());
                    createContext.put("email", configResponse.getCustomer().getEmail());
                    MobcoxSDK.getInstance(this)
                            .mapUser(createContext);
                    continueBuildingIntent(configResponse);
                } else {
                    MobcoxSDK.getInstance(this).unMapUser();
                    continueBuildingIntent(configResponse);
                }
            }

        }
    }

    private void continueBuildingIntent(ConfigResponse configResponse) {
        this.configResponse = configResponse;

        final Intent intent;
        // Block takes priority over login state; for example a blocked config goes to
        // AppBlockActivity even when logged in, and a null config falls through to BaseActivity.
        if (configResponse != null && configResponse.getBlock() != null) {
            intent = new Intent(this, AppBlockActivity.class);
        } else if (configResponse != null && !configResponse.isLoggedIn()) {
            intent = new Intent(this, LoginActivity.class);
        } else {
            intent = new Intent(this, BaseActivity.class);
            // Forwards the launching intent's ACTION_EXT value to BaseActivity and then removes it
            // so it is not forwarded again.
            if (getIntent().getStringExtra(BaseActivity.ACTION_EXT) != null) {
                Bundle bundle = new Bundle();
                bundle.putString(BaseActivity.ACTION_EXT, getIntent().getStringExtra(BaseActivity.ACTION_EXT));
                intent.putExtras(bundle);
                getIntent().removeExtra(ACTION_EXT);
            }
        }


        // The school layout skips the logo download and the notification dialog and opens the
        // target at once.
        if (getResources().getBoolean(R.bool.school_user)) {
            rotateAnimation.cancel();
            rotateAnimation.reset();
            iv_loader.setVisibility(View.GONE);
            startActivity(intent);
            overridePendingTransition(R.anim.start_animation_fade_in, R.anim.start_animation_fade_out);
            finish();
        } else {
            List<String> imageUrls = new ArrayList<>();
            // Only the logo URL is downloaded; success and failure both lead to exitSplashScreen,
            // so the download result never changes the route.
            imageUrls.add(configResponse.getUi().getImages().getLogo());
            new ImageHelper().getInstance(this, new DownloadCallBack() {
                @Override
                public void onSuccess() {
                    exitSplashScreen(intent);
                }

                @Override
                public void onFailed() {
                    exitSplashScreen(intent);
                }
            }).downloadImages(imageUrls);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onNetworkErrorClose() {
        finish();
    }

    @Override
    public boolean loaded() {
        // Always reports itself as loaded.
        return true;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Object getEntity(int i) {
        return null;
    }

    @Override
    public void handleMemory() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void onLogOut(int i) {
    }

    @Override
    public void onRequestTimeOut() {
    }

    @Override
    public boolean isAvailable() {
        return !isFinishing();
    }

    @Override
    public void process(int reqId) {
        if (reqId == 0)
            TrackAPIManager.getInstance().init(apiCallBack);
    }

    /**
     * Replaces any dialog already shown; the target intent is handed to the dialog, and this
     * activity does not start it itself.
     */
    public void showNotificationDialog(CustomerResponse customerResponse, Intent intent, String customerId) {
        if (notificationDialogHelper != null) {
            notificationDialogHelper.dismiss();
            notificationDialogHelper = null;
        }
        notificationDialogHelper = new NotificationDialogHelper(this, customerResponse, intent, customerId);
        notificationDialogHelper.show();
    }

    /**
     * Replaces any earlier dialog and sets the application's multi-user selection flag before
     * showing the new one.
     */
    public void showMutliUserDialog(Intent intent) {
        if (multiUserDialog != null) {
            multiUserDialog.dismiss();
            multiUserDialog = null;
        }
        application.setSelectMultiUser(true);
        multiUserDialog = new MultiUserDialog(this, null, intent);
        multiUserDialog.show();
    }

    private void exitSplashScreen(final Intent finalIntent) {

        // With animate_car the car slides out first and exitSplash runs when that animation ends;
        // otherwise it runs at once.
        if (getResources().getBoolean(R.bool.animate_car)) {
            final Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.exit_in_right);
            myAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    findViewById(R.id.rl_car_parent).setVisibility(View.GONE);
                    exitSplash(finalIntent);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            findViewById(R.id.rl_car_parent).startAnimation(myAnim);
        } else {
            exitSplash(finalIntent);
        }
    }

    private void exitSplash(Intent finalIntent) {
        // With no stored config nothing happens and the splash stays on screen.
        if (configResponse != null) {
            if (configResponse.isLoggedIn()) {
                // A logged-in customer with a pending notification gets the dialog instead of an
                // immediate start; every other case starts the target with a fade and finishes the
                // splash.
                if (configResponse.getCustomer().getNotification() != null) {
                    showNotificationDialog(configResponse.getCustomer(), finalIntent, configResponse.getCustomer().getCustomerId());
                } else {
                    startActivity(finalIntent);
                    overridePendingTransition(R.anim.start_animation_fade_in, R.anim.start_animation_fade_out);
                    finish();
                }
            } else {
                startActivity(finalIntent);
                overridePendingTransition(R.anim.start_animation_fade_in, R.anim.start_animation_fade_out);
                finish();
            }
        }
    }

    /**
     * Builds the permission-key table from a fixed list in which each key's position is its
     * number, so inserting a key in the middle shifts the numbers of every key after it.
     */
    private void permissionKeyData() {
        List<String> permisssionsAvailable = new ArrayList<>();

        permisssionsAvailable.add("asset_view");
        permisssionsAvailable.add("asset_detail");
        permisssionsAvailable.add("asset_add");
        permisssionsAvailable.add("asset_update");
        permisssionsAvailable.add("asset_delete");
        permisssionsAvailable.add("asset_live");
        permisssionsAvailable.add("asset_playback");
        permisssionsAvailable.add("asset_setting_view");
        permisssionsAvailable.add("asset_setting_update");
        permisssionsAvailable.add("asset_device_attach");
        permisssionsAvailable.add("asset_geo_attach");
        permisssionsAvailable.add("asset_summary_view");
        permisssionsAvailable.add("asset_trip_view");
        permisssionsAvailable.add("asset_alert_view");
        permisssionsAvailable.add("asset_alert_update");
        permisssionsAvailable.add("asset_report_view");
        permisssionsAvailable.add("asset_share");
        permisssionsAvailable.add("asset_immobilizer");
        permisssionsAvailable.add("insight_view");
        permisssionsAvailable.add("employee_track");
        permisssionsAvailable.add("customer_view");
        permisssionsAvailable.add("customer_add");
        permisssionsAvailable.add("customer_update");
        permisssionsAvailable.add("customer_user_view");
        permisssionsAvailable.add("customer_user_add");
        permisssionsAvailable.add("customer_user_update");
        permisssionsAvailable.add("customer_user_delete");
        permisssionsAvailable.add("task_type_view");
        permisssionsAvailable.add("task_type_add");
        permisssionsAvailable.add("task_type_update");
        permisssionsAvailable.add("task_view");
        permisssionsAvailable.add("task_add");
        permisssionsAvailable.add("task_update");
        permisssionsAvailable.add("expense_type_view");
        permisssionsAvailable.add("expense_type_add");
        permisssionsAvailable.add("expense_type_update");
        permisssionsAvailable.add("expense_view");
        permisssionsAvailable.add("expense_add");
        permisssionsAvailable.add("expense_update");
        permisssionsAvailable.add("expense_comment");
        permisssionsAvailable.add("service_request_type_view");
        permisssionsAvailable.add("service_request_type_add");
        permisssionsAvailable.add("service_request_type_update");
        permisssionsAvailable.add("service_request_view");
        permisssionsAvailable.add("service_request_add");
        permisssionsAvailable.add("service_request_update");
        permisssionsAvailable.add("service_request_notes");
        permisssionsAvailable.add("service_request_stage_update");
        permisssionsAvailable.add("broadcast_view");
        permisssionsAvailable.add("broadcast_add");
        permisssionsAvailable.add("broadcast_update");
        permisssionsAvailable.add("broadcast_delete");
        permisssionsAvailable.add("broadcast_msg_view");
        permisssionsAvailable.add("broadcast_msg_send");
        permisssionsAvailable.add("broadcast_msg_delete");
        permisssionsAvailable.add("chat_view");
        permisssionsAvailable.add("chat_msg_send");
        permisssionsAvailable.add("chat_msg_view");
        permisssionsAvailable.add("attendance_view");
        permisssionsAvailable.add("attendance_add");
        permisssionsAvailable.add("attendance_update");
        permisssionsAvailable.add("leave_view");
        permisssionsAvailable.add("leave_update");
        permisssionsAvailable.add("leave_summary_view");
        permisssionsAvailable.add("feed_view");
        permisssionsAvailable.add("group_view");
        permisssionsAvailable.add("group_add");
        permisssionsAvailable.add("group_update");
        permisssionsAvailable.add("place_view");
        permisssionsAvailable.add("place_add");
        permisssionsAvailable.add("place_update");
        permisssionsAvailable.add("place_delete");
        permisssionsAvailable.add("geofence_view");
        permisssionsAvailable.add("geofence_add");
        permisssionsAvailable.add("geofence_update");
        permisssionsAvailable.add("geofence_delete");
        permisssionsAvailable.add("report_view");
        permisssionsAvailable.add("report_add");
        permisssionsAvailable.add("report_update");
        permisssionsAvailable.add("report_delete");
        permisssionsAvailable.add("report_detail_view");
        permisssionsAvailable.add("route_view");
        permisssionsAvailable.add("user_view");
        permisssionsAvailable.add("user_add");
        permisssionsAvailable.add("user_update");
        permisssionsAvailable.add("user_delete");
        permisssionsAvailable.add("workflow_view");
        permisssionsAvailable.add("workflow_add");
        permisssionsAvailable.add("workflow_update");
        permisssionsAvailable.add("workflow_stage_add");
        permisssionsAvailable.add("workflow_stage_update");
        permisssionsAvailable.add("workflow_stage_delete");
        permisssionsAvailable.add("workflow_stage_swap");
        permisssionsAvailable.add("org_setting_view");
        permisssionsAvailable.add("org_setting_update");
        permisssionsAvailable.add("org_setting_leave_view");
        permisssionsAvailable.add("org_setting_leave_add");
        permisssionsAvailable.add("org_setting_leave_update");
        permisssionsAvailable.add("org_setting_leave_delete");
        permisssionsAvailable.add("org_setting_holiday_view");
        permisssionsAvailable.add("org_setting_holiday_add");
        permisssionsAvailable.add("org_setting_holiday_update");
        permisssionsAvailable.add("org_setting_holiday_delete");
        permisssionsAvailable.add("org_setting_non_working_view");
        permisssionsAvailable.add("org_setting_non_working_add");
        permisssionsAvailable.add("org_setting_non_working_update");
        permisssionsAvailable.add("org_setting_non_working_delete");
        permisssionsAvailable.add("org_setting_tag_view");
        permisssionsAvailable.add("org_setting_tag_add");
        permisssionsAvailable.add("org_setting_tag_update");
        permisssionsAvailable.add("tracker_view");
        permisssionsAvailable.add("tracker_update");
        permisssionsAvailable.add("fuel_setting_view");
        permisssionsAvailable.add("fuel_setting_update");
        permisssionsAvailable.add("settings_profile_update");
        permisssionsAvailable.add("settings_password_update");
        permisssionsAvailable.add("setting_stoppage_update");

        permisssionsAvailable.add("asset_speed");
        permisssionsAvailable.add("asset_filter_limited");
        permisssionsAvailable.add("asset_route_attach");
        permisssionsAvailable.add("vehicle_view");
        permisssionsAvailable.add("asset_edit");

        permisssionsAvailable.add("domestic_type_view");
        permisssionsAvailable.add("domestic_type_add");
        permisssionsAvailable.add("domestic_type_update");
        permisssionsAvailable.add("domestic_help_view");
        permisssionsAvailable.add("domestic_help_add");
        permisssionsAvailable.add("domestic_help_update");
        permisssionsAvailable.add("domestic_help_attach_customer");
        permisssionsAvailable.add("domestic_help_dettach_customer");
        permisssionsAvailable.add("domestic_help_gate_pass");
        permisssionsAvailable.add("domestic_help_entry");
        permisssionsAvailable.add("domestic_help_upload_document");
        permisssionsAvailable.add("domestic_help_update_document");
        permisssionsAvailable.add("domestic_help_document_view");
        permisssionsAvailable.add("domestic_help_customer_view");
        permisssionsAvailable.add("domestic_help_attendance_view");
        permisssionsAvailable.add("domestic_help_review");
        permisssionsAvailable.add("domestic_help_history");

        permisssionsAvailable.add("document_type_view");
        permisssionsAvailable.add("document_type_add");
        permisssionsAvailable.add("document_type_update");
        permisssionsAvailable.add("billing");
        permisssionsAvailable.add("onboard");
        permisssionsAvailable.add("customer_delete");

        permisssionsAvailable.add("customer_user_password_reset");
        permisssionsAvailable.add("customer_user_force_logout");

        permisssionsAvailable.add("visitor_view");
        permisssionsAvailable.add("visitor_add");
        permisssionsAvailable.add("visitor_update");
        permisssionsAvailable.add("visitor_entry_in");
        permisssionsAvailable.add("visitor_entry_out");
        permisssionsAvailable.add("visitor_type_view");
        permisssionsAvailable.add("visitor_type_add");
        permisssionsAvailable.add("visitor_type_update");
        permisssionsAvailable.add("vistor_add");
        permisssionsAvailable.add("visitor_company_view");
        permisssionsAvailable.add("visitor_company_add");
        permisssionsAvailable.add("visitor_company_update");
        permisssionsAvailable.add("employee_gate_pass");
        // Each permission key maps to its position in the list above
        LinkedHashMap<String, Integer> permisssions = new LinkedHashMap<>();
        for (int i = 0; i < permisssionsAvailable.size(); i++) {
            permisssions.put(permisssionsAvailable.get(i), i);
        }
        // LinkedHashMap keeps insertion order, so iterating the table follows the list order, for
        // example asset_view is 0 and asset_detail is 1.
        application.setPermissionKeys(permisssions);
    }
}
