/*
 * Runs the settings screen. It shows or hides setting rows based on the current user's account
 * features, the app's push settings and the customer config, and opens dialogs for language,
 * default asset view, password and profile. Each dialog's update button fills a request object and
 * calls process with a request code that picks the API call. The result comes back to onResponse
 * with the same code, which updates the cached user and settings and closes the dialog. Dialogs
 * are kept in fields and reused, and their content is rebuilt each time they open.
 */
package com.cyrobex.track.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyrobex.track.R;
import com.cyrobex.track.StartActivity;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.ApiURL;
import com.cyrobex.track.model.Settings;
import com.cyrobex.track.model.UpdatePassword;
import com.cyrobex.track.request.ProfileRequest;
import com.cyrobex.track.response.Account;
import com.cyrobex.track.response.AppLocale;
import com.cyrobex.track.response.CustomerResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.validators.PasswordValidator;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements APICallBack so that TrackAPIManager reports results to onResponse, with the request
 * code that process passed in.
 */
public class SettingsFragment extends GenericFragment implements APICallBack {

    /**
     * Set to this in init and passed to Utils.handleResponse as the callback owner.
     */
    private SettingsFragment instance;

    private RelativeLayout rl_default_as_view;
    private FontEditTextView et_first_name, et_last_name;
    private FontTextView tv_push_emp, tv_push_fleet;
    /**
     * Each dialog is created once and then reused. It is set back to null after a successful
     * response so the next open builds a fresh Dialog.
     */
    private Dialog dialogPwd, dialogUser, languageDialog, dialogTones, defaultAssetViewD;
    /**
     * Holds the pending choices from the language and default-view dialogs. Their radio listeners
     * write to it, and the update buttons read from it.
     */
    private Settings settingsRequest;

    private View rl_reset_pass, rl_push_emp, rl_push_fleet, rl_stops;
    private UpdatePassword updatePassword;
    ProfileRequest profileRequest = null;
    /**
     * Request body for the update_settings call (request code 0). The language path clears it and
     * puts only "locale". The default-view path puts only "cluster".
     */
    private Map<String, Object> settingRequestMap = new HashMap<>();
    /**
     * Tells onResponse which settings dialog sent request code 0, so it knows whether to restart
     * for a new locale or to save the cluster flag.
     */
    private String responseType = null;

