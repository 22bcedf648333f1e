/*
 * Login screen that checks an email-or-mobile field and a password, optionally requires a terms
 * checkbox, and sends a login request. onCreate and onStart both send the user to StartActivity if
 * the application has not loaded. Results come back through onResponse with a request id. A
 * successful login (id 0) stores the customer and user in TrackApplication and reports the user to
 * the analytics SDK. If the returned locale matches the current one, it opens BaseActivity or a
 * notification dialog; otherwise it opens StartActivity to reload. process() re-runs login or
 * password reset by action code.
 */
package com.cyrobex.track;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.MultiUserDialog;
import com.cyrobex.track.dialog.WebDialog;
import com.cyrobex.track.helper.NotificationDialogHelper;
import com.cyrobex.track.model.User;
import com.cyrobex.track.request.LoginRequest;
import com.cyrobex.track.response.Account;
import com.cyrobex.track.response.AppChannel;
import com.cyrobex.track.response.ChannelType;
import com.cyrobex.track.response.CustomerResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.validators.EmailOrMobileValidator;
import com.cyrobex.track.validators.EmptyValidator;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.cyrobex.track.views.TrackOlapActivity;
import com.mobcox.sdk.MobcoxSDK;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, APICallBack, TrackOlapActivity {
    private FontButton btn_login;
    private AutoValidationEditText email;
    private AutoValidationEditText password;
    TrackApplication trackApp;
    private CheckBox cb_tnc;
    private WebDialog webDialog;
    private MultiUserDialog multiUserDialog;
    private NotificationDialogHelper notificationDialogHelper;
    private TextView txt_forget_password;
    private LoginActivity instance = null;
    private ImageView login_logo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        trackApp = (TrackApplication) getApplication();
        // The layout is inflated before the loaded check, so the activity has a content view even
        // when it redirects.
        setContentView(R.layout.activity_login);
        if (trackApp.loaded()) {
            Utils.setTaskBarColored(this);
            setupViews();
        } else {
            startActivity(new Intent(this, StartActivity.class));
            finish();
        }
    }

    /**
     * onStart runs again each time the activity returns to the foreground, so the redirect also
     * applies if the application stops being loaded while this screen is in the background.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!trackApp.loaded()) {
            startActivity(new Intent(this, StartActivity.class));
            finish();
        }
    }

    private void setupViews() {
        login_logo = (ImageView) findViewById(R.id.login_logo);
        // The logo URL is the cache key. A cached bitmap is used when one exists; otherwise
        // Picasso loads the image from the URL.
        if (trackApp.localePreferences.containsBitmap(trackApp.getConfig().getUi().getImages().getLogo())) {
            Log.e("loading from cache", "cache");
            login_logo.setImageBitmap(trackApp.localePreferences.getBitmap(trackApp.getConfig().getUi().getImages().getLogo()));
        } else {
            Picasso.with(this).load(trackApp.getConfig().getUi().getImages().getLogo()).into(login_logo);
        }
        txt_forget_password = (TextView) findViewById(R.id.txt_forget_password);
        txt_forget_password.setOnClickListener(this);
        txt_forget_password.setTextColor(TrackApplication.primary);
        email = (AutoValidationEditText) findViewById(R.id.email);
        email.setCustomValidator(new EmailOrMobileValidator());
        password = (AutoValidationEditText) findViewById(R.id.password);
        password.setCustomValidator(new EmptyValidator());
        email.getBackground().setColorFilter(getResources().getColor(R.color.trackolap_colorPrimary), PorterDuff.Mode.SRC_ATOP);

        password.getBackground().setColorFilter(getResources().getColor(R.color.trackolap_colorPrimary), PorterDuff.Mode.SRC_ATOP);

        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
                // The GO key submits with isTermCond false, so an unticked terms box just skips
                // the request without a toast. Returning false leaves the default editor-action
                // handling in place.
                if(action==EditorInfo.IME_ACTION_GO){
                    hideKeyboard(password);
                    login(false);
                }
                return false;
            }
        });
        final ImageView iv_pass_show_text = (ImageView) findViewById(R.id.iv_pass_show);

        btn_login = (FontButton) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);

        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Removes every space. For "ab c", setText("abc") triggers this watcher again; the
                // second pass finds no change and stops, and the cursor is placed at the end.
                String input = editable.toString().replaceAll(" ", "");
                if (!editable.toString().equals(input)) {
                    email.setText(input);
                    email.setSelection(input.length());
                }
            }
        });

        // Changing the input type can change the field's typeface, so the original is kept here
        // and restored after each switch.
        final Typeface passTypeface = password.getTypeface();
        iv_pass_show_text.setColorFilter(Color.parseColor("#086da8"));
        iv_pass_show_text.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchEditPass(event, password, passTypeface);
            }
        });

        RelativeLayout rl_term_condition = (RelativeLayout) findViewById(R.id.rl_t_n_c);
        cb_tnc = (CheckBox) findViewById(R.id.cb_tnc);
        // The row is visible only when a terms URL is set; login() applies the same rule to decide
        // whether the box is required.
        if (Utils.isNotEmpty(trackApp.getConfig().getTermConditionUrl())) {
            rl_term_condition.setVisibility(View.VISIBLE);
        } else {
            rl_term_condition.setVisibility(View.GONE);
        }
        FontTextView tv_to_agree= (FontTextView) findViewById(R.id.tv_to_agree);
        // The trailing space separates the two parts, and the span covers only the terms text. For
        // example, with an 11-character agree string and a 3-character terms string, the clickable
        // range is [11, 14).
        String agree= Utils.getLocaleValue(instance, getResources().getString(R.string.i_agree_to))+" ";
        String term_con = Utils.getLocaleValue(instance, getResources().getString(R.string.term_con));
        Spannable tc = new SpannableString(agree + term_con);
        tc.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                hideKeyboard(password);
                showTermNCondDialog();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.trackolap_colorPrimary));
            }
        }, agree.length(), agree.length()+term_con.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_to_agree.setText(tc);
        // LinkMovementMethod lets the ClickableSpan receive taps. A transparent highlight stops
        // the tapped text from getting a coloured background.
        tv_to_agree.setMovementMethod(LinkMovementMethod.getInstance());
        tv_to_agree.setHighlightColor(Color.TRANSPARENT);
    }

    // Shows the password in plain text while the eye icon is held down
    private boolean onTouchEditPass(MotionEvent event, EditText editPass, Typeface passTypeface) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                editPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                editPass.setTypeface(passTypeface);
                // Changing the input type can move the cursor, so it is put back at the end each
                // time.
                editPass.setSelection(editPass.getText().length());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                editPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                editPass.setTypeface(passTypeface);
                editPass.setSelection(editPass.getText().length());
                return true;
        }
        // Other touch actions, such as MOVE, are not consumed.
        return false;
    }


    /**
     * Any open terms dialog is closed first, so only one is on screen at a time.
     */
    public void showTermNCondDialog(){
        if (webDialog != null) {
            webDialog.dismiss();
            webDialog = null;
        }
        webDialog = new WebDialog(this, trackApp.getConfig().getTermConditionUrl(), Utils.getLocaleValue(instance, getResources().getString(R.string.term_con)));
        webDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login: {
                hideKeyboard(password);
                // The button passes true, so a missing consent produces a toast; the GO key path
                // passes false.
                login(true);
                break;
            }
            case R.id.txt_forget_password: {
                hideKeyboard(password);
                forgetPassword();
                break;
            }
        }
    }

    protected void hideKeyboard(EditText editText) {
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS keeps the keyboard open if the user opened it explicitly.
            imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private boolean isValidMobile(String target) {
        // Patterns.PHONE is a loose match that accepts digits, spaces, dashes, parentheses and a
        // leading plus.
        return Patterns.PHONE.matcher(target).matches();
    }


    /**
     * Checks run in order: email, password, terms. The first failure shows a toast and focuses
     * that field. The box is required only when the terms row shows (a non-empty terms URL).
     */
    private void login(boolean isTermCond) {
        if (this.email.hasValidInput()) {
            if (this.password.hasValidInput()) {
                if (Utils.isNotEmpty(trackApp.getConfig().getTermConditionUrl())) {
                    if (cb_tnc.isChecked()) {
                        // Type 0 sends the checkbox state with the request; type 1 leaves the
                        // terms field unset because no terms apply.
                        saveData(0);
                    } else if (isTermCond) {
                        GenericToast.getInstance(instance).show(Utils.getLocaleValue(this, getResources().getString(R.string.please_select_terms_and_cond)), Toast.LENGTH_LONG);
                    }
                } else {
                    saveData(1);
                }
            } else {
                GenericToast.getInstance(instance).show(Utils.getLocaleValue(this, getResources().getString(R.string.pass_can)), Toast.LENGTH_LONG);
                this.password.requestFocus();
            }
        } else {
            GenericToast.getInstance(instance).show(Utils.getLocaleValue(this, getResources().getString(R.string.valid_email_or_mobile)), Toast.LENGTH_LONG);
            this.email.requestFocus();
        }
    }

    private void saveData(int tncType) {
        // The progress dialog is hidden in onResponse.
        Utils.showProgress(Utils.getLocaleValue(this, getResources().getString(R.string.logging_in)), false, this);
        LoginRequest loginRequest = new LoginRequest();
        // The username is the field text, with spaces already removed by the watcher.
        loginRequest.setUsername(email.getText().toString());
        loginRequest.setPassword(this.password.getText().toString());
        if (tncType == 0) {
            loginRequest.setTermCondition(cb_tnc.isChecked());
        }
        TrackAPIManager.getInstance().login(this, loginRequest, null);
    }

    private void forgetPassword() {
        // Either the field's own validator passes, or the text is non-empty and matches the phone
        // pattern. The request uses the "forget_password" URL and request id 1.
        if (email.hasValidInput() || (email.getText().length() > 0 && isValidMobile(email.getText().toString()))) {
            Utils.showProgress(Utils.getLocaleValue(this, getResources().getString(R.string.please_wait)), false, this);
            TrackAPIManager.getInstance().forgetPassword(this, email.getText().toString(), trackApp.getConfig().getUrls().get("forget_password"), 1);
        } else {
            GenericToast.getInstance(instance).show(Utils.getLocaleValue(instance, getResources().getString(R.string.valid_email_or_mobile)), Toast.LENGTH_LONG);
            email.requestFocus();
        }
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestId) {

        Utils.hideProgress(this);
        // Utils.handleResponse decides success. Nothing more runs on failure, and the progress
        // dialog has already been hidden.
        boolean res = Utils.handleResponse(this, error, response, instance, requestId);
        if (res) {
            // Only request id 0 is acted on here. A successful password reset (id 1) does nothing
            // further in this method.
            if (requestId == 0) {
                CustomerResponse response2 = (CustomerResponse) response;
                trackApp.getConfig().setCustomer(response2);
                // The User is built from the response first, because the analytics mapping below
                // reads its id and email through getCurrentUser().
                trackApp.setUser(new User(response2));
                Map<String, String> map = new HashMap<>();
                map.put("id", trackApp.getCurrentUser().getId());
                map.put("email", trackApp.getCurrentUser().getEmail());
                MobcoxSDK.getInstance(this).mapUser(map);
                trackApp.saveClusterViewB(response2.getAppSettings().isCluster());
                // When the server locale differs from the current one, settings are saved and
                // StartActivity opens so the app reloads in that locale. A notification dialog can
                // only appear on the matching-locale path.
                if (response2.getAppSettings().getLocale().equals(TrackApplication.getLocale())) {
                    trackApp.setSettings(response2.getAppSettings());
                    if (response2.getNotification() != null) {
                        showNotificationDialog(response2, null);
                    } else {
                        startActivity(new Intent(this, BaseActivity.class));
                        finish();
                    }
                } else {
                    trackApp.setSettings(response2.getAppSettings());
                    startActivity(new Intent(this, StartActivity.class));
                    finish();
                }
            }
        }
    }

    @Override
    public Context getContext() {
        return instance;
    }

    @Override
    public boolean loaded() {
        return trackApp.loaded();
    }

    @Override
    public Object getEntity(int entity) {
        return null;
    }

    @Override
    public void handleMemory() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onLogOut(int action) {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    /**
     * Keeps channels that have a non-null type. For a parent, sub-channels without a type are
     * dropped, and a parent with none left is still kept. Non-parent channels get an empty
     * sub-channel list. For example, a parent with sub-channel types [null, X] keeps only X. The
     * result is sorted by AppChannel's natural order and stored in the config.
     */
    public void updateCustomerData(CustomerResponse customerResponse) {
        List<AppChannel> channels = new ArrayList<>();
        for (AppChannel channel : customerResponse.getChannels()) {
            boolean toAdd = false;
            if (channel.getChannelType() != null) {
                toAdd = true;
            }
            List<AppChannel> subChannels = new ArrayList<>();
            if (channel.getChannelType() == ChannelType.parent && toAdd) {
                for (AppChannel item : channel.getSubChannels()) {
                    if (item.getChannelType() != null) {
                        subChannels.add(item);
                    }
                }
                if (!(subChannels.isEmpty())) {
                    toAdd = true;
                }
            }
            if (toAdd) {
                channel.setSubChannel(subChannels);
                channels.add(channel);
            }
        }
        Collections.sort(channels);
        customerResponse.setChannels(channels);
        trackApp.getConfig().setCustomer(customerResponse);
        // A current user must exist here. If several accounts share the user's customer id, the
        // last one in the list is the one kept.
        for (Account account : customerResponse.getAccounts()) {
            if (trackApp.getCurrentUser().getCustomerId().equals(account.getCustomerId())) {
                trackApp.getCurrentUser().setAccount(account);
            }
        }
        // An open multi-user dialog is closed once the data has been updated.
        if (multiUserDialog != null && multiUserDialog.isShowing()) {
            multiUserDialog.dismiss();
            multiUserDialog = null;
        }
    }

    public void showNotificationDialog(CustomerResponse customerResponse, String img_path) {
        // Any previous notification dialog is closed before a new one is created.
        if (notificationDialogHelper != null) {
            notificationDialogHelper.dismiss();
            notificationDialogHelper = null;
        }
        notificationDialogHelper = new NotificationDialogHelper(instance, customerResponse, null, img_path);
        notificationDialogHelper.show();
    }

    public void showMutliUserDialog() {
        if (multiUserDialog != null) {
            multiUserDialog.dismiss();
            multiUserDialog = null;
        }
        // The multi-user selection flag is set before the dialog is created.
        trackApp.setSelectMultiUser(true);
        multiUserDialog = new MultiUserDialog(this, null, null);
        multiUserDialog.show();
    }

    @Override
    public void logout() {

    }

    @Override
    public void process(int callFrom) {
        // Action 0 repeats login with terms enforcement and action 1 repeats the password reset;
        // any other code is ignored.
        switch (callFrom) {
            case 0: {
                login(true);
                break;
            }
            case 1: {
                forgetPassword();
                break;
            }
        }
    }


}
