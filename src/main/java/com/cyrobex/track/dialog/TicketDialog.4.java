package com.cyrobex.track.dialog;
import android.app.Dialog;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.api.listeners.OnFomMulData;
import com.cyrobex.track.api.listeners.OnGetFormFields;
import com.cyrobex.track.api.listeners.OnGetLocation;
import com.cyrobex.track.api.listeners.OnSerReqCusEmp;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.Constants;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.FormType;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.Notes;
import com.cyrobex.track.model.OrderAuditHistory;
import com.cyrobex.track.model.OrderFormOp;
import com.cyrobex.track.request.TicketRequestSend;
import com.cyrobex.track.response.EmpGetFormResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.StageGetResponse;
import com.cyrobex.track.response.TicketCustEmpResponse;
import com.cyrobex.track.response.TicketGetResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontLightTextView;
import com.cyrobex.track.views.FontTextView;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TicketDialog extends Dialog implements View.OnClickListener, APICallBack, OnDateFilter, OnFomMulData, OnGetFormFields, OnGetLocation, OnSerReqCusEmp, PermissionReceiver {

    private ImageView iv_close, iv_service_type_arrow, iv_customer_arrow, iv_priority_arrow, iv_assign_to_arrow, iv_stage_history;
    private LinearLayout ll_status, ll_rating, ll_customer_employee, ll_comments, ll_cust_details, ll_type_details, ll_stage_container, ll_ser_req_id;
    private RelativeLayout rl_cust_details_top, rl_type_details_top, rl_timeline_box, rl_service_type, rl_status, rl_customer, rl_rating_review_view, rl_assign_to, rl_priority, rl_service_req_id, rl_container;
    private FontTextView tv_service_type, tv_status, tv_customer, tv_assign_to, tv_my_rating_review, tv_review_msg, tv_review_date, tv_service_req_id;
    private FontEditTextView et_title;
    private FontTextView et_summary;
    private TextView header_title;
    private Spinner spn_priority;
    private FontButton btn_create, btn_action;
    private CustomSpinnerAdapter customSpinnerAdapter;
    private ProgressBar pb_loader, pb_loader_stage;
    private Dialog notesDialog, updateStatusDialog;
    private FontLightTextView tv_stage_error_msg;

    private FormType formType;
    private String formId;

    private List<OrderFormOp> customers = new ArrayList<>();
    private List<OrderFormOp> employees = new ArrayList<>();
    private OrderFormOp customer, employee;

    private List<KeyValue> statusList = new ArrayList<>();

    private TicketRequestSend ticketRequestSend;
    private String serReqId = null, Ids = null, remarks = null, priority = null, empCustId = null;
    private ScrollView sv_container;
    private List<OrderAuditHistory> auditHistories = new ArrayList<>();
    private Notes notes;
    private List<String> stageNames = new ArrayList<>();
    /**
     * Callback passed to every request. It is set to null once create/update has dismissed the
     * dialog, so that dismissal happens only once.
     */
    private TicketDialog instance = this;
    private BaseActivity baseActivity;
    private TrackApplication application;

    @Override
    public void onResponse(GenericResponse response, APIError error, int api) {
        // Every response, success or error, first hides all three loaders, so no call can leave a
        // spinner running.
        Utils.hideProgress(baseActivity);
        pb_loader.setVisibility(View.GONE);
        baseActivity.dismissPleaseWaitD();
        switch (api) {

            case 0: {
                if (Utils.handleResponse(this, error, response, baseActivity, api)) {
                    EmpGetFormResponse empGetFormResponse = (EmpGetFormResponse) response;
                    formId = empGetFormResponse.getId();
                }
            }
            break;

            case 1: {
                if (Utils.handleResponse(this, error, response, baseActivity, api)) {
                    TicketCustEmpResponse custEmpResponse = (TicketCustEmpResponse) response;
                    customers.clear();
                    customers.addAll(custEmpResponse.getCustomers());
                    employees.clear();
                    employees.addAll(custEmpResponse.getEmployees());

                    // The lists were just replaced with new objects, so the earlier choice is
                    // found again by id and marked selected. Only the first match is marked.
                    if(customer != null && customers != null && customers.size() > 0) {
                        for(OrderFormOp orderFormOp : customers) {
                            if(customer.getId() != null && customer.getId().equals(orderFormOp.getId())) {
                                orderFormOp.setSelected(true);
                                break;
                            }
                        }
                    }

                    if(employee != null && employees != null && employees.size() > 0) {
                        for(OrderFormOp orderFormOp : employees) {
                            if(employee.getId() != null && employee.getId().equals(orderFormOp.getId())) {
                                orderFormOp.setSelected(true);
                                break;
                            }
                        }
                    }

                    spnPriorityListner();
                }
            }
            break;

            // ticket created or updated
            case 2:
            case 5: {
                if (Utils.handleResponse(this, error, response, baseActivity, true, api)) {
                    if (response != null) {
                        if (instance != null && instance.isShowing()) {
                            instance.dismiss();
                            instance = null;
                        }
                        // A null empCustId means the dialog was not opened from a customer detail
                        // screen, so the service request list is shown. Otherwise the customer
                        // detail list is refreshed, but only if that fragment exists.
                        if(empCustId == null){
                            baseActivity.showServiceRequestFragment();
                        } else if(baseActivity.empCustomerDetailFragment != null){
                            baseActivity.empCustomerDetailFragment.refreshEmpCustDetailsList();
                        }
                    }
                }
            }
            break;

            case 3: {
                if (Utils.handleResponse(this, error, response, baseActivity, api)) {
                    autoFillData(((TicketGetResponse) response));
                }
            }
            break;

            // stage, notes, priority and reassign updates reload the ticket
            case 4:
            case 6:
            case 8:
            case 9: {
                if (Utils.handleResponse(this, error, response, baseActivity, api)) {
                    if (response != null) {
                        if (notesDialog != null && notesDialog.isShowing()){
                            notesDialog.dismiss();
                            notesDialog = null;
                        }
                        if (updateStatusDialog != null && updateStatusDialog.isShowing()){
                            updateStatusDialog.dismiss();
                            updateStatusDialog = null;
                        }
                        // A successful stage, notes, priority or reassign call sets the refresh
                        // flag back to true. Cases 4, 8 and 9 of process() clear it before
                        // sending, so it reads false only while such an update is pending.
                        Constants.REFRESH_DATA = true;
                        // Reloads the ticket so the dialog shows the new state. autoFillData then
                        // also reloads customers and employees through process(1).
                        process(3);
                        // Only notes (6) scroll to the bottom. The scroll is posted so it runs
                        // after the pending layout pass instead of measuring the old content.
                        if(api == 6) {
                            sv_container.post(new Runnable() {
                                @Override
                                public void run() {
                                    sv_container.fullScroll(ScrollView.FOCUS_DOWN);
                                }
                            });
                        }
                    }
                }
            }
            break;

            case 7: {
                pb_loader_stage.setVisibility(View.GONE);
                if (Utils.handleResponse(this, error, response, baseActivity, true, api)) {
                    StageGetResponse stageGetResponse = (StageGetResponse) response;
                    // The stage list is replaced, not appended, on each stage fetch.
                    statusList.clear();

                    if (stageGetResponse.getData() != null && stageGetResponse.getData().size() > 0) {
                        tv_stage_error_msg.setVisibility(View.INVISIBLE);
                        ll_stage_container.setVisibility(View.VISIBLE);
                        // The close icon is hidden while stages are listed and shown again when
                        // there are none to choose from.
                        iv_close.setVisibility(View.GONE);
                        statusList.addAll(stageGetResponse.getData());

                        for (KeyValue keyValue : statusList) {
                            stageNames.add(keyValue.getValue());
                        }
                        customSpinnerAdapter.notifyDataSetChanged();
                    } else {
                        iv_close.setVisibility(View.VISIBLE);
                        tv_stage_error_msg.setVisibility(View.VISIBLE);
                        ll_stage_container.setVisibility(View.INVISIBLE);
                        tv_stage_error_msg.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_stage)));
                    }
                }
            }
            break;
        }
    }

    /**
     * Fills the dialog from a fetched ticket in view or update mode. Fields that cannot change
     * after creation are locked, and assignee, priority and type data stay editable only with
     * update permission.
     */
    private void autoFillData(TicketGetResponse ticketDataResponse) {
        rl_container.setVisibility(View.VISIBLE);
        ll_ser_req_id.setVisibility(View.VISIBLE);
        tv_service_req_id.setText(String.valueOf(ticketDataResponse.getIden()));
        et_summary.setText(ticketDataResponse.getTitle());
        et_summary.setEnabled(false);
        et_summary.setMovementMethod(new ScrollingMovementMethod());

        tv_service_type.setText(ticketDataResponse.getServiceFormTitle());
        tv_service_type.setTextColor(Color.BLACK);

        formId = ticketDataResponse.getServiceFormId();
        // process(1) reads formType.getId(), so formType is rebuilt from the ticket before the
        // lists are loaded at the end of this method.
        formType = new FormType();
        formType.setId(formId);
        formType.setTitle(ticketDataResponse.getServiceFormTitle());
        tv_customer.setText(ticketDataResponse.getEmpCustomerTitle());
        tv_customer.setTextColor(Color.BLACK);
        customer = new OrderFormOp(ticketDataResponse.getEmpCustomerTitle(), ticketDataResponse.getEmpCustomerId());
        tv_assign_to.setText(ticketDataResponse.getAssignToTitle());
        tv_assign_to.setTextColor(Color.BLACK);
        if(application.getConfig() != null && application.getConfig().getTaskFilters() != null && application.getConfig().getTaskFilters().size() > 0) {
            // priority holds the display value looked up by the ticket's priority key, not the key
            // itself.
            priority = (String) application.getConfig().getTaskFilters().get(ticketDataResponse.getPriority());

            // spinner position 0 is the hint, so entries start at 1
            int j = 0;
            // The spinner index comes from the order in which this map is iterated, so it must
            // match the order the priority adapter lists them. For example, a key matching the
            // third entry gives j = 2 and selection 3.
            for (Map.Entry entry : application.getConfig().getTaskFilters().entrySet()) {
                if (ticketDataResponse.getPriority() != null) {
                    if(ticketDataResponse.getPriority().equals(entry.getKey().toString())) {
                        spn_priority.setSelection(j + 1);
                    }
                    j++;
                }
            }
        }

        // With no assignee on the ticket, employee keeps whatever value it already had.
        if (ticketDataResponse.getAssignTo() != null) {
            employee = new OrderFormOp(ticketDataResponse.getAssignToTitle(), ticketDataResponse.getAssignTo());
        }

        boolean canEdit = false;

        if (Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.service_request_update)) == View.VISIBLE) {
            iv_assign_to_arrow.setVisibility(View.VISIBLE);
            iv_priority_arrow.setVisibility(View.VISIBLE);
            rl_assign_to.setEnabled(true);
            rl_priority.setEnabled(true);
            spn_priority.setEnabled(true);
            header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update_service_request)));
            canEdit = true;
        } else {
            iv_assign_to_arrow.setVisibility(View.GONE);
            iv_priority_arrow.setVisibility(View.GONE);

            rl_assign_to.setEnabled(false);
            rl_priority.setEnabled(false);
            spn_priority.setEnabled(false);
            header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.ser_req_details)));
        }

        // Customer details are always shown read-only. Only the ticket's own type data follows
        // canEdit.
        typeDetailsView(ticketDataResponse.getEmpCustData(), false, 1, ll_cust_details, rl_cust_details_top, true);
        typeDetailsView(ticketDataResponse.getData(), canEdit, 0, ll_type_details, rl_type_details_top, false);

        ll_customer_employee.setVisibility(View.VISIBLE);
        ll_status.setVisibility(View.VISIBLE);
        tv_status.setText(ticketDataResponse.getStage());
        timelineView(ticketDataResponse.getTimeline());

        auditHistories.clear();
        // The stage history box is clickable only when there are audit entries to show.
        if (ticketDataResponse.getAuditHistory() != null && ticketDataResponse.getAuditHistory().size() > 0) {
            auditHistories.addAll(ticketDataResponse.getAuditHistory());
            iv_stage_history.setVisibility(View.VISIBLE);
            rl_timeline_box.setEnabled(true);
        } else {
            iv_stage_history.setVisibility(View.GONE);
            rl_timeline_box.setEnabled(false);
        }

        // autoFillData runs again after every update, so old note views are removed first to avoid
        // showing notes twice.
        ll_comments.removeAllViews();
        buildNotesView(ticketDataResponse.getNotes(), ll_comments);

        et_title.setEnabled(false);
        rl_customer.setEnabled(false);
        rl_service_type.setEnabled(false);
        rl_service_req_id.setEnabled(false);
        rl_status.setEnabled(false);
        iv_service_type_arrow.setVisibility(View.GONE);
        iv_customer_arrow.setVisibility(View.GONE);

        // The action button appears only when the ticket reports available stages.
        if (ticketDataResponse.isStageAvl()) {
            btn_action.setVisibility(View.VISIBLE);
        } else {
            btn_action.setVisibility(View.GONE);
        }

        if(ticketDataResponse.getFeedbackData() != null){
            rl_rating_review_view.setVisibility(View.VISIBLE);
            reviewRatingView(ticketDataResponse.getFeedbackData());

            if(Utils.isNotEmpty(ticketDataResponse.getFeedbackData().getReviewBy())){
                tv_my_rating_review.setText(ticketDataResponse.getFeedbackData().getReviewBy());
            } else {
                tv_my_rating_review.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.ticket_rating_review)));
            }
        } else{
            rl_rating_review_view.setVisibility(View.GONE);
        }

        // The save button follows the same update permission as the editable fields.
        btn_create.setVisibility(Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.service_request_update)));
        process(1);
    }

    /**
     * Draws five stars, with the first "rating" stars selected. A rating of 3 gives stars 1 to 3
     * selected and 4 and 5 unselected. A rating of 0 or less hides the row.
     */
    private void reviewRatingView(TicketGetResponse.Review review) {
        if(review != null) {
            ll_rating.removeAllViews();
            if(review.getRating() > 0){
                ll_rating.setVisibility(View.VISIBLE);

                // stars up to the rating are selected, the rest unselected
                boolean isRated = true;
                for(int j = 1; j <= 5; j++){
                    View view = LayoutInflater.from(baseActivity).inflate(R.layout.image_view, null);
                    ImageView iv = (ImageView) view.findViewById(R.id.image_view);
                    // Weight 1 spreads the five stars evenly across the row.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f
                    );
                    // Layout params are in raw pixels, so this size is not scaled for screen
                    // density.
                    iv.getLayoutParams().height = 70;
                    iv.getLayoutParams().width = 70;

                    if(isRated){
                        iv.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.star_select));

                        if(review.getRating() == j){
                            isRated = false;
                        }
                    } else {
                        iv.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.star_unselect));
                    }
                    ll_rating.addView(view, params);
                }
            } else {
                ll_rating.setVisibility(View.GONE);
            }

            if(Utils.isNotEmpty(review.getMessage())){
                tv_review_msg.setVisibility(View.VISIBLE);
                tv_review_msg.setText(review.getMessage());
            } else{
                tv_review_msg.setVisibility(View.GONE);
            }

            if(Utils.isNotEmpty(review.getDate())){
                tv_review_date.setVisibility(View.VISIBLE);
                tv_review_date.setText(review.getDate());
            } else{
                tv_review_date.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The value is both the request selector and the api code handed back to onResponse, so each
     * case here must keep the same number as its case there.
     */
    @Override
    public void process(int value) {
        switch (value) {

            case 1: {
                pb_loader.setVisibility(View.VISIBLE);
                // Requires formType to be set, either by getTaskType or by autoFillData.
                TrackAPIManager.getInstance().ticketCustEmp(instance, application.getUser_2(), formType.getId(), value);
            }
            break;

            case 2: {
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                TrackAPIManager.getInstance().ticketsCreate(instance, ticketRequestSend, application.getUser_2(), value);
            }
            break;

            case 3: {
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().getTickets(instance, application.getUser_2(), serReqId, value);
            }
            break;

            case 4: {
                Constants.REFRESH_DATA = false;
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                TrackAPIManager.getInstance().ticketStageUp(instance, application.getUser_2(), serReqId, Ids, remarks, value);
            }
            break;

            case 5: {
                TrackAPIManager.getInstance().ticketUpdate(instance, ticketRequestSend, application.getUser_2(), serReqId, value);
            }
            break;

            case 6: {
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                TrackAPIManager.getInstance().ticketNotes(instance, notes, application.getUser_2(), serReqId, value);
            }
            break;

            case 7: {
                pb_loader_stage.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().ticketGetStage(instance, application.getUser_2(), serReqId, value);
            }
            break;

            case 8: {
                Constants.REFRESH_DATA = false;
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().ticketPriorityUpdate(instance, application.getUser_2(), serReqId, priority, remarks, value);
            }
            break;

            case 9: {
                Constants.REFRESH_DATA = false;
                pb_loader.setVisibility(View.VISIBLE);
                // Requires employee to be non-null. It is set by getEmployee before the reassign
                // request is sent.
                TrackAPIManager.getInstance().ticketReassign(instance, application.getUser_2(), serReqId, employee.getId(), remarks, value);
            }
            break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_create:
                // A null serReqId means a new ticket is being created. Otherwise only the type
                // data of the existing ticket is validated and updated.
                if (serReqId == null) {
                    validate();
                } else {
                    validateTypeData();
                }
                break;

            case R.id.rl_service_type:
                baseActivity.showTaskTypeListDialog(instance, formType, "SERVICE", "PUBLISHED");
                break;

            case R.id.rl_customer:
                // The picker opens only after process(1) has returned a non-empty list. Code 1 is
                // passed for customers and 2 for employees.
                if (customers != null && customers.size() > 0) {
                    baseActivity.showOrderFSelectDialog(customers, null, instance, 1);
                }
                break;

            case R.id.rl_assign_to:
                if (employees != null && employees.size() > 0) {
                    // Selection flags are synced to the current assignee before the picker opens.
                    // With no assignee, the flags are left unchanged.
                    for (OrderFormOp orderFormOp : employees) {
                        if(employee != null && employee.getId() != null) {
                            if (employee.getId().equals(orderFormOp.getId())) {
                                orderFormOp.setSelected(true);
                            } else {
                                orderFormOp.setSelected(false);
                            }
                        }
                    }
                    baseActivity.showOrderFSelectDialog(employees, null, instance, 2);
                }
                break;

            case R.id.btn_action: {
                updateStatusDialog();
            }
            break;
        }
    }

    @Override
    public void getTaskType(FormType formType) {
        this.formType = formType;
        process(1);
        tv_service_type.setText(formType.getTitle());
        tv_service_type.setTextColor(Color.BLACK);
        tv_customer.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select)));
        tv_customer.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
        tv_assign_to.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select)));
        tv_assign_to.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
        customer = null;
        employee = null;
        priority = null;
        spn_priority.setSelection(0);
        ll_customer_employee.setVisibility(View.VISIBLE);
    }

    @Override
    public void getCustomer(OrderFormOp customer) {
        this.customer = customer;

        if (this.customer != null && customer.getName() != null) {
            tv_customer.setText(customer.getName());
            tv_customer.setTextColor(Color.BLACK);
        }
    }

    @Override
    public void getEmployee(OrderFormOp employee) {
        this.employee = employee;

        if (this.employee != null && employee.getName() != null) {
            tv_assign_to.setText(employee.getName());
            tv_assign_to.setTextColor(Color.BLACK);

            // For an existing ticket, choosing an assignee also goes through sendRequestDialog(1)
            // rather than only changing the label.
            if(serReqId != null) {
                sendRequestDialog(1);
            }
        }
    }

    /**
     * Marks a label as mandatory, so "Title" becomes "Title *".
     */
    public String getMandatoryString(String text) {
        return text + " *";
    }

}