    /**
     * Source of radio button ids. It starts at 1 and is reset to 1 by buildViews, so ids restart
     * whenever the views are rebuilt.
     */
    private final static AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Lock-free loop that returns the current counter and advances it with compareAndSet, retrying
     * if another thread changed it in between. Values stay in 1..0x00FFFFFF. For example, with the
     * counter at 0x00FFFFFF the call returns 0x00FFFFFF and stores 1. Ids only need to be unique
     * inside one RadioGroup, because the listeners look them up with group.findViewById.
     */
    public static int generateViewId() {
        while (true) {
            final int result = sNextGeneratedId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container,
                     Bundle savedInstanceState) {
        instance = this;
        // Only inflates the layout. The row views are looked up later in buildViews.
        rootView = inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void refreshFragment() {
        // Uses the row fields assigned in buildViews, so it must run after buildViews. The
        // default-asset-view row is shown only when the account exists, has features, and has the
        // cluster feature enabled.
        if (application.getCurrentUser().getAccount() != null && application.getCurrentUser().getAccount().getFeatures() != null && application.getCurrentUser().getAccount().getFeatures().isCluster()) {
            rl_default_as_view.setVisibility(View.VISIBLE);
        } else {
            rl_default_as_view.setVisibility(View.GONE);
        }

        if (application.getEmployeePush() == null) {
            rl_push_emp.setVisibility(View.GONE);
        } else {
            rl_push_emp.setVisibility(View.VISIBLE);

        }

        if (application.getFleetPush() == null) {
            rl_push_fleet.setVisibility(View.GONE);
        } else {
            rl_push_fleet.setVisibility(View.VISIBLE);
        }

        // The password row is hidden only when getChgPassBlock is exactly false. A null or true
        // value shows it.
        if ((application.getConfig().getCustomer().getChgPassBlock() == null) || (application.getConfig().getCustomer().getChgPassBlock() != null && application.getConfig().getCustomer().getChgPassBlock())) {
            rl_reset_pass.setVisibility(View.VISIBLE);
        } else {
            rl_reset_pass.setVisibility(View.GONE);
        }

        // The stoppage row needs getStoppages to be non-null and true. A null value hides it.
        if (application.getConfig().getCustomer().getStoppages() != null && application.getConfig().getCustomer().getStoppages()) {
            rl_stops.setVisibility(View.VISIBLE);
        } else {
            rl_stops.setVisibility(View.GONE);
        }
        if (!application.isSkipTones()) {
            findViewById(R.id.rl_alert_tones).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_alert_tones).setVisibility(View.GONE);
        }
    }

    @Override
    public void buildViews() {
        // Restarts radio id numbering for this view tree.
        sNextGeneratedId.set(1);
        rl_stops = (RelativeLayout) findViewById(R.id.rl_stops);
        tv_push_emp = (FontTextView) findViewById(R.id.tv_push_emp);
        tv_push_fleet = (FontTextView) findViewById(R.id.tv_push_fleet);
        rl_reset_pass = (RelativeLayout) findViewById(R.id.rl_reset_pass);
        RelativeLayout rl_update_user = (RelativeLayout) findViewById(R.id.rl_update_user);
        settingsRequest = new Settings();
        findViewByIdOnClick(R.id.rl_lang_layout);
        findViewByIdOnClick(R.id.rl_reset_pass);
        findViewByIdOnClick(R.id.rl_update_user);
        findViewByIdOnClick(R.id.rl_stops);
        // The push rows are kept in fields because refreshFragment toggles their visibility. Their
        // labels are read again in onClick.
        rl_push_emp = findViewByIdOnClick(R.id.rl_push_emp);
        rl_push_fleet = findViewByIdOnClick(R.id.rl_push_fleet);
        findViewByIdOnClick(R.id.rl_alert_tones);
        rl_default_as_view = (RelativeLayout) findViewById(R.id.rl_default_as_view);
        rl_default_as_view.setOnClickListener(this);
        // Whether the profile row is visible depends on the settings_profile_update permission
        // string.
        rl_update_user.setVisibility(Utils.getPermissionVisibility(activity, getResources().getString(R.string.settings_profile_update)));
    }

    @Override
    public void onClick(View v) {
        // Calls super first, then sends the click to the dialog or activity action that matches
        // the row id.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_lang_layout:
                languageDialog();
                break;
            case R.id.rl_default_as_view:
                defaultAssetViewDialog();
                break;
            case R.id.rl_reset_pass:
                createDialogPwd();
                break;
            case R.id.rl_update_user:
                createDialogProfile();
                break;
            case R.id.rl_push_emp:
                // Passes the row's current label text plus index 0 for the employee push setting
                // and 1 for the fleet push setting.
                activity.showSettingPushDialog(tv_push_emp.getText().toString(), 0);
                break;
            case R.id.rl_push_fleet:
                activity.showSettingPushDialog(tv_push_fleet.getText().toString(), 1);
                break;
            case R.id.rl_stops:
                activity.showStoppageDialog();
                break;
            case R.id.rl_alert_tones:
                activity.showRingtoneSettingDialog();
                break;
        }
    }

