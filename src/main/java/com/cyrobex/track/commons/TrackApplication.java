/*
 * Application subclass that holds process-wide state: the logged-in user, server config, report
 * config, app settings, permission keys and cluster-view flags, plus static theme colours and
 * timing values that other classes read directly. onCreate sets the default locale and initialises
 * crash reporting, the shared typeface and the call-button flag. setConfig should run before
 * setSettings, because setSettings looks up ringtone indexes in the stored config and finds none
 * while it is null.
 */
package com.cyrobex.track.commons;

import android.app.Application;
import android.graphics.Color;
import android.graphics.Typeface;

import com.cyrobex.track.R;
import com.cyrobex.track.manager.LocalePreferences;
import com.cyrobex.track.model.Ringtone;
import com.cyrobex.track.model.User;
import com.cyrobex.track.response.AppSettings;
import com.cyrobex.track.response.ConfigResponse;
import com.cyrobex.track.response.PushSettings;
import com.cyrobex.track.response.ReportsConfigResponse;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.mobcox.sdk.MobcoxSDK;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class TrackApplication extends Application {
    /**
     * Fixed to the English locale, so output does not change with the device language; this one
     * instance is shared by all callers.
     */
    public static SimpleDateFormat COMMON_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
    private static String locale;
    /**
     * Static, so every instance shares one map through setLocale and getAppLocale.
     */
    private static Map<String, String> localeData = new HashMap<>();
    /**
     * Defaults used until setConfig replaces them with the config's heartbeat and live values.
     */
    public static int heartbeat = 10 * 1000;
    public static int live = 5 * 1000;
    public static String baseColor = "#086da8";
    /**
     * Theme colours as packed ARGB ints, filled by setConfig from config strings or resource
     * fallbacks; they stay zero until then.
     */
    public static int secondary;
    public static int primary;
    public static int buttonBack;
    public static int buttonText;
    public static int background;
    public static int statusBar;

    private boolean skipTones;
    public static String getLocale() {
        return locale;
    }
    public void setLocale(Map<String, String> data) {
        localeData = data;
    }
    public boolean isSkipTones() {
        return skipTones;
    }

    public boolean isSelectMultiUser() {
        return selectMultiUser;
    }

    public void setSelectMultiUser(boolean selectMultiUser) {
        this.selectMultiUser = selectMultiUser;
    }

    public boolean selectMultiUser;

    public ReportsConfigResponse getResponse() {
        return response;
    }

    public void setResponse(ReportsConfigResponse response) {
        this.response = response;
    }

    private ReportsConfigResponse response;
    public User getCurrentUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    private User user;
    private ConfigResponse config;
    private String recordFilePath;
    private boolean showCallButton;
    private int ringToneCount = 9;

    public LinkedHashMap<String, Integer> getPermissionKeys() {
        return permissionKeys;
    }

    public void setPermissionKeys(LinkedHashMap<String, Integer> permissionKeys) {
        this.permissionKeys = permissionKeys;
    }

    /**
     * Insertion-ordered map of permission names to values; it is public and can also be replaced
     * through setPermissionKeys.
     */
    public LinkedHashMap<String,Integer> permissionKeys = new LinkedHashMap<String,Integer>();
    /**
     * Boxed, so they stay null until setSettings copies them from the app settings.
     */
    private Boolean employeePush, fleetPush;

    private Map<String, PushSettings> fleetPushSettings = new HashMap<>();
    private Map<String, PushSettings> empPushSettings = new HashMap<>();
    @Override

    public void onCreate() {

        // The locale is set to en first, so getLocale has a value before any settings arrive;
        // setSettings later replaces it.
        TrackApplication.locale = "en";

        super.onCreate();
        // Must exist before setSettings runs, because setSettings stores the tone indexes in it.
        localePreferences = new LocalePreferences(this);
        Fabric.with(this, new Crashlytics(),new Answers());
        // The font asset is loaded once into the SDK's static typeface field.
        MobcoxSDK.typeface = Typeface.createFromAsset(getAssets(), "fonts/Campton-Book.ttf");
        setShowCallButton(AndroidUtils.showCallButton(getApplicationContext()));
    }

    private void setShowCallButton(boolean showCallButton) {
        this.showCallButton = showCallButton;
    }

    public ConfigResponse getConfig() {
        return config;
    }

    public void setConfig(ConfigResponse config) {
        // Heartbeat and live are copied into the statics. Each colour string is parsed with
        // Color.parseColor, which throws IllegalArgumentException on an unknown format, and a null
        // string falls back to a resource colour. The ui, colors and common objects must be
        // non-null.
        this.config = config;
        heartbeat = config.getHeartbeat();
        live = config.getLive();
        if(config.getUi().getColors().getCommon().getPrimary() != null) {
            primary = Color.parseColor(config.getUi().getColors().getCommon().getPrimary());
        }
        else{
            primary = getResources().getColor(R.color.trackolap_colorPrimary);
        }

        if(config.getUi().getColors().getCommon().getSecondary() != null) {
            secondary = Color.parseColor(config.getUi().getColors().getCommon().getSecondary());
        }
        else{
            secondary = getResources().getColor(R.color.trackolap_colorSecondary);
        }
        if(config.getUi().getColors().getCommon().getButtonbck() != null) {
            buttonBack = Color.parseColor(config.getUi().getColors().getCommon().getButtonbck());
        }
        else{
            buttonBack = getResources().getColor(R.color.trackolap_colorPrimary);
        }
        if(config.getUi().getColors().getCommon().getButtonText() != null) {
            buttonText = Color.parseColor(config.getUi().getColors().getCommon().getButtonText());
        }
        else{
            buttonText = getResources().getColor(R.color.trackolap_colorSecondary);
        }

        if(config.getUi().getColors().getCommon().getBackground() != null) {
            background = Color.parseColor(config.getUi().getColors().getCommon().getBackground());
        }
        else{
            background = getResources().getColor(R.color.dialog_background);
        }
        if(config.getUi().getColors().getCommon().getStatusBar() != null) {
            statusBar = Color.parseColor(config.getUi().getColors().getCommon().getStatusBar());
        }
        else{
            statusBar = getResources().getColor(R.color.background_tab_pressed);
        }

    }

    /**
     * True once a config has been stored.
     */
    public boolean loaded() {
        return config != null;
    }

    /**
     * Copies the locale, push flags, push settings maps, skip-tone flag and global cluster flag
     * from the server settings, and saves the ringtone indexes for push and parking alerts into
     * localePreferences.
     */
    public void setSettings(AppSettings appSettings) {
        TrackApplication.locale = appSettings.getLocale();
        fleetPush = appSettings.getFleetPush();
        employeePush = appSettings.getEmployeePush();
        skipTones = appSettings.isSkipTones();
        empPushSettings = appSettings.getEmpPushSettings();
        fleetPushSettings = appSettings.getFleetPushSettings();
        localePreferences.setPushTones(saveTonePref("pushRingtone"));
        localePreferences.setAlertTones(saveTonePref("parkingRingtone"));
        this.clusterView = appSettings.isCluster();
    }

    /**
     * Returns the value of the first ringtone whose key equals key, skipping null entries. It
     * returns 0 when the config, customer, app settings or list is missing, or when no entry
     * matches. For example, with only pushRingtone=3, push tones get 3 and alert tones get 0.
     */
    private int saveTonePref(String key){
        int listIndex = 0;
        if(key != null && config != null && config.getCustomer() != null && config.getCustomer().getAppSettings() != null && config.getCustomer().getAppSettings().getRingtone() != null &&
                config.getCustomer().getAppSettings().getRingtone().size() > 0){
            for(Ringtone ringtone : config.getCustomer().getAppSettings().getRingtone()) {
                if(ringtone != null) {
                    if (ringtone.getKey().equals(key)) {
                        listIndex = ringtone.getValue();
                        break;
                    }
                }
            }
        }
        return listIndex;
    }
    /**
     * clusterView comes from setSettings; the three per-type flags are set by their setters or by
     * saveClusterViewB.
     */
    private boolean clusterView, vehicleClusterView, assetClusterView, employeeClusterView;


    public LocalePreferences localePreferences;
    public boolean isVehicleClusterView() {
        return vehicleClusterView;
    }

    public void setVehicleClusterView(boolean vehicleClusterView) {
        this.vehicleClusterView = vehicleClusterView;
    }

    public boolean isAssetClusterView() {
        return assetClusterView;
    }

    public void setAssetClusterView(boolean assetClusterView) {
        this.assetClusterView = assetClusterView;
    }

    public boolean isEmployeeClusterView() {
        return employeeClusterView;
    }

    public void setEmployeeClusterView(boolean employeeClusterView) {
        this.employeeClusterView = employeeClusterView;
    }

    public boolean isClusterView() {
        return clusterView;
    }



    public Boolean getFleetPush() {
        return fleetPush;
    }

    public Boolean getEmployeePush() {
        return employeePush;
    }

    public Map<String, PushSettings> getFleetPushSettings() {
        return fleetPushSettings;
    }

    public Map<String, PushSettings> getEmpPushSettings() {
        return empPushSettings;
    }

    /**
     * Returns the static map set by setLocale, which is empty until then.
     */
    public Map<String, String> getAppLocale(){
        return this.localeData;
    }

    /**
     * Sets all three per-type flags to the given value, or to false when the current user has no
     * account or the account's cluster feature is off. Only the parameter is overridden, so
     * clusterView itself keeps what setSettings stored. A current user must be set.
     */
    public void saveClusterViewB(boolean clusterView) {
        if(getCurrentUser().getAccount() == null || !getCurrentUser().getAccount().getFeatures().isCluster())
            clusterView = false;
        vehicleClusterView = assetClusterView = employeeClusterView = clusterView;
    }
}
