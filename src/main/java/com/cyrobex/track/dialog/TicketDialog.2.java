package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.api.listeners.OnFomMulData;
import com.cyrobex.track.api.listeners.OnGetFormFields;
import com.cyrobex.track.api.listeners.OnGetLocation;
import com.cyrobex.track.api.listeners.OnSerReqCusEmp;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.AddFormField;
import com.cyrobex.track.model.ExpenseComment;
import com.cyrobex.track.model.FormType;
import com.cyrobex.track.model.Notes;
import com.cyrobex.track.model.OrderAuditHistory;
import com.cyrobex.track.model.OrderFormOp;
import com.cyrobex.track.model.OrderTimeline;
import com.cyrobex.track.request.TicketRequestSend;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Dialog for creating a ticket. It collects a title, form type and customer, which are required,
 * plus an optional priority and assignee. It also builds the notes, timeline and audit-history
 * views, and implements the listener interfaces so it can receive the activity's callbacks
 * directly.
 */
public class TicketDialog extends Dialog implements View.OnClickListener, APICallBack, OnDateFilter,
        PermissionReceiver, OnGetLocation, OnSerReqCusEmp, OnFomMulData, OnGetFormFields {
    private BaseActivity baseActivity;
    private TrackApplication application;


    private FormType formType;
    private List<AddFormField> typeOrderFields = new ArrayList<>();

    private List<OrderAuditHistory> auditHistories = new ArrayList<>();  //TO store old audit history


    private Notes notes;

    private FontEditTextView et_title;

    private String remarks = null;
    private String priority = null;

    private LinearLayout ll_timeline;
    private RelativeLayout rl_timeline;
    private TicketRequestSend ticketRequestSend;



    private OrderFormOp customer;
    /**
     * Both dialogs are created lazily on first use and kept for reuse, not recreated on each open.
     */
    private Dialog notesDialog, stageHistoryDialog;


    private OrderFormOp employee;


    /**
     * Appends one row per comment without removing the existing children of commView. An empty or
     * null list hides the container.
     */
    private void buildNotesView(List<ExpenseComment> comments, LinearLayout commView) {
        if (comments != null && comments.size() > 0) {
            commView.setVisibility(View.VISIBLE);
            for (ExpenseComment comment : comments) {
                View v = LayoutInflater.from(baseActivity).inflate(R.layout.item_comment, null);
                LinearLayout ll_reff_inner_box = (LinearLayout) v.findViewById(R.id.ll_reff_inner_box);
                FontTextView tvCmntTime = (FontTextView) v.findViewById(R.id.tv_comment_time);
                FontBoldTextView tvCmntDes = (FontBoldTextView) v.findViewById(R.id.tv_comment_desc);
                LinearLayout llOuterBox = (LinearLayout) v.findViewById(R.id.ll_reff_outer_box);
                FontTextView tv_date_time = (FontTextView) v.findViewById(R.id.tv_date_time);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // isLeft picks the alignment. The 50px margin on the opposite side keeps a bubble
                // from spanning the full width. LayoutParams margins are in pixels, not dp.
                if (comment.isLeft()) {
                    layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                    layoutParams.rightMargin = 50;
                    layoutParams.topMargin = 20;
                } else {
                    layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                    layoutParams.leftMargin = 50;
                    layoutParams.topMargin = 20;
                }
                llOuterBox.setLayoutParams(layoutParams);

                // Formatted as author, two spaces, then the creator in parentheses, for example "A
                // (B)".
                tvCmntTime.setText(comment.getAuthor() + "  " + "(" + comment.getCreator() + ")");
                tvCmntDes.setText(comment.getMessage());
                // getDateTime is treated as epoch milliseconds.
                tv_date_time.setText(TrackApplication.COMMON_DATE_FORMAT.format(new Date(comment.getDateTime())));
                tv_date_time.setVisibility(View.VISIBLE);
                // tc and bc are color strings for Color.parseColor, which throws
                // IllegalArgumentException on a value it cannot parse.
                if (comment.getTc() != null) {
                    tvCmntDes.setTextColor(Color.parseColor(comment.getTc()));
                    tvCmntTime.setTextColor(Color.parseColor(comment.getTc()));
                }
                if (comment.getBc() != null) {

                    ll_reff_inner_box.setBackgroundColor(Color.parseColor(comment.getBc()));
                }

                // The time label is 2 units smaller than the message. For example, ts 14 gives a
                // 14sp message and a 12sp time, since setTextSize(float) uses sp.
                if (comment.getTs() != null) {
                    tvCmntTime.setTextSize(comment.getTs() - 2);
                    tvCmntDes.setTextSize(comment.getTs());
                }


                commView.addView(v);
            }
        } else {
            commView.setVisibility(View.GONE);
        }
    }


    /**
     * Same reuse pattern as sendRequestDialog, but this dialog fills the whole screen.
     */
    private void stageHistoryDialog() {
        if (stageHistoryDialog != null && stageHistoryDialog.isShowing()) {
            return;
        }
        if (stageHistoryDialog == null) {
            stageHistoryDialog = new Dialog(baseActivity);
            stageHistoryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }


        stageHistoryDialog.setContentView(R.layout.stage_history_view);
        stageHistoryDialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = stageHistoryDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        ImageView iv_back = (ImageView) stageHistoryDialog.findViewById(R.id.iv_back);
        FontBoldTextView tv_title = (FontBoldTextView) stageHistoryDialog.findViewById(R.id.tv_title);
        tv_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.audit_history)));
        LinearLayout ll_stages = (LinearLayout) stageHistoryDialog.findViewById(R.id.ll_stages);
        FontEditTextView et_comment = (FontEditTextView) stageHistoryDialog.findViewById(R.id.et_comment);
        View view_divider = (View) stageHistoryDialog.findViewById(R.id.view_divider);

        // isBg selects the header background color as the accent; otherwise the slider color is
        // used. The same choice is repeated in stageHistory and sendRequestDialog, so the three
        // views stay consistent.
        if (application.getConfig().getUi().isBg()) {
            iv_back.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_title.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            iv_back.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_title.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }


        stageHistory(ll_stages);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stageHistoryDialog.dismiss();
            }
        });


    }

    /**
     * Existing rows are cleared first, so reopening the dialog does not duplicate entries.
     */
    private void stageHistory(LinearLayout ll_stages) {
        ll_stages.removeAllViews();

        if (auditHistories != null && auditHistories.size() > 0) {
            ll_stages.setVisibility(View.VISIBLE);
            for (final OrderAuditHistory history : auditHistories) {
                View vi = LayoutInflater.from(baseActivity).inflate(R.layout.stages_history_item, null);
                FontBoldTextView tv_stage = (FontBoldTextView) vi.findViewById(R.id.tv_stage);
                FontTextView tv_remark = (FontTextView) vi.findViewById(R.id.tv_remark);
                FontTextView tv_created_by = (FontTextView) vi.findViewById(R.id.tv_created_by);
                FontTextView tv_time = (FontTextView) vi.findViewById(R.id.tv_time);
                FontTextView tv_message = (FontTextView) vi.findViewById(R.id.tv_message);
                final View view_line_top = (View) vi.findViewById(R.id.view_line_top);
                final View view_line_bottom = (View) vi.findViewById(R.id.view_line_bottom);
                ImageView iv_circle = (ImageView) vi.findViewById(R.id.iv_circle);
                ImageView iv_time = (ImageView) vi.findViewById(R.id.iv_time);
                final LinearLayout ll_stage_data = (LinearLayout) vi.findViewById(R.id.ll_stage_data);
                tv_stage.setText(history.getAction());
                if (history.getMsg() != null) {
                    tv_message.setText(history.getMsg());
                    tv_message.setVisibility(View.VISIBLE);
                } else {
                    tv_message.setVisibility(View.GONE);
                }

                if (history.getRemarks() != null) {
                    tv_remark.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.remark)) + " : " + history.getRemarks());
                    tv_remark.setVisibility(View.VISIBLE);
                } else {
                    tv_remark.setVisibility(View.GONE);
                }
                // Shows the creator name, then the creator in parentheses, after the localized
                // "updated by" label.
                tv_created_by.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.updated_by)) + " : " + history.getCreatorName() + " (" + history.getCreator() + ")");

                tv_time.setText(history.getTime());

                if (application.getConfig().getUi().isBg()) {
                    view_line_top.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                    view_line_bottom.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                    tv_stage.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                    iv_circle.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                    iv_time.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                    ll_stage_data.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));

                } else {
                    view_line_top.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    view_line_bottom.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    iv_circle.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    iv_time.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    tv_stage.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    ll_stage_data.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                }

                // Line heights depend on the card's measured height, which is only known after
                // layout. The listener removes itself on its first call so the resize runs once
                // per row. The removal method has a different name before Jelly Bean.
                ll_stage_data.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            ll_stage_data.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            ll_stage_data.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                        // Each connector is half the card's height and 4px wide. For example, a
                        // 200px card gives a 100px top line and a 100px bottom line, so together
                        // they span the card with the circle between them.
                        int height = ll_stage_data.getMeasuredHeight() / 2;
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(4, height);
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                        view_line_top.setLayoutParams(layoutParams);
                        view_line_bottom.setLayoutParams(layoutParams);

                    }
                });
                ll_stages.addView(vi);

            }


        } else {
            ll_stages.setVisibility(View.GONE);
        }
    }


    /**
     * index 0 sends a note. index 1 attaches an optional remark to an assignment and requires an
     * employee. index 2 attaches an optional remark to a priority change and requires a priority.
     * Any other index keeps the layout's default labels, and submit does nothing.
     */
    private void sendRequestDialog(final int index) {
        // Returns early while the dialog is showing, so a second tap cannot stack a duplicate. The
        // dialog is created once and reused, and its content is re-inflated on every open.
        if (notesDialog != null && notesDialog.isShowing()) {
            return;
        }
        if (notesDialog == null) {
            notesDialog = new Dialog(baseActivity);
            notesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }


        notesDialog.setContentView(R.layout.dialog_notes);
        notesDialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = notesDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        FontTextView tv_comments = (FontTextView) notesDialog.findViewById(R.id.tv_comments);
        final FontEditTextView et_comment = (FontEditTextView) notesDialog.findViewById(R.id.et_comment);
        LinearLayout ll_cancel = (LinearLayout) notesDialog.findViewById(R.id.ll_cancel);
        LinearLayout ll_submit = (LinearLayout) notesDialog.findViewById(R.id.ll_submit);


        FontTextView tv_cancel = (FontTextView) notesDialog.findViewById(R.id.tv_cancel);
        FontTextView tv_submit = (FontTextView) notesDialog.findViewById(R.id.tv_submit);

        if (index == 0) {
            tv_comments.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.notes)));
            et_comment.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_notes)));
            tv_submit.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.send)));
        } else if (index == 1 || index == 2) {
            tv_comments.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.remark)) + " (" + Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.optional)) + ")");
            et_comment.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_remark_here)));
            tv_submit.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update)));

        }

        // colorcode must hold the same accent used for the button backgrounds, since the text
        // contrast below is computed from it.
        String colorcode;
        if (application.getConfig().getUi().isBg()) {
            colorcode = application.getConfig().getUi().getColors().getHeader().getBg();
            et_comment.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            ll_submit.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getBg()));
            ll_cancel.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getBg()));

        } else {
            colorcode = application.getConfig().getUi().getColors().getHeader().getSlider();
            ll_submit.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getSlider()));
            ll_cancel.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_comment.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        // Button text is white on a dark accent and black on a light one, to keep it readable.
        if (Utils.isColorDark(Color.parseColor(colorcode))) {
            tv_cancel.setTextColor(Color.WHITE);
            tv_submit.setTextColor(Color.WHITE);
        } else {
            tv_cancel.setTextColor(Color.BLACK);
            tv_submit.setTextColor(Color.BLACK);
        }


        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before dismissing, while et_comment is still attached and
                // its window token is valid.
                hideKeyboardFrom(et_comment);
                notesDialog.dismiss();
            }
        });

        ll_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (index) {
                    case 0:
                        if (!et_comment.getText().toString().isEmpty()) {
                            notes = new Notes();
                            notes.setNotes(et_comment.getText().toString());
                            process(6);
                        } else {
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.plz_enter_note)), 0);
                        }
                        break;
                    case 1:
                        // An empty remark resets remarks to null, so text from an earlier
                        // submission is not carried into this one.
                        if (employee != null && employee.getId() != null) {
                            if (!et_comment.getText().toString().isEmpty()) {
                                remarks = et_comment.getText().toString();
                            } else {
                                remarks = null;
                            }
                            process(9);
                            hideKeyboardFrom(et_comment);
                        } else {
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_assign_to)), 0);
                        }
                        break;

                    case 2:
                        if (priority != null) {
                            if (!et_comment.getText().toString().isEmpty()) {
                                remarks = et_comment.getText().toString();
                            } else {
                                remarks = null;
                            }
                            process(8);
                            hideKeyboardFrom(et_comment);
                        } else {
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_priority)), 0);
                        }
                        break;
                }
            }
        });

    }

    /**
     * Does nothing if the input method service is unavailable.
     */
    private void hideKeyboardFrom(View view) {
        InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(baseActivity.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    // VALIDATE COMPULSION FIELDS
    private void validate() {
        // Checks run in a fixed order: title (trimmed), then form type, then customer. The first
        // one missing shows its toast and stops. Priority and assignee are optional and are only
        // set when present.
        if (et_title.getText().toString().trim().length() > 0) {
            if (formType != null && formType.getId() != null) {
                if (customer != null && customer.getId() != null) {

                    // A new request object is built on every successful validation, so nothing
                    // carries over from an earlier attempt.
                    ticketRequestSend = new TicketRequestSend();
                    ticketRequestSend.setTitle(et_title.getText().toString().trim());
                    ticketRequestSend.setServiceTypeId(formType.getId());
                    ticketRequestSend.setEmpCustomerId(customer.getId());
                    if (priority != null) {
                        ticketRequestSend.setPriority(priority);
                    }
                    if (employee != null && employee.getId() != null) {
                        ticketRequestSend.setAssignTo(employee.getId());
                    }
                    process(2);
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.pl_sl_customer)), 0);
                }

            } else {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_type)), 0);

            }
        } else {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.pl_enter_details)), 0);
        }
    }

    /**
     * Clears and rebuilds the timeline. An empty or null list hides the whole section.
     */
    private void timelineView(List<OrderTimeline> timelines) {
        ll_timeline.removeAllViews();
        if (timelines != null && timelines.size() > 0) {
            rl_timeline.setVisibility(View.VISIBLE);
            // count is 1-based, so it equals the list size on the last entry. For example, with 3
            // entries the connector line is shown after entries 1 and 2 and hidden after 3.
            int count = 1;
            for (OrderTimeline ord : timelines) {
                View v = LayoutInflater.from(baseActivity).inflate(R.layout.order_timeline_view, null);
                FontTextView tv_date = (FontTextView) v.findViewById(R.id.tv_date);
                FontTextView tv_status = (FontTextView) v.findViewById(R.id.tv_status);
                View view_line = (View) v.findViewById(R.id.view_line);
                if (timelines.size() == count) {
                    view_line.setVisibility(View.GONE);
                } else {
                    view_line.setVisibility(View.VISIBLE);
                }
                tv_date.setText(ord.getTime());
                // A null stage leaves the layout's default status text.
                if (ord.getStage() != null) {
                    tv_status.setText(ord.getStage());
                }
                ll_timeline.addView(v);
                count += 1;
            }
        } else {
            rl_timeline.setVisibility(View.GONE);
        }
    }


    // Each geo field re-checks location; the last check decides the result.
    private boolean geoPermission() {
        // Starts true, so a form with no geo fields passes without any location check.
        boolean bo = true;
        if (typeOrderFields != null && typeOrderFields.size() > 0) {
            for (AddFormField addFormField : typeOrderFields) {
                // Every field's type must be non-null, because equals is called on it.
                if (addFormField.getType().equals("geo")) {
                    if (confirmLocEnable()) {
                        bo = true;
                    } else {
                        // The please-wait dialog shown by validateTypeData is dismissed here on
                        // failure, because validateForm will not run.
                        baseActivity.dismissPleaseWaitD();
                        bo = false;
                    }
                }
            }
        }


        return bo;
    }

    /**
     * Only location mode values other than -1, 0 and 2 return true. For -1 the dialog registers
     * itself as the permission receiver and requests fine location with request code 1. The grant
     * arrives later through PermissionReceiver, so this call still returns false.
     */
    private boolean confirmLocEnable() {
        boolean bo = false;
        int param = Utils.getLocationMode(baseActivity);
        if (param == -1) {
            baseActivity.permissionReceived = this;
            ActivityCompat.requestPermissions(baseActivity, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else if (param == 0) {
            Utils.buildMapNoGps(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.location_disabled)), baseActivity);
        } else if (param == 2) {
            Utils.buildMapNoGps(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.GPS_battery_mode)), baseActivity);
        } else {
            bo = true;
        }
        return bo;
    }

    /**
     * The please-wait dialog is shown before the location checks, which may open permission or
     * settings prompts on top of it.
     */
    private void validateTypeData() {
        baseActivity.pleaseWaitDialog();
        if (geoPermission()) {
            validateForm();
        }
    }


}