    /**
     * Builds the language picker, with one radio button per locale in the customer config. A
     * second tap while the dialog is showing is ignored.
     */
    private void languageDialog() {
        if (languageDialog != null && languageDialog.isShowing()) {
            return;
        }
        if (languageDialog == null) {
            languageDialog = new Dialog(activity);
            languageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        }
        // setContentView runs on every open, so the radio group and button listeners below are
        // created fresh each time.
        languageDialog.setContentView(R.layout.dialog_language);
        languageDialog.show();

        View view = languageDialog.findViewById(R.id.rl_root);
        view.setBackgroundColor(TrackApplication.background);


        FontBoldTextView tv_title = (FontBoldTextView) languageDialog.findViewById(R.id.tv_title);
        tv_title.setText(Utils.getLocaleValue(activity, getResources().getString(R.string.lang)));
        RelativeLayout rl_lang_Selector = (RelativeLayout) languageDialog.findViewById(R.id.rl_lang_selector);

        // Clears any radio group left from an earlier open before a new one is added.
        rl_lang_Selector.removeAllViews();
        RadioGroup lsRG = new RadioGroup(activity);
        lsRG.setPadding(21, 0, 0, 0);
        for (AppLocale appLocale : application.getConfig().getCustomer().getAppLocales()) {
            RadioButton rb = new RadioButton(activity);
            rb.setText(appLocale.getTitle());
            rb.setId(generateViewId());

            rb.setButtonDrawable(R.drawable.radio_btn_selector);
            rb.setTextColor(getResources().getColor(R.color.black));
            rb.setTag(appLocale.getKey());
            // The current locale is checked before the listener is attached, so the listener does
            // not fire for it. That is why settingsRequest is seeded here by hand. If no locale
            // matches, settingsRequest keeps its previous locale.
            if (appLocale.getKey().equalsIgnoreCase(TrackApplication.getLocale())) {
                rb.setChecked(true);
                settingsRequest.setLocale(appLocale.getKey());
            }
            rb.setPadding(activity.DP_10, activity.DP_5, activity.DP_10, activity.DP_5);
            lsRG.addView(rb);

        }
        lsRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                // Each button's tag holds the locale key, so the checked button's tag becomes the
                // pending locale.
                settingsRequest.setLocale(radioButton.getTag().toString());
            }
        });

        rl_lang_Selector.addView(lsRG, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        languageDialog.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends only the locale key. responseType lets onResponse tell this request apart
                // from the cluster update, which uses the same code 0.
                settingRequestMap.clear();
                settingRequestMap.put("locale", settingsRequest.getLocale());
                responseType = "locale";
                process(0);

            }
        });
        languageDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                languageDialog.dismiss();

            }
        });

    }

    /**
     * Builds a two-choice picker for the default asset view, reusing the language dialog layout.
     * Unlike languageDialog, it clears settingRequestMap before checking whether the dialog is
     * already showing.
     */
    private void defaultAssetViewDialog() {
        settingRequestMap.clear();
        if (defaultAssetViewD != null && defaultAssetViewD.isShowing()) {
            return;
        }

        if (defaultAssetViewD == null) {
            defaultAssetViewD = new Dialog(activity);
            defaultAssetViewD.requestWindowFeature(Window.FEATURE_NO_TITLE);

        }
        defaultAssetViewD.setContentView(R.layout.dialog_language);
        defaultAssetViewD.show();

        View view = defaultAssetViewD.findViewById(R.id.rl_root);
        view.setBackgroundColor(TrackApplication.background);


        FontBoldTextView tv_title = (FontBoldTextView) defaultAssetViewD.findViewById(R.id.tv_title);
        tv_title.setText(Utils.getLocaleValue(activity, getResources().getString(R.string.def_asset_view)));
        RelativeLayout rl_lang_Selector = (RelativeLayout) defaultAssetViewD.findViewById(R.id.rl_lang_selector);

        rl_lang_Selector.removeAllViews();
        RadioGroup lsRG = new RadioGroup(activity);
        lsRG.setPadding(21, 0, 0, 0);
        // The map and the selection are seeded with the current cluster flag. The update button
        // overwrites the map with the selection.
        settingRequestMap.put("cluster", application.isClusterView());
        settingsRequest.setCluster(application.isClusterView());
        // LinkedHashMap keeps insertion order, so the list view choice (false) is always listed
        // before the map view choice (true).
        Map<String, Object> clusters = new LinkedHashMap<>();

        clusters.put(Utils.getLocaleValue(activity, getResources().getString(R.string.list_view)), false);
        clusters.put(Utils.getLocaleValue(activity, getResources().getString(R.string.map_view)), true);

        for (Map.Entry<String, Object> entry : clusters.entrySet()) {

            RadioButton rb = new RadioButton(activity);
            rb.setText(entry.getKey());
            rb.setId(generateViewId());

            rb.setButtonDrawable(R.drawable.radio_btn_selector);
            rb.setTextColor(getResources().getColor(R.color.black));
            // The Boolean value is stored as the tag and cast back in the listener to become the
            // pending cluster flag.
            rb.setTag(entry.getValue());
            rb.setPadding(activity.DP_10, activity.DP_5, activity.DP_10, activity.DP_5);
            // Checks the button whose value equals the current cluster setting. For example, if
            // isClusterView is true, only the map view button is checked.
            if (((Boolean) entry.getValue()) && application.isClusterView()) {
                rb.setChecked(true);
            } else if (!((Boolean) entry.getValue()) && !application.isClusterView()) {
                rb.setChecked(true);
            }
            lsRG.addView(rb);

        }

        lsRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                settingsRequest.setCluster((Boolean) radioButton.getTag());
            }
        });

        rl_lang_Selector.addView(lsRG, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        defaultAssetViewD.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingRequestMap.put("cluster", settingsRequest.isCluster());
                responseType = "cluster";
                process(0);

            }
        });
        defaultAssetViewD.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultAssetViewD.dismiss();

            }
        });

    }

    /**
     * Builds the change-password dialog. It has three fields checked by PasswordValidator and an
     * eye icon for each field that shows the text while held.
     */
    private void createDialogPwd() {

        if (dialogPwd != null && dialogPwd.isShowing()) {
            return;
        }

        if (dialogPwd == null) {
            dialogPwd = new Dialog(activity);
            dialogPwd.requestWindowFeature(Window.FEATURE_NO_TITLE);

        }
        dialogPwd.setContentView(R.layout.dialog_update_pass);
        dialogPwd.show();

        RelativeLayout rl_pwd_main = (RelativeLayout) dialogPwd.findViewById(R.id.rl_pwd_main);
        rl_pwd_main.setBackgroundColor(TrackApplication.background);

        final AutoValidationEditText et_old_pwd = (AutoValidationEditText) dialogPwd.findViewById(R.id.et_old_pass);
        // The old field's typeface is captured once and reapplied to all three fields when their
        // input type changes, so the font stays the same in masked and plain modes.
        final Typeface pwd_et_old_type = et_old_pwd.getTypeface();
        et_old_pwd.setCustomValidator(new PasswordValidator());
        final AutoValidationEditText et_new_pwd = (AutoValidationEditText) dialogPwd.findViewById(R.id.et_new_pass);
        et_new_pwd.setCustomValidator(new PasswordValidator());
        final AutoValidationEditText et_repeat_pwd = (AutoValidationEditText) dialogPwd.findViewById(R.id.et_repeat_pass);
        et_repeat_pwd.setCustomValidator(new PasswordValidator());


        dialogPwd.findViewById(R.id.iv_old_pass).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchEditPass(event, et_old_pwd, pwd_et_old_type);
            }
        });
        dialogPwd.findViewById(R.id.iv_new_pass).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchEditPass(event, et_new_pwd, pwd_et_old_type);
            }
        });
        dialogPwd.findViewById(R.id.iv_repeat_pass).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchEditPass(event, et_repeat_pwd, pwd_et_old_type);
            }
        });
        dialogPwd.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate decides whether to show a message or call savePassword.
                validate(et_old_pwd, et_new_pwd, et_repeat_pwd);

            }
        });
        dialogPwd.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPwd.dismiss();

            }
        });
    }

    /**
     * Builds the profile dialog from the cached user. The email is shown but cannot be edited. The
     * name fields are stored in fields because saveProfile reads them.
     */
    private void createDialogProfile() {

        if (dialogUser != null && dialogUser.isShowing()) {
            return;
        }

        if (dialogUser == null) {
            dialogUser = new Dialog(activity);
            dialogUser.requestWindowFeature(Window.FEATURE_NO_TITLE);

        }
        dialogUser.setContentView(R.layout.dialog_update_user);
        dialogUser.show();


        RelativeLayout rl_profile_main = (RelativeLayout) dialogUser.findViewById(R.id.rl_profile_main);
        rl_profile_main.setBackgroundColor(TrackApplication.background);
        et_first_name = (FontEditTextView) dialogUser.findViewById(R.id.et_first_name);
        et_last_name = (FontEditTextView) dialogUser.findViewById(R.id.et_last_name);
        FontEditTextView et_mail = (FontEditTextView) dialogUser.findViewById(R.id.et_mail);
        et_mail.setEnabled(false);
        et_first_name.setText(application.getCurrentUser().getFirstName());
        et_last_name.setText(application.getCurrentUser().getLastName());
        et_mail.setText(application.getCurrentUser().getEmail());
        // Puts the cursor at the end of the prefilled names.
        et_first_name.setSelection(et_first_name.getText().length());
        et_last_name.setSelection(et_last_name.getText().length());

        dialogUser.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUser.dismiss();

            }
        });
        dialogUser.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name shows the user_empty toast. If both names match the cached user,
                // the click does nothing and the dialog stays open.
                if (et_first_name.getText().toString().isEmpty() || et_last_name.getText().toString().isEmpty()) {
                    GenericToast.getInstance(activity).show(Utils.getLocaleValue(activity, getResources().getString(R.string.user_empty)), Toast.LENGTH_SHORT);
                } else {
                    if ((!et_first_name.getText().toString().equals(application.getCurrentUser().getFirstName())) || (!et_last_name.getText().toString().equals(application.getCurrentUser().getLastName()))) {
                        saveProfile();
                    }
                }
            }
        });
    }

    /**
     * Builds ProfileRequest from the edited names and sends request code 2. Progress is shown here
     * because process only shows it for code 0. onResponse hides it.
     */
    private void saveProfile() {
        profileRequest = new ProfileRequest();
        profileRequest.setFirstName(et_first_name.getText().toString());
        profileRequest.setLastName(et_last_name.getText().toString());
        process(2);

        Utils.showProgress(Utils.getLocaleValue(activity, getResources().getString(R.string.loading)), false, activity);
    }


    /**
     * Press-and-hold reveal. ACTION_DOWN switches to visible-password input, and ACTION_UP or
     * ACTION_CANCEL switches back to masked. The cursor is moved to the end after each change.
     * Returning true for DOWN is needed to receive the later UP or CANCEL. Other actions return
     * false.
     */
    private boolean onTouchEditPass(MotionEvent event, EditText et_pass, Typeface type) {
        int action = event.getActionMasked();

        switch (action) {

            case MotionEvent.ACTION_DOWN:
                et_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                et_pass.setTypeface(type);
                et_pass.setSelection(et_pass.getText().length());
                return true;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                et_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                et_pass.setTypeface(type);
                et_pass.setSelection(et_pass.getText().length());
                return true;

        }
        return false;
    }

    /**
     * Copies all three fields into updatePassword before process(1) reads it, then shows progress.
     */
    private void savePassword(AutoValidationEditText et_old_pwd, AutoValidationEditText et_new_pwd, AutoValidationEditText et_repeat_pwd) {

        updatePassword = new UpdatePassword();
        updatePassword.setOldPassword(et_old_pwd.getText().toString());
        updatePassword.setNewPassword(et_new_pwd.getText().toString());
        updatePassword.setConfirmPassword(et_repeat_pwd.getText().toString());
        process(1);

        Utils.showProgress(Utils.getLocaleValue(activity, getResources().getString(R.string.loading)), false, activity);
    }


    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {

        // Progress is hidden for every result. Only responses that Utils.handleResponse accepts
        // (returns true for) reach the switch.
        Utils.hideProgress(activity);
        if (Utils.handleResponse(instance, error, response, activity, requestCode)) {
            switch (requestCode) {

                case 1:
                    // A successful password change closes the dialog and drops it so the next open
                    // starts empty.
                    if (dialogPwd != null && dialogPwd.isShowing()) {
                        dialogPwd.dismiss();
                        dialogPwd = null;
                    }
                    break;
                // Settings (0) and profile (2) both return a CustomerResponse, so they share one
                // update path.
                case 0:
                case 2:
                    if (response != null) {
                        CustomerResponse customer = (CustomerResponse) response;
                        application.getCurrentUser().setFirstName(customer.getFirstName());
                        application.getCurrentUser().setLastName(customer.getLastName());
                        // Replaces the cached account with the returned account whose customer id
                        // matches the current user. If several match, the last one wins.
                        for (Account account : customer.getAccounts()) {
                            if (application.getCurrentUser().getCustomerId().equals(account.getCustomerId())) {
                                application.getCurrentUser().setAccount(account);
                            }
                        }
                        // Compared before the new settings are applied, using the locale chosen in
                        // the dialog.
                        boolean isLangChanged = !TrackApplication.getLocale().equalsIgnoreCase(settingsRequest.getLocale());
                        application.setSettings(customer.getAppSettings());
                        // A changed locale relaunches StartActivity and finishes this activity, so
                        // the screens are rebuilt in the new language.
                        if (responseType != null && responseType.equals("locale") && isLangChanged) {
                            startActivity(new Intent(activity, StartActivity.class));
                            activity.finish();
                        }
                        if (responseType != null && responseType.equals("cluster")) {
                            // Only the cluster dialog saves the returned cluster flag locally.
                            application.saveClusterViewB(customer.getAppSettings().isCluster());
                        }
                        if (dialogUser != null && dialogUser.isShowing()) {
                            dialogUser.dismiss();
                            dialogUser = null;
                        }
                        if (dialogTones != null && dialogTones.isShowing()) {
                            dialogTones.dismiss();
                            dialogTones = null;
                        }
                        if (languageDialog != null && languageDialog.isShowing()) {
                            languageDialog.dismiss();
                            languageDialog = null;
                        }
                        if (defaultAssetViewD != null && defaultAssetViewD.isShowing()) {
                            defaultAssetViewD.dismiss();
                            defaultAssetViewD = null;
                        }
                        // Refreshes the menu so it shows the updated user names.
                        activity.refreshMenuUser();
                    }
                    break;
            }
        }

    }


    @Override
    public Object getEntity(int requestCode) {

        // Returns null for every request code.
        return null;
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }


    /**
     * Checks the password fields in order. First the old field must pass its validator (otherwise
     * valid_pass). Then, if any field is empty, a message is chosen from the set of empty fields.
     * If all are filled, both new fields must pass their validators (otherwise more_ch) and must
     * be equal (otherwise not_match) before savePassword runs.
     */
    public void validate(AutoValidationEditText et_old_pass,
                         AutoValidationEditText et_new_pass,
                         AutoValidationEditText et_re_pass) {
        if (et_old_pass.hasValidInput()) {
            if ((et_old_pass.getText() == null || et_old_pass.getText().toString().isEmpty()) || (et_new_pass.getText() == null || et_new_pass.getText().toString().isEmpty()) || (et_re_pass.getText() == null || et_re_pass.getText().toString().isEmpty())) {
                // Only the repeat field is empty: shows rp_empty if the new password is valid,
                // otherwise more_ch. For example, old "x", new "y", repeat "" gives one of these
                // two.
                if (et_re_pass.getText().toString().isEmpty() && (!et_old_pass.getText().toString().isEmpty()) && (!et_new_pass.getText().toString().isEmpty())) {
                    if (et_new_pass.hasValidInput()) {
                        GenericToast.getInstance(activity).show(Utils.getLocaleValue(activity, getResources().getString(R.string.rp_empty)), Toast.LENGTH_SHORT);
                    } else {
                        GenericToast.getInstance(getActivity()).show(Utils.getLocaleValue(activity, getResources().getString(R.string.more_ch)), Toast.LENGTH_SHORT);
                    }
                } else if ((!et_re_pass.getText().toString().isEmpty()) && (!et_old_pass.getText().toString().isEmpty()) && et_new_pass.getText().toString().isEmpty()) {
                    GenericToast.getInstance(activity).show(Utils.getLocaleValue(activity, getResources().getString(R.string.new_empty)), Toast.LENGTH_SHORT);
                } else if ((!et_re_pass.getText().toString().isEmpty()) && et_old_pass.getText().toString().isEmpty() && (!et_new_pass.getText().toString().isEmpty())) {
                    GenericToast.getInstance(activity).show(Utils.getLocaleValue(activity, getResources().getString(R.string.old_empty)), Toast.LENGTH_SHORT);
                } else if ((et_re_pass.getText().toString().isEmpty()) && (!et_old_pass.getText().toString().isEmpty()) && et_new_pass.getText().toString().isEmpty()) {
                    GenericToast.getInstance(activity).show(Utils.getLocaleValue(activity, getResources().getString(R.string.nc_empty)), Toast.LENGTH_SHORT);
                } else {
                    GenericToast.getInstance(activity).show(Utils.getLocaleValue(activity, getResources().getString(R.string.pass_can)), Toast.LENGTH_SHORT);
                }
            } else {
                if (et_new_pass.hasValidInput() && et_re_pass.hasValidInput()) {
                    if (et_new_pass.getText().toString().equals(et_re_pass.getText().toString())) {
                        savePassword(et_old_pass, et_new_pass, et_re_pass);
                    } else {
                        GenericToast.getInstance(activity).show(Utils.getLocaleValue(activity, getResources().getString(R.string.not_match)), Toast.LENGTH_SHORT);
                    }
                } else {
                    GenericToast.getInstance(activity).show(Utils.getLocaleValue(activity, getResources().getString(R.string.more_ch)), Toast.LENGTH_SHORT);
                }
            }

        } else {
            GenericToast.getInstance(activity).show(Utils.getLocaleValue(activity, getResources().getString(R.string.valid_pass)), Toast.LENGTH_SHORT);

        }
    }


    // Request codes: 0 = update settings, 1 = change password, 2 = update profile
    @Override
    public void process(int requestCode) {
        switch (requestCode) {

            case 1:
                TrackAPIManager.getInstance().updatePassword(SettingsFragment.this, updatePassword, (ApiURL) application.getConfig().getUrls().get("update_password"), application.getCurrentUser(), requestCode);
                break;
            case 2:
                TrackAPIManager.getInstance().updateProfile(SettingsFragment.this, profileRequest, (ApiURL) application.getConfig().getUrls().get("update_profile"), application.getCurrentUser(), requestCode);
                break;

            case 0:
                // Only code 0 shows progress here. Callers of codes 1 and 2 show it themselves
                // after calling process.
                Utils.showProgress(Utils.getLocaleValue(activity, getResources().getString(R.string.please_wait)), false, activity);
                TrackAPIManager.getInstance().updateSettings(SettingsFragment.this, settingRequestMap, (ApiURL) application.getConfig().getUrls().get("update_settings"), application.getCurrentUser(), requestCode);
                break;
        }
    }

}
