/*
 * Shows one expense, fetched by id, in a full-screen dialog: its title, amount, date, form fields,
 * approval status and comment thread, and lets the user approve, reject or comment on it. onCreate
 * binds the views, applies the configured header colors, puts the id under key 0 of requestData
 * and calls process(0). TrackAPIManager then calls onResponse, which keeps the Expense and hands
 * it to refreshData; refreshData renders the status bar, the form fields and then the comments.
 * The approve, reject and comment buttons open sendRequestDialog, which puts an ExpenseRequest
 * under key 1 and calls process(1); a successful reply closes that dialog and fetches the expense
 * again. A sound field may first need runtime permissions, which come back through
 * onPermissionReceived with code 4 and play the field kept in formDetail.
 */
package com.cyrobex.track.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.Constants;
import com.cyrobex.track.model.Expense;
import com.cyrobex.track.model.ExpenseComment;
import com.cyrobex.track.model.FormDetails;
import com.cyrobex.track.request.ExpenseRequest;
import com.cyrobex.track.response.EmpExpenseGetResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontLightTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.androidaudiorecorder.AndroidAudioRecorder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Implements APICallBack so TrackAPIManager can report replies to onResponse, and
 * PermissionReceiver so BaseActivity can forward permission results to onPermissionReceived.
 */
public class ExpenseDetailDialog  extends Dialog implements APICallBack, PermissionReceiver {
    private BaseActivity baseActivity;
    /**
     * Maps a request code to its payload: key 0 holds the expense id String and key 1 holds an
     * ExpenseRequest. process casts the value by code, so a payload of the wrong type under a key
     * fails there with a ClassCastException.
     */
    private Map<Integer, Object> requestData = new HashMap<>();
    private FontBoldTextView tv_title, tv_amount, tv_date, tv_form_header;
    private FontTextView tv_description;
    private LinearLayout ll_reff_status, ll_approve, ll_reject, ll_expense_details;
    private FontTextView tv_status;
    private String expenseId;
    private ScrollView sv_container;
    /**
     * Built on first use and reused while it exists; onResponse sets it to null after a successful
     * update, so the next open builds a new dialog.
     */
    private Dialog sendRequestDialog;
    private FloatingActionButton fab_add;
    /**
     * The accent color chosen in onCreate from the header config. sendRequestDialog parses it to
     * pick white or black button text, so it must be set before that dialog opens.
     */
    private String color = null;
    /**
     * Reused between rating views; ratingDialog refuses to open a second one while it is showing.
     */
    private Dialog dialogRating;
    private RelativeLayout rl_container;
    private ProgressBar pb_loader;
    /**
     * The last Expense fetched in onResponse case 0. sendRequestDialog reads the claimed amount
     * and currency from it.
     */
    private Expense expanseList;
    /**
     * The sound field last tapped. The click handler stores it here because soundRecord takes no
     * arguments and may run later from onPermissionReceived once permissions arrive.
     */
    private FormDetails formDetail;
    /**
     * Bound again each time sendRequestDialog opens, so mTextEditorWatcher always writes to the
     * counter of the dialog that is currently built.
     */
    private FontLightTextView tv_char_count;
    private TrackApplication application;

    /**
     * One shared watcher is added to each new comment field. It shows the live character count;
     * typing "Taxi" sets the counter to "4".
     */
    private final TextWatcher mTextEditorWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            tv_char_count.setText(String.valueOf(s.length()));
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Alias for the dialog, used inside anonymous listeners where this would refer to the
     * listener.
     */
    private ExpenseDetailDialog instance = ExpenseDetailDialog.this;

