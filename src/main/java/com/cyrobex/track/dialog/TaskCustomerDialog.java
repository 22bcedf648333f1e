/*
 * Full-screen picker for a single customer, loaded from the server for the given form id and an
 * optional search query. Loads run on creation, on pull-to-refresh, on the keyboard's search
 * action and on reset, each through getCustomer and process, and each response replaces the whole
 * list. If the customer passed in has the same id as a loaded entry, that entry is shown as
 * selected. Tapping a row makes it the only selected entry and shows the done button, which hands
 * the chosen customer to OnSerReqCusEmp and closes the dialog.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnSerReqCusEmp;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.OrderFormOp;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.TicketCustEmpResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;

import java.util.ArrayList;
import java.util.List;

public class TaskCustomerDialog extends Dialog implements APICallBack {


    // member variable
    private TrackApplication application;
    private BaseActivity baseActivity;
    /**
     * Rows shown by the adapter; cleared before every request and refilled from scratch on every
     * response.
     */
    private List<OrderFormOp> customers = new ArrayList<OrderFormOp>();
    private CustomerListAdaptor customerListAdaptor;
    private SwipeRefreshLayout swipe_refresh_layout;
    private ProgressBar pb_loader;
    private View error_layout;
    private TextView error_message;
    private ImageView iv_done;
    private FontEditTextView et_search;
    private TaskCustomerDialog instance = this;
    /**
     * Highlight colour for the selected row, chosen in onCreate from the header config; while it
     * is null, selected rows are drawn like unselected ones.
     */
    private String color = null;
    /**
     * Text of the search box, sent with each request; it changes on every keystroke, but a request
     * goes out only on a search action, reset, refresh or the first load.
     */
    private String searchQuery = null;
    private OnSerReqCusEmp onSerReqCusEmp;
    private String formId;
    /**
     * Current choice: first the customer passed in, then the row the user last tapped; the done
     * button acts only when it is non-null.
     */
    private OrderFormOp customer=null;

    /**
     * Constructor
     *
     * @param context
     */
    public TaskCustomerDialog(Context context, OnSerReqCusEmp onSerReqCusEmp, OrderFormOp customer,String formId) {
        // Soft input starts hidden so the keyboard does not open by itself when the dialog shows;
        // requestFeature runs before onCreate's setContentView, as Android requires.
        super(context, R.style.full_screen_dialog);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.baseActivity = (BaseActivity) context;
        this.application = (TrackApplication) baseActivity.getApplication();
        this.onSerReqCusEmp = onSerReqCusEmp;
        this.customer = customer;
        this.formId=formId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_place_list);
        // Set after setContentView so the window is sized to the full screen.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);

        View headerLayout = findViewById(R.id.header_layout);
        ImageView btnHome = (ImageView) findViewById(R.id.btnHome);
        iv_done = (ImageView) findViewById(R.id.iv_done);
        View view_boarder = findViewById(R.id.view_boarder);

        // The config is read without a null check here and below, so onCreate requires a loaded
        // config.
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), headerLayout);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_emp_customer)));

        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), title);


        View btnHomeLayout = findViewById(R.id.header_home_logo);
        btnHomeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                instance.dismiss();
            }
        });

        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message = (TextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);

        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);

        et_search = (FontEditTextView) findViewById(R.id.et_search);
        et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);


        final ImageView search = (ImageView) findViewById(R.id.search);
        final ImageView reset = (ImageView) findViewById(R.id.reset);


        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchQuery = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // setText("") fires the watcher, which sets searchQuery to an empty string; it is then set
        // to null so the reload goes out with no query.
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_search.setText("");
                searchQuery = null;
                getCustomer();
                reset.setVisibility(View.GONE);
                search.setVisibility(View.VISIBLE);

            }
        });


        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action triggers a load; returning true consumes it, and other
                // actions return false so they get default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getCustomer();

                    // The reset icon shows only for a non-empty query, for example after searching
                    // "ab"; an empty search shows the search icon again.
                    if (searchQuery != null && searchQuery.length() > 0) {
                        reset.setVisibility(View.VISIBLE);
                        search.setVisibility(View.GONE);
                    } else {
                        reset.setVisibility(View.GONE);
                        search.setVisibility(View.VISIBLE);
                    }

                    // The keyboard is closed once the search is sent, so the results are not
                    // covered.
                    InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);


                    return true;
                }
                return false;
            }
        });

        final ListView lv_place = (ListView) findViewById(R.id.lv_place);
        customerListAdaptor = new CustomerListAdaptor();
        lv_place.setAdapter(customerListAdaptor);


        btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

        // isBg picks which header colour styles the search box, border, icons and selected-row
        // text: the header background when true, the slider colour otherwise.
        if (application.getConfig().getUi().isBg()) {

            color = application.getConfig().getUi().getColors().getHeader().getBg();
            et_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            view_boarder.setBackgroundColor(Color.parseColor((application.getConfig().getUi().getColors().getHeader().getBg())));
            search.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            reset.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));


        } else {
            color = application.getConfig().getUi().getColors().getHeader().getSlider();
            et_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            view_boarder.setBackgroundColor(Color.parseColor((application.getConfig().getUi().getColors().getHeader().getSlider())));
            search.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            reset.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

        }


        iv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing happens until a customer is known, either passed in or tapped, and a
                // listener is set.
                if (onSerReqCusEmp != null && customer != null) {
                    onSerReqCusEmp.getCustomer(customer);
                    dismiss();
                }

            }
        });


        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getCustomer();
            }
        });


        // First load, sent with searchQuery still null.
        getCustomer();

    }


    /**
     * Clears the list before each request so old rows are not shown while it loads. onResponse
     * clears it again before addAll, so overlapping requests do not duplicate rows.
     */
    public void getCustomer() {

        // isAvailable always returns true here, so every call goes on to clear the list and send
        // the request.
        if (isAvailable()) {
            customers.clear();

            customerListAdaptor.notifyDataSetChanged();
            error_layout.setVisibility(View.GONE);

            process(0);
        }

    }


    @Override
    public void onResponse(GenericResponse result, APIError error, int reqCode) {
        // Both loading indicators stop for every response, including failed ones, before handling
        // goes on.
        pb_loader.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        if (Utils.handleResponse(this, error, result, baseActivity, reqCode)) {

            // Every request comes from process, which always calls ticketCustEmp, so any handled
            // result is read as a TicketCustEmpResponse.
            TicketCustEmpResponse ticketCustEmpResponse = (TicketCustEmpResponse) result;
            this.customers.clear();


            if (ticketCustEmpResponse.getCustomers() != null && !ticketCustEmpResponse.getCustomers().isEmpty()) {
                this.customers.addAll(ticketCustEmpResponse.getCustomers());

                // Restores the incoming selection: the loop variable shadows the field, so
                // this.customer is the one passed in and customer is the row. Only the first row
                // with an equal id is flagged.
                if (customer != null && !(customers == null || customers.size() <= 0)) {
                    for (OrderFormOp customer : customers) {
                        if (this.customer.getId() != null && this.customer.getId().equals(customer.getId())) {
                            // Only the row object is flagged; the customer field still points to
                            // the object passed in, so done returns that object until the user
                            // taps a row.
                            customer.setSelected(true);
                            break;
                        }
                    }
                }

            } else {
                // A null or empty customer list shows the error; the list stays empty because
                // it was cleared above.
                showError(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_emp_customer_found)));
            }
            customerListAdaptor.notifyDataSetChanged();

        }
    }

    private void showError(String errorMessage) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(errorMessage);
    }

    /**
     * Every call sends the same request with the current formId and searchQuery; reqCode is only
     * passed through to the callback.
     */
    @Override
    public void process(int reqCode) {
        pb_loader.setVisibility(View.VISIBLE);
        TrackAPIManager.getInstance().ticketCustEmp(instance, application.getCurrentUser(),formId,searchQuery,reqCode);
    }


    @Override
    public void onLogOut(int reqCode) {

    }

    @Override
    public boolean isAvailable() {
        // Always true, so getCustomer never skips a load.
        return true;
    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }


    @Override
    public Object getEntity(int reqCode) {
        return null;
    }


    public class CustomerListAdaptor extends BaseAdapter {

        /**
         * Overwritten on each bind with the holder of the row being bound.
         */
        InfoHolder infoHolder = new InfoHolder();

        @Override
        public int getCount() {
            return customers.size();
        }

        @Override
        public OrderFormOp getItem(int position) {
            return customers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            final OrderFormOp item = getItem(position);
            // A holder is inflated and tagged only for new row views; recycled rows reuse the
            // holder in their tag.
            if (view == null) {
                view = baseActivity.getLayoutInflater().inflate(R.layout.place_item, null);
                infoHolder = new InfoHolder();
                infoHolder.titleView = (TextView) view.findViewById(R.id.tv_title);
                infoHolder.titleLayout = (LinearLayout) view.findViewById(R.id.ll_title);


                view.setTag(infoHolder);
            } else {
                infoHolder = (InfoHolder) view.getTag();
            }
            infoHolder.titleView.setText(item.getName());

            // Each bind sets both colours, so a recycled row that was selected before does not
            // keep its highlight.
            if (item.isSelected() && color != null) {
                infoHolder.titleView.setTextColor(Color.parseColor(color));
                infoHolder.titleLayout.setBackgroundColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                infoHolder.titleView.setTextColor(Color.BLACK);
                infoHolder.titleLayout.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Single selection: every flag is cleared before the tapped item is flagged,
                    // and notifyDataSetChanged redraws the highlights.
                    for (OrderFormOp customer : customers) {
                        customer.setSelected(false);
                    }
                    item.setSelected(true);
                    customer = item;
                    notifyDataSetChanged();

                    // Done appears once the user has chosen a row in the list.
                    iv_done.setVisibility(View.VISIBLE);

                }
            });


            return view;
        }


        class InfoHolder {
            TextView titleView;
            LinearLayout titleLayout;
        }

    }


}