    /**
     * The context is cast to BaseActivity and its application to TrackApplication, so any other
     * context fails with a ClassCastException. The id is only stored here; loading starts in
     * onCreate.
     */
    public ExpenseDetailDialog(@NonNull Context context, String expenseId) {
        super(context, R.style.full_screen_dialog);
        // Android requires window features to be requested before content is set, which is why
        // this runs in the constructor and not after setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        this.expenseId = expenseId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_detail_expense);
        // The size is set after setContentView so the dialog fills the screen instead of wrapping
        // its content.
        this.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Without an id the dialog dismisses itself and returns before any view lookups or
        // fetches.
        if (expenseId != null) {
            rl_container = (RelativeLayout) findViewById(R.id.rl_container);
            pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
            RelativeLayout rl_header = (RelativeLayout) findViewById(R.id.rl_header);
            ImageView iv_left_arrow = (ImageView) findViewById(R.id.iv_left_arrow);
            FontBoldTextView tv_header_title = (FontBoldTextView) findViewById(R.id.tv_header_title);
            tv_title = (FontBoldTextView) findViewById(R.id.tv_title);
            tv_amount = (FontBoldTextView) findViewById(R.id.tv_amount);
            sv_container = (ScrollView) findViewById(R.id.sv_container);
            tv_description = (FontTextView) findViewById(R.id.tv_description);
            tv_date = (FontBoldTextView) findViewById(R.id.tv_date);
            ll_expense_details = (LinearLayout) findViewById(R.id.ll_expense_details);
            fab_add = (FloatingActionButton) findViewById(R.id.fab_add);
            ll_reff_status = (LinearLayout) findViewById(R.id.ll_reff_status);
            ll_approve = (LinearLayout) findViewById(R.id.ll_approve);
            ll_reject = (LinearLayout) findViewById(R.id.ll_reject);
            tv_status = (FontTextView) findViewById(R.id.tv_status);
            tv_form_header = (FontBoldTextView) findViewById(R.id.tv_form_header);
            // Each button passes an action string that the switch in sendRequestDialog matches;
            // the same string is later sent as the request status.
            findViewById(R.id.ll_approve).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequestDialog("APPROVED");
                }
            });
            findViewById(R.id.ll_reject).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequestDialog("REJECTED");
                }
            });
            // White button background with a tinted icon; the tint is a fixed value and does not
            // follow the configured header colors.
            fab_add.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
            fab_add.setColorFilter(Color.parseColor("#0eb2d0"));
            iv_left_arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    instance.dismiss();
                }
            });
            // The header colors come from the app config as color strings; Color.parseColor throws
            // IllegalArgumentException on a string it cannot parse.
            Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), rl_header);
            iv_left_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_header_title.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getTitle()));
            // isBg decides which header color is the accent: the background color when true, the
            // slider color otherwise. The sound field and sendRequestDialog repeat the same
            // choice.
            if (application.getConfig().getUi().isBg()) {
                color = application.getConfig().getUi().getColors().getHeader().getBg();
                tv_title.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            } else {
                color = application.getConfig().getUi().getColors().getHeader().getSlider();
                tv_title.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            }
            // The fetch is asynchronous: process(0) shows the loader and sends the request, and
            // the result arrives in onResponse case 0.
            requestData.put(0, expenseId);
            process(0);
        } else {
            instance.dismiss();
            // views are not bound without an expense id
            return;
        }
        // Reached only on the id path, because the else branch returns; these labels are fixed to
        // black whatever the header config says.
        tv_amount.setTextColor(Color.BLACK);
        tv_date.setTextColor(Color.BLACK);
        FontBoldTextView tv_amount_heading = (FontBoldTextView) findViewById(R.id.tv_amount_heading);
        tv_amount_heading.setTextColor(Color.BLACK);
        FontBoldTextView tv_amount_dot = (FontBoldTextView) findViewById(R.id.tv_amount_dot);
        tv_amount_dot.setTextColor(Color.BLACK);

        FontBoldTextView tv_date_heading = (FontBoldTextView) findViewById(R.id.tv_date_heading);
        tv_date_heading.setTextColor(Color.BLACK);
        FontBoldTextView tv_date_dot = (FontBoldTextView) findViewById(R.id.tv_date_dot);
        tv_date_dot.setTextColor(Color.BLACK);
    }

    /**
     * The parameter shadows the field of the same name. When the expense lists actions, only the
     * matching buttons are shown; for example ["APPROVED"] shows approve and hides reject. With no
     * actions, the status text is shown instead.
     */
    private void refreshData(Expense expanseList) {
        ll_reff_status.setVisibility(View.VISIBLE);
        ll_approve.setBackground(Utils.cornerBtn("#00ab5e"));
        ll_reject.setBackground(Utils.cornerBtn("#d00e0e"));
        // The status bar turns white here because the buttons supply their own rounded green and
        // red backgrounds.
        if (expanseList.getAction() != null && expanseList.getAction().size() > 0) {
            ll_reff_status.setBackgroundColor(Color.WHITE);
            tv_status.setVisibility(View.GONE);
            ll_approve.setVisibility(View.GONE);
            ll_reject.setVisibility(View.GONE);
            // Action strings other than "APPROVED" and "REJECTED" are ignored, so a list holding
            // only unknown actions shows no buttons and no status.
            for (String action : expanseList.getAction()) {
                if (action.equals("APPROVED")) {
                    ll_approve.setVisibility(View.VISIBLE);
                } else if (action.equals("REJECTED")) {
                    ll_reject.setVisibility(View.VISIBLE);
                }
            }
        } else {
            tv_status.setVisibility(View.VISIBLE);
            ll_approve.setVisibility(View.GONE);
            ll_reject.setVisibility(View.GONE);
            // Any status other than exactly "APPROVED" is shown as rejected in red.
            if (expanseList.getStatus().equals("APPROVED")) {
                ll_reff_status.setBackgroundColor(Color.parseColor("#00ab5e"));
                tv_status.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.expense_approved)));
            } else {
                ll_reff_status.setBackgroundColor(Color.parseColor("#d00e0e"));
                tv_status.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.expense_rejected)));
            }
        }
        // The comment button shows only when the expense allows comments.
        if (expanseList.isCanComment()) {
            fab_add.setVisibility(View.VISIBLE);
        } else {
            fab_add.setVisibility(View.GONE);
        }
        // Set again on each refresh, replacing the previous listener, so it always opens the
        // comment dialog.
        fab_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequestDialog("COMMENT");
            }
        });
        tv_title.setText(expanseList.getTitle());
        tv_amount.setText(expanseList.getClaimed() + " " + expanseList.getCurrency());
        tv_description.setText(expanseList.getDesc());
        // The expense time is treated as epoch milliseconds by the Date(long) constructor.
        tv_date.setText(TrackApplication.COMMON_DATE_FORMAT.format(new Date(expanseList.getDateTime())));
        // The order matters: formDetailsView clears the container before adding fields, and the
        // comments are then appended below them. Swapping the two calls would wipe the comments.
        formDetailsView(expanseList.getData(), ll_expense_details);
        buildCommentView(expanseList.getComment(), ll_expense_details);

    }

    /**
     * Appends one bubble per comment to the same container that holds the form fields. The list
     * must not be null, because the for-each loop dereferences it. Left-aligned comments get a 50
     * px right margin and right-aligned ones a 50 px left margin; the margins are raw pixels, not
     * dp.
     */
    private void buildCommentView(List<ExpenseComment> expenseCommentList, LinearLayout ll_expense_details) {
        for (ExpenseComment sfuCommentList : expenseCommentList) {
            View commentView = LayoutInflater.from(baseActivity).inflate(R.layout.item_comment, null);
            LinearLayout ll_reff_inner_box = (LinearLayout) commentView.findViewById(R.id.ll_reff_inner_box);
            LinearLayout ll_reff_outer_box = (LinearLayout) commentView.findViewById(R.id.ll_reff_outer_box);
            FontTextView tv_comment_time = (FontTextView) commentView.findViewById(R.id.tv_comment_time);
            FontBoldTextView tv_comment_desc = (FontBoldTextView) commentView.findViewById(R.id.tv_comment_desc);

            LinearLayout.LayoutParams commentOuterParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            if (sfuCommentList.isLeft()) {
                commentOuterParam.gravity = Gravity.LEFT | Gravity.CENTER;
                commentOuterParam.rightMargin = 50;
                commentOuterParam.topMargin = 20;
            } else {
                commentOuterParam.gravity = Gravity.RIGHT | Gravity.CENTER;
                commentOuterParam.leftMargin = 50;
                commentOuterParam.topMargin = 20;
            }
            ll_reff_outer_box.setLayoutParams(commentOuterParam);
            // The time line is the author followed by the formatted date, with the date read as
            // epoch milliseconds.
            tv_comment_time.setText(sfuCommentList.getAuthor() + " " + TrackApplication.COMMON_DATE_FORMAT.format(new Date(sfuCommentList.getDateTime())));
            // Comments with a null or empty message show only the author and time line.
            if (sfuCommentList.getMessage() != null && sfuCommentList.getMessage().length() > 0) {
                tv_comment_desc.setText(sfuCommentList.getMessage());
                tv_comment_desc.setVisibility(View.VISIBLE);
            } else {
                tv_comment_desc.setVisibility(View.GONE);
            }
            // getTc, getBc and getTs are optional per-comment styles. The first is parsed as a
            // color for both texts, the second becomes a rounded background, and the third sets
            // the sizes in sp with the time two smaller; for example 16 gives a message at 16 and
            // a time at 14.
            if (sfuCommentList.getTc() != null) {
                tv_comment_desc.setTextColor(Color.parseColor(sfuCommentList.getTc()));
                tv_comment_time.setTextColor(Color.parseColor(sfuCommentList.getTc()));
            }
            if (sfuCommentList.getBc() != null) {
                ll_reff_inner_box.setBackground(Utils.cornerBtn(sfuCommentList.getBc()));
            }
            if (sfuCommentList.getTs() != null) {
                tv_comment_time.setTextSize(sfuCommentList.getTs().intValue() - 2);
                tv_comment_desc.setTextSize(sfuCommentList.getTs().intValue());
            }
            ll_expense_details.addView(commentView);
        }
        // Posting defers the scroll until the new bubbles are laid out, so the view lands on the
        // newest comment; scrolling at once would use the old height.
        sv_container.post(new Runnable() {

            @Override
            public void run() {
                sv_container.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Renders each form field read-only according to its type string. Unknown types are skipped
     * silently. The container is cleared first, so a refresh never repeats the comments below.
     */
    private void formDetailsView(List<FormDetails> formDetailsList, LinearLayout ll_expense_details) {
        ll_expense_details.removeAllViews();
        // A null or empty list leaves the container empty and does not touch the header's
        // visibility.
        if (formDetailsList != null && formDetailsList.size() > 0) {
            ll_expense_details.setVisibility(View.VISIBLE);
            tv_form_header.setVisibility(View.VISIBLE);
            tv_form_header.setTextColor(Color.BLACK);
            for (FormDetails formDetails : formDetailsList) {
                // These four types share one row: a disabled edit text with no cursor, so the
                // value can be read but not changed.
                if (formDetails.getType().equals("text") || formDetails.getType().equals("mobile")
                        || formDetails.getType().equals("number") || formDetails.getType().equals("email")) {
                    View view = LayoutInflater.from(baseActivity).inflate(R.layout.form_detail_text_view, null);
                    FontTextView tv_left_text = (FontTextView) view.findViewById(R.id.tv_left_text);
                    AutoValidationEditText et_right_text = (AutoValidationEditText) view.findViewById(R.id.et_right_text);
                    tv_left_text.setText(formDetails.getTitle());
                    et_right_text.setEnabled(false);
                    et_right_text.setCursorVisible(false);
                    if (formDetails.getValue() != null) {
                        et_right_text.setText(formDetails.getValue());
                    }
                    ll_expense_details.addView(view);
                } else if (formDetails.getType().equals("picture")) {
                    View view = LayoutInflater.from(baseActivity).inflate(R.layout.form_detail_picture_view, null);
                    ImageView iv_picture = (ImageView) view.findViewById(R.id.iv_picture);
                    FontTextView tv_left_title = (FontTextView) view.findViewById(R.id.tv_left_title);
                    ProgressBar progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
                    tv_left_title.setText(formDetails.getTitle());
                    if (formDetails.getValue() != null) {
                        progressbar.setVisibility(View.VISIBLE);
                        Picasso.with(baseActivity).load(formDetails.getValue()).into(iv_picture, Utils.hideOnLoad(progressbar));
                        iv_picture.setVisibility(View.VISIBLE);
                        iv_picture.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showImageDialog(formDetails.getType(), formDetails.getValue());
                            }
                        });
                    } else {
                        progressbar.setVisibility(View.GONE);
                        iv_picture.setVisibility(View.GONE);
                    }


                    ll_expense_details.addView(view);
                } else if (formDetails.getType().equals("signature")) {
                    View view = LayoutInflater.from(baseActivity).inflate(R.layout.form_detail_picture_view, null);
                    ImageView iv_picture = (ImageView) view.findViewById(R.id.iv_picture);
                    FontTextView tv_left_title = (FontTextView) view.findViewById(R.id.tv_left_title);
                    ProgressBar progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
                    tv_left_title.setText(formDetails.getTitle());
                    if (formDetails.getValue() != null) {
                        progressbar.setVisibility(View.VISIBLE);
                        Picasso.with(baseActivity).load(formDetails.getValue()).into(iv_picture, Utils.hideOnLoad(progressbar));
                        iv_picture.setScaleType(ImageView.ScaleType.FIT_XY);
                        iv_picture.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showImageDialog(formDetails.getType(), formDetails.getValue());
                            }
                        });
                        iv_picture.setVisibility(View.VISIBLE);
                    } else {
                        progressbar.setVisibility(View.GONE);
                        iv_picture.setVisibility(View.GONE);
                    }
                    ll_expense_details.addView(view);
                } else if (formDetails.getType().equals("pictures")) {
                    View view = LayoutInflater.from(baseActivity).inflate(R.layout.form_detail_multi_picture_support, null);
                    FontTextView tv_left_title = (FontTextView) view.findViewById(R.id.tv_left_title);
                    LinearLayout ll_parent_images = (LinearLayout) view.findViewById(R.id.ll_parent_images);
                    LinearLayout ll_reff_image = (LinearLayout) view.findViewById(R.id.ll_reff_image);
                    tv_left_title.setText(formDetails.getTitle());
                    String uris = formDetails.getValue();
                    List<String> uriList = new Gson().fromJson(uris, new TypeToken<List<String>>() {
                    }.getType());
                    // Passing false hides each delete icon, because the images are shown
                    // read-only.
                    buildImageContainer(ll_parent_images, uriList, ll_reff_image, false);
                    ll_expense_details.addView(view);
                } else if (formDetails.getType().equals("list")) {
                    View view = LayoutInflater.from(baseActivity).inflate(R.layout.form_details_list, null);
                    Spinner spn_data = (Spinner) view.findViewById(R.id.spn_data);
                    FontTextView tv_left_text = (FontTextView) view.findViewById(R.id.tv_left_text);
                    tv_left_text.setText(formDetails.getTitle());
                    spn_data.setEnabled(false);
                    // The adapter is attached only when there is a value and options. Otherwise
                    // the spinner stays empty.
                    if (formDetails.getValue() != null && formDetails.getOptions() != null) {
                        spn_data.setAdapter(new CustomSpinnerAdapter(formDetails.getOptions()));
                        if (formDetails.getOptions() != null && formDetails.getOptions().size() > 0) {
                            int i = 0;
                            for (String options : formDetails.getOptions()) {
                                if (options.equals(formDetails.getValue())) {
                                    spn_data.setSelection(i);
                                }
                                i = i + 1;
                            }
                        }
                    }
                    ll_expense_details.addView(view);
                } else if (formDetails.getType().equals("geo")) {
                    View view = LayoutInflater.from(baseActivity).inflate(R.layout.form_detail_picture_view, null);
                    RelativeLayout rl_picture_view = (RelativeLayout) view.findViewById(R.id.rl_picture_view);
                    ImageView iv_picture = (ImageView) view.findViewById(R.id.iv_picture);
                    FontTextView tv_left_title = (FontTextView) view.findViewById(R.id.tv_left_title);
                    ProgressBar progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
                    tv_left_title.setText(formDetails.getTitle());
                    if (formDetails.getValue() != null) {
                        progressbar.setVisibility(View.VISIBLE);
                        Picasso.with(baseActivity).load(formDetails.getValue()).into(iv_picture, Utils.hideOnLoad(progressbar));
                        iv_picture.setVisibility(View.VISIBLE);
                        rl_picture_view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (formDetails.getdUri() != null) {
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(formDetails.getdUri()));
                                    baseActivity.startActivity(i);
                                }
                            }
                        });
                    } else {
                        iv_picture.setVisibility(View.GONE);
                        progressbar.setVisibility(View.GONE);
                    }
                    ll_expense_details.addView(view);
                } else if (formDetails.getType().equals("date_time") ||
                        formDetails.getType().equals("date") ||
                        formDetails.getType().equals("day") ||
                        formDetails.getType().equals("time") ||
                        formDetails.getType().equals("rating")) {
                    View view = LayoutInflater.from(baseActivity).inflate(R.layout.form_detail_date_view, null);
                    FontTextView tv_left_text = (FontTextView) view.findViewById(R.id.tv_left_text);
                    FontTextView tv_right_text = (FontTextView) view.findViewById(R.id.tv_right_text);
                    tv_left_text.setText(formDetails.getTitle());
                    if (formDetails.getType().equals("rating") && formDetails.getValue() != null) {
                        tv_right_text.setEnabled(true);
                    } else {
                        tv_right_text.setEnabled(false);
                    }
                    if (formDetails.getValue() != null) {
                        tv_right_text.setTextColor(baseActivity.getResources().getColor(R.color.black));
                        // The date, date_time and time values are epoch milliseconds stored as
                        // strings; Long.parseLong throws NumberFormatException on anything that is
                        // not a number. Rating and day values are shown as they are.
                        if (formDetails.getType().equals("date_time")) {
                            tv_right_text.setText(Constants.date_time.format(new Date(Long.parseLong(formDetails.getValue()))));
                        } else if (formDetails.getType().equals("date")) {
                            tv_right_text.setText(Constants.dateFormat.format(new Date(Long.parseLong(formDetails.getValue()))));
                        } else if (formDetails.getType().equals("time")) {
                            tv_right_text.setText(Constants.timeFormat.format(new Date(Long.parseLong(formDetails.getValue()))));
                        } else if (formDetails.getType().equals("rating") || formDetails.getType().equals("day")) {
                            tv_right_text.setText(formDetails.getValue());
                        }
                    }
                    // The listener is set on every row of this kind but acts only for rating, and
                    // a disabled row does not receive clicks.
                    tv_right_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (formDetails.getType().equals("rating")) {
                                ratingDialog(formDetails);
                            }
                        }
                    });

                    ll_expense_details.addView(view);
                } else if (formDetails.getType().equals("date_range")) {
                    View view = LayoutInflater.from(baseActivity).inflate(R.layout.form_date_range_view, null);
                    FontTextView tv_title = (FontTextView) view.findViewById(R.id.tv_title);
                    RelativeLayout rl_date_range = (RelativeLayout) view.findViewById(R.id.rl_date_range);
                    FontTextView tv_date_range = (FontTextView) view.findViewById(R.id.tv_date_range);
                    ImageView iv_date = (ImageView) view.findViewById(R.id.iv_date);
                    tv_title.setText(formDetails.getTitle());
                    iv_date.setVisibility(View.GONE);
                    rl_date_range.setEnabled(false);
                    if (formDetails.getRange() != null) {
                        tv_date_range.setText(formDetails.getRange().getStart() + " - " + formDetails.getRange().getEnd());
                        tv_date_range.setTextColor(Color.BLACK);
                    }
                    ll_expense_details.addView(view);
                } else if (formDetails.getType().equals("sound")) {
                    View view = LayoutInflater.from(baseActivity).inflate(R.layout.form_sound_view, null);
                    FontTextView tv_title = (FontTextView) view.findViewById(R.id.tv_title);
                    ImageView iv_record = (ImageView) view.findViewById(R.id.iv_record);
                    tv_title.setText(formDetails.getTitle());
                    if (application.getConfig().getUi().isBg()) {
                        iv_record.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                    } else {
                        iv_record.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    }
                    if (formDetails.getValue() != null) {
                        iv_record.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.play));
                        iv_record.setEnabled(true);
                        iv_record.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Stored before the permission check so both paths play the same
                                // field: directly when both permissions are held, or later through
                                // onPermissionReceived.
                                formDetail = formDetails;
                                if (PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.RECORD_AUDIO) == PermissionChecker.PERMISSION_GRANTED &&
                                        PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED) {
                                    soundRecord();
                                } else {
                                    // Registers this dialog as the activity's permission receiver,
                                    // then requests both permissions with code 4, the code that
                                    // onPermissionReceived matches.
                                    baseActivity.permissionReceived = instance;
                                    ActivityCompat.requestPermissions(baseActivity, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
                                }
                            }
                        });
                    }
                    ll_expense_details.addView(view);
                } else if (formDetails.getType().equals("textarea")) {
                    View view = LayoutInflater.from(baseActivity).inflate(R.layout.text_area_view, null);
                    FontEditTextView et_text_area = (FontEditTextView) view.findViewById(R.id.et_text_area);
                    FontTextView tv_text_area_heading = (FontTextView) view.findViewById(R.id.tv_text_area_heading);
                    tv_text_area_heading.setText(formDetails.getTitle());
                    if (formDetails.getValue() != null) {
                        et_text_area.setText(formDetails.getValue());
                    }
                    et_text_area.setEnabled(false);
                    ll_expense_details.addView(view);
                } else if (formDetails.getType().equals("boolean_type")) {
                    View view = LayoutInflater.from(baseActivity).inflate(R.layout.boolean_view, null);
                    FontTextView tv_left_text = (FontTextView) view.findViewById(R.id.tv_left_text);
                    CheckBox cb_right = (CheckBox) view.findViewById(R.id.cb_right);
                    tv_left_text.setText(formDetails.getTitle());
                    if (formDetails.getValue() != null) {
                        if (formDetails.getValue().equals("true")) {
                            cb_right.setChecked(true);
                        } else {
                            cb_right.setChecked(false);
                        }
                    }
                    cb_right.setEnabled(false);
                    ll_expense_details.addView(view);
                } else if (formDetails.getType().equals("multiple_selection")) {
                    View view = LayoutInflater.from(baseActivity).inflate(R.layout.form_multiple_selection_view, null);
                    FontTextView tv_title = (FontTextView) view.findViewById(R.id.tv_title);
                    FlowLayout fl_add_data = (FlowLayout) view.findViewById(R.id.ll_add_data);
                    RelativeLayout rl_add_btn = (RelativeLayout) view.findViewById(R.id.rl_add_btn);
                    tv_title.setText(formDetails.getTitle());
                    if (formDetails.getValues() != null) {
                        buildData(formDetails.getValues(), fl_add_data);
                    }
                    rl_add_btn.setVisibility(View.GONE);
                    ll_expense_details.addView(view);

                }
            }
        }
    }

    /**
     * Does nothing until a sound field has been tapped. Otherwise it opens AndroidAudioRecorder
     * with the field's value as the URL and its text limit as the duration, under request code
     * 108.
     */
    private void soundRecord() {
        if (formDetail != null) {
            AndroidAudioRecorder.with(baseActivity)
                    .setFilePath(null)
                    .setRequestCode(108)
                    .setUrl(formDetail.getValue())
                    .setDuration(formDetail.getTextLimit())
                    .setDisable(true)
                    .setAutoStart(true)
                    .setKeepDisplayOn(true)
                    .record();
        }
    }

    /**
     * Returns at once if the rating dialog is already showing. The content view is set again on
     * each call, so stars from an earlier open are replaced. The width is set after show() so it
     * fills the screen, and the select button is hidden because the rating is view-only.
     */
    private void ratingDialog(final FormDetails formDetails) {
        if (dialogRating != null && dialogRating.isShowing()) {
            return;
        }
        if (dialogRating == null) {
            dialogRating = new Dialog(baseActivity);
            dialogRating.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        dialogRating.setContentView(R.layout.dialog_rating);
        dialogRating.show();
        dialogRating.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        FontBoldTextView tv_header_title = (FontBoldTextView) dialogRating.findViewById(R.id.tv_header_title);
        FlowLayout ll_rating_view = (FlowLayout) dialogRating.findViewById(R.id.ll_rating_view);
        FontTextView tv_title = (FontTextView) dialogRating.findViewById(R.id.tv_title);
        tv_header_title.setText(formDetails.getTitle());
        dialogRating.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogRating.dismiss();
            }
        });
        ratingSelectView(formDetails.getOptions(), ll_rating_view, formDetails.getValue(), tv_title);
        dialogRating.findViewById(R.id.btn_select).setVisibility(View.GONE);
    }

    /**
     * Stars are filled up to and including the option that equals the value. For options
     * [1,2,3,4,5] and value "3", stars 1 to 3 are selected, 4 and 5 are not, and the title reads
     * "3". If no option matches, every star is selected; a null value leaves every star
     * unselected. The options list must not be null.
     */
    private void ratingSelectView(List<String> optionsList, FlowLayout ll_rating_view, String value, FontTextView tv_title) {
        ll_rating_view.removeAllViews();
        boolean start = true;
        for (final String options : optionsList) {
            View view = LayoutInflater.from(baseActivity).inflate(R.layout.rating_view, null);
            ImageView iv_star = (ImageView) view.findViewById(R.id.iv_star);
            if (value == null) {
                iv_star.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.star_unselect));
            } else {
                // start stays true until the matching option is reached, so every star before and
                // at the match is filled.
                if (start) {
                    iv_star.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.star_select));
                    if (value.equals(options)) {
                        tv_title.setText(options);
                        start = false;
                    }
                } else {
                    iv_star.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.star_unselect));

                }
            }
            ll_rating_view.addView(view);
        }
    }

    /**
     * Each tag becomes a label with its remove icon hidden. An empty or null list shows a
     * placeholder whose height is 40 dp converted to pixels; at density 2.0 that is 80 px.
     */
    private void buildData(List<String> geoTags, FlowLayout ll_add_data) {
        ll_add_data.removeAllViews();
        if (geoTags != null && geoTags.size() > 0) {
            for (final String tags : geoTags) {
                View view = LayoutInflater.from(this.baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                TextView tv_geo_title = (TextView) view.findViewById(R.id.tv_geo_title);
                ImageView iv_remove_geo = (ImageView) view.findViewById(R.id.iv_remove_geo);
                iv_remove_geo.setVisibility(View.GONE);
                tv_geo_title.setText(tags);
                ll_add_data.addView(view);
            }
        } else {
            TextView text = new TextView(baseActivity);
            text.setText("No data selected");
            text.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
            text.setGravity(Gravity.CENTER);
            text.setPadding(10, 10, 10, 10);
            text.setTextSize(14);
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (40 * baseActivity.getResources().getDisplayMetrics().density));
            text.setLayoutParams(params);
            ll_add_data.addView(text);

        }
    }

    /**
     * Each URI becomes a thumbnail with a 20 px right margin, loaded by Picasso, that opens
     * ImageViewer when tapped. With goneDelete false the delete icons are hidden and the row is
     * made visible; a null or empty list hides the row.
     */
    private void buildImageContainer(LinearLayout ll_parent_images, List<String> uriList, LinearLayout ll_reff_image, boolean goneDelete) {
        ll_parent_images.removeAllViews();
        if (uriList != null && !uriList.isEmpty()) {
            for (final String uri : uriList) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 20, 0);
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.item_upload, null);
                ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
                ProgressBar progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
                ImageView iv_uploaded_file = (ImageView) view.findViewById(R.id.iv_uploaded_file);
                iv_delete.setColorFilter(Color.parseColor("#FF0000"));
                if (!goneDelete) {
                    iv_delete.setVisibility(View.GONE);
                    ll_reff_image.setVisibility(View.VISIBLE);
                }
                iv_uploaded_file.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showURIImageDialog(uri);
                    }
                });
                Picasso.with(baseActivity).load(uri).into(iv_uploaded_file);
                ll_parent_images.addView(view, params);
            }
        } else {
            ll_reff_image.setVisibility(View.GONE);
        }
    }

    /**
     * Opens ImageViewer with the URI under the "data" extra.
     */
    private void showURIImageDialog(String imaUri) {
        Intent intent = new Intent(baseActivity, ImageViewer.class);
        intent.putExtra("data", imaUri);
        baseActivity.startActivity(intent);
    }


    /**
     * Same as showURIImageDialog: the type argument is not used, and the image string goes to
     * ImageViewer under "data".
     */
    private void showImageDialog(String type, String image) {
        Intent intent = new Intent(baseActivity, ImageViewer.class);
        intent.putExtra("data", image);
        baseActivity.startActivity(intent);
    }

    /**
     * Case 0 hides the loader and, when Utils.handleResponse accepts the reply, keeps and renders
     * the expense; a reply with no data closes the dialog. Case 1 also needs response.isS() to be
     * true; it then closes the request dialog and fetches again, which redraws everything because
     * formDetailsView clears the container.
     */
    @Override
    public void onResponse(GenericResponse response, APIError error, int REQUEST_CODE) {
        switch (REQUEST_CODE) {
            case 0:
                pb_loader.setVisibility(View.GONE);
                if (Utils.handleResponse(this, error, response, baseActivity, false, REQUEST_CODE)) {
                    // The cast relies on TrackAPIManager.getExpense answering code 0 with an
                    // EmpExpenseGetResponse.
                    EmpExpenseGetResponse expenseGetResponse = (EmpExpenseGetResponse) response;
                    if (expenseGetResponse.getData() != null) {
                        expanseList = expenseGetResponse.getData();
                        rl_container.setVisibility(View.VISIBLE);
                        refreshData(expenseGetResponse.getData());
                    } else {
                        instance.dismiss();
                    }
                }
                break;

            case 1:
                Utils.hideProgress(baseActivity);
                if (Utils.handleResponse(this, error, response, baseActivity, REQUEST_CODE) && response != null && response.isS()) {
                    if (sendRequestDialog != null && sendRequestDialog.isShowing()) {
                        sendRequestDialog.dismiss();
                        // Clearing the reference makes the next sendRequestDialog call build a new
                        // dialog.
                        sendRequestDialog = null;
                    }
                    requestData.put(0, expenseId);
                    process(0);
                }
                break;
        }
    }

    /**
     * This dialog provides no entity for any request code and always reports itself as available.
     */
    @Override
    public Object getEntity(int REQUEST_CODE) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * Code 0 shows the inline loader and fetches the expense; code 1 shows a blocking progress
     * dialog and sends the update. Each payload comes from requestData under the same code, and
     * onResponse hides the indicator. Other codes do nothing.
     */
    @Override
    public void process(int REQUEST_CODE) {
        switch (REQUEST_CODE) {
            case 0:
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().getExpense(instance, (String) requestData.get(REQUEST_CODE),
                        application.getCurrentUser(), REQUEST_CODE);
                break;

            case 1:
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                TrackAPIManager.getInstance().updateExpense(instance, (ExpenseRequest) requestData.get(REQUEST_CODE),
                        expenseId, application.getCurrentUser(), REQUEST_CODE);
                break;
        }
    }

    /**
     * These callbacks have empty bodies, so logout, timeout and network-close events have no
     * effect here.
     */
    @Override
    public void onLogOut(int REQUEST_CODE) {

    }

    @Override
    public void onRequestTimeOut() {

    }


    @Override
    public void onNetworkErrorClose() {

    }

    /**
     * action is "APPROVED", "REJECTED" or "COMMENT". The call returns if the dialog is already
     * showing, which stops double taps from stacking dialogs. Setting the content view again on
     * each open gives fresh, empty fields even when the Dialog object is reused.
     */
    private void sendRequestDialog(final String action) {
        if (sendRequestDialog != null && sendRequestDialog.isShowing()) {
            return;
        }
        if (sendRequestDialog == null) {
            sendRequestDialog = new Dialog(baseActivity);
            sendRequestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        sendRequestDialog.setContentView(R.layout.dialog_expense_send_request);
        sendRequestDialog.show();
        // The attributes are copied after show() so the window keeps its other settings and only
        // becomes full width with a wrapped height.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = sendRequestDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        LinearLayout ll_claimed_ac = (LinearLayout) sendRequestDialog.findViewById(R.id.ll_claimed_ac);
        LinearLayout ll_approve_am = (LinearLayout) sendRequestDialog.findViewById(R.id.ll_approve_am);
        LinearLayout ll_cancel = (LinearLayout) sendRequestDialog.findViewById(R.id.ll_cancel);
        LinearLayout ll_submit = (LinearLayout) sendRequestDialog.findViewById(R.id.ll_submit);
        FontTextView tv_cancel = (FontTextView) sendRequestDialog.findViewById(R.id.tv_cancel);
        FontTextView tv_submit = (FontTextView) sendRequestDialog.findViewById(R.id.tv_submit);
        tv_char_count = (FontLightTextView) sendRequestDialog.findViewById(R.id.tv_char_count);
        final FontEditTextView et_comment = (FontEditTextView) sendRequestDialog.findViewById(R.id.et_comment);
        final FontEditTextView el_approved_amount = (FontEditTextView) sendRequestDialog.findViewById(R.id.el_approved_amount);
        FontTextView tv_claimed_amount = (FontTextView) sendRequestDialog.findViewById(R.id.tv_claimed_amount);

        View view_divider = (View) sendRequestDialog.findViewById(R.id.view_divider);
        // The newly inflated comment field gets the shared watcher, which updates the
        // tv_char_count bound just above.
        et_comment.addTextChangedListener(mTextEditorWatcher);
        if (application.getConfig().getUi().isBg()) {
            et_comment.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            el_approved_amount.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            ll_submit.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getBg()));
            ll_cancel.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            ll_submit.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getSlider()));
            ll_cancel.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_comment.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            el_approved_amount.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }
        // Reads the accent color chosen in onCreate; a dark accent gets white button text and a
        // light one black.
        if (Utils.isColorDark(Color.parseColor(color))) {
            tv_cancel.setTextColor(Color.WHITE);
            tv_submit.setTextColor(Color.WHITE);
        } else {
            tv_cancel.setTextColor(Color.BLACK);
            tv_submit.setTextColor(Color.BLACK);
        }
        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequestDialog.dismiss();
            }
        });
        // APPROVED shows both amount rows and fills the approved amount with the claimed value,
        // with the cursor at the end; for a claimed "120.50" the cursor lands at index 6. REJECTED
        // shows only the claimed amount, and COMMENT hides both rows and the divider.
        switch (action) {
            case "APPROVED":
                ll_claimed_ac.setVisibility(View.VISIBLE);
                ll_approve_am.setVisibility(View.VISIBLE);
                tv_claimed_amount.setText(expanseList.getClaimed() + " " + expanseList.getCurrency());
                el_approved_amount.setText(expanseList.getClaimed());
                el_approved_amount.setSelection(el_approved_amount.getText().length());
                break;
            case "REJECTED":
                ll_approve_am.setVisibility(View.GONE);
                ll_claimed_ac.setVisibility(View.VISIBLE);
                tv_claimed_amount.setText(expanseList.getClaimed() + " " + expanseList.getCurrency());
                break;
            case "COMMENT":
                ll_claimed_ac.setVisibility(View.GONE);
                ll_approve_am.setVisibility(View.GONE);
                view_divider.setVisibility(View.GONE);
                tv_submit.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.send)));
                break;
        }
        // Each valid case puts the request under key 1 and calls process(1). APPROVED needs a
        // positive amount that parses, and its comment may be empty. REJECTED and COMMENT need a
        // non-empty comment. COMMENT sets no status, so only the text is sent.
        ll_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExpenseRequest expenseRequest = new ExpenseRequest();
                if (action.equals("APPROVED")) {
                    // Stays 0 when parsing fails, so "abc" is refused just like "0" or "-5" by the
                    // check below.
                    double approved = 0;
                    try {
                        approved = Double.parseDouble(el_approved_amount.getText().toString());
                    } catch (NumberFormatException e) {
                        // Not a number: refused below like an empty amount.
                    }
                    if (el_approved_amount.getText().length() > 0 && approved > 0) {
                        expenseRequest.setApproved(approved);
                        expenseRequest.setComments(et_comment.getText().toString());
                        expenseRequest.setStatus(action);
                        requestData.put(1, expenseRequest);
                        process(1);
                    } else {
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.pl_enter_approve_amount)), Toast.LENGTH_SHORT);
                    }
                } else if (action.equals("REJECTED")) {
                    if (et_comment.getText().length() > 0) {
                        expenseRequest.setComments(et_comment.getText().toString());
                        expenseRequest.setStatus(action);
                        requestData.put(1, expenseRequest);
                        process(1);
                    } else {
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_comment)), Toast.LENGTH_SHORT);
                    }
                } else {
                    if (et_comment.getText().length() > 0) {
                        expenseRequest.setComments(et_comment.getText().toString());
                        requestData.put(1, expenseRequest);
                        process(1);
                    } else {
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_comment)), Toast.LENGTH_SHORT);
                    }
                }
            }
        });

    }

    /**
     * A display-only adapter for the disabled list spinner. Each call builds a new TextView and
     * ignores the recycled view, and the item id is simply the position.
     */
    public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private List<String> spn_list;

        public CustomSpinnerAdapter(List<String> spn_list) {
            this.spn_list = spn_list;
        }

        @Override
        public int getCount() {
            return spn_list.size();
        }

        @Override
        public String getItem(int i) {
            return spn_list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Dropdown rows use activity_vertical_margin as padding on all four sides and sit on a
         * white background.
         */
        @Override
        public View getDropDownView(int i, View view, ViewGroup parent) {
            TextView listItemText = new TextView(baseActivity);

            listItemText.setPadding((int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin),
                    (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin),
                    (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin),
                    (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin));
            listItemText.setTextSize(15);
            listItemText.setGravity(Gravity.LEFT);
            listItemText.setText(spn_list.get(i));
            listItemText.setTextColor(Color.BLACK);
            listItemText.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));


            return listItemText;
        }

        /**
         * The collapsed spinner shows the selected option in black at size 16.
         */
        @Override
        public View getView(int i, View view, ViewGroup parent) {
            TextView view1 = new TextView(baseActivity);
            view1.setGravity(Gravity.LEFT);
            view1.setTextSize(16);
            view1.setText(spn_list.get(i));
            view1.setTextColor(Color.BLACK);
            return view1;
        }
    }

    /**
     * Code 4 matches the request made by the sound field click handler and plays the field kept in
     * formDetail; other codes are ignored.
     */
    @Override
    public void onPermissionReceived(int code) {
        switch (code) {
            case 4:
                soundRecord();
                break;
        }
    }
}
