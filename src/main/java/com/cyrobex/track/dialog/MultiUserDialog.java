/*
 * Shows a full-screen table of the customer's accounts from the app config, with columns for
 * title, created date and tracker count, and lets the user switch the current user's customer to
 * one of them. onCreate loads the accounts into accountList and accountLocalList. The adapter
 * draws accountLocalList, header taps sort it in place, and the search filter replaces it with a
 * subset of accountList. Tapping a row opens a confirmation that records previous_customer_id. Yes
 * then sets the new id and calls process(0), and onResponse either applies the returned
 * CustomerResponse and persists the user, or restores the recorded id.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.LoginActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.StartActivity;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.MenuFragment;
import com.cyrobex.track.model.User;
import com.cyrobex.track.response.Account;
import com.cyrobex.track.response.CustomerResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as its own API callback, so the info request started in process reports back through
 * onResponse, onNetworkErrorClose and the other APICallBack methods below.
 */
public class MultiUserDialog extends Dialog implements APICallBack {
    private AppCompatActivity activity;
    private TrackApplication application;
    /**
     * Column labels in display order. Their count sets how many cells both the header and each row
     * get, and the index of each label (0 title, 1 date, 2 trackers) picks the sort rule and the
     * cell text.
     */
    private List<String> tableHeaderList = new ArrayList<>();
    /**
     * Full account list from the config, which the search filter always starts from so that
     * successive searches never narrow an already narrowed list.
     */
    private List<Account> accountList = new ArrayList<>();
    /**
     * List the adapter shows. It starts as the same object as accountList, is sorted in place by
     * header taps, and is replaced by a new list each time the filter publishes.
     */
    private List<Account> accountLocalList = new ArrayList<>();
    private TableBodyListAdaptor tableBodyListAdaptor;
    /**
     * Header cell background built from the header colour, shared by every header cell.
     */
    private GradientDrawable gd;
    /**
     * One flag shared by all three columns and flipped after every sort. Starting from false, the
     * first tap sorts titles A to Z, or dates newest first, or trackers highest first, and a
     * second tap on any header reverses its rule.
     */
    boolean sortAscending = false;
    /**
     * Holds this dialog so the anonymous listeners can dismiss it.
     */
    private MultiUserDialog instance;
    private MenuFragment menuFragment;
    private Intent mainIntent;
    /**
     * Customer id the user had when the confirmation dialog opened, used to undo the switch if the
     * request fails.
     */
    private String previous_customer_id;

    /**
     * The context must be a BaseActivity, LoginActivity or StartActivity, because activity is left
     * unset otherwise and the getApplication call that follows dereferences it.
     */
    public MultiUserDialog(final Context context,final MenuFragment menuFragment,final Intent main_intent) {
        // Full-screen theme without a title bar, so the dialog's own layout supplies the header
        // and back button.
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        if (context instanceof BaseActivity) {
            this.activity = (BaseActivity) context;
        }else if(context instanceof LoginActivity){
            this.activity = (LoginActivity) context;
        }else if(context instanceof StartActivity) {
            this.activity = (StartActivity) context;
        }
        this.application = (TrackApplication) activity.getApplication();
        this.menuFragment = menuFragment;
        this.mainIntent=main_intent;
        this.instance = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Finds the header, list, back button, title, search box and the search and reset icons in
        // the layout, which the steps below colour and wire up.
        setContentView(R.layout.dialog_multiple_users);
        ListView reportBodyView = (ListView) findViewById(R.id.lv_body);
        final LinearLayout headerView = (LinearLayout) findViewById(R.id.ll_header);
        final ImageView back_btn = (ImageView) findViewById(R.id.iv_back_btn);
        FontTextView title_tv = (FontTextView) findViewById(R.id.tv_title);
        final FontEditTextView search_server = (FontEditTextView) findViewById(R.id.et_multi_user_search);
        final ImageView search = (ImageView) findViewById(R.id.search);
        final ImageView reset = (ImageView) findViewById(R.id.reset);
        // The header colour is the configured bg colour when isBg is set and the slider colour
        // otherwise, and the same choice tints the back icon, the title and the header cells
        // below.
        if (application.getConfig().getUi().isBg()) {
            back_btn.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            title_tv.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            back_btn.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            title_tv.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }
        // Clearing the lists first means a second run of onCreate does not add duplicate header
        // labels.
        accountList.clear();
        tableHeaderList.clear();
        accountLocalList.clear();
        // The order of these three adds fixes the column indices used by buildReportHeader and
        // tableBodyInsideView.
        tableHeaderList.add(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.account_title)));
        tableHeaderList.add(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.account_date)));
        tableHeaderList.add(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.account_tracker)));
        String color;
        if (application.getConfig().getUi().isBg()) {
            color = application.getConfig().getUi().getColors().getHeader().getBg();
        } else {
            color = application.getConfig().getUi().getColors().getHeader().getSlider();
        }
        // Using the same colour at both gradient ends gives a solid fill, and the 1px white stroke
        // draws the grid lines between header cells.
        gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.parseColor(color), Color.parseColor(color)});
        gd.setCornerRadius(0f);
        gd.setStroke(1, 0xFFffffff);
        accountList = application.getConfig().getCustomer().getAccounts();
        // Both fields now point to the same list, so a sort before any search also reorders
        // accountList.
        accountLocalList = accountList;
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.dismiss();
            }
        });

        // Each keystroke filters the full account list by title. An empty query matches every
        // title, because contains("") is true, and so restores the whole list.
        search_server.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter is created at the end of onCreate, so this relies on text changes
                // only arriving after onCreate has finished.
                tableBodyListAdaptor.getFilter().filter(s.toString());
                // The magnifier shows while the box is empty and the reset icon shows while it has
                // text, and only one of the two is visible at a time.
                if (s.length() == 0) {
                    reset.setVisibility(View.GONE);
                    search.setVisibility(View.VISIBLE);
                } else {
                    reset.setVisibility(View.VISIBLE);
                    search.setVisibility(View.GONE);
                }
                // Clearing the text fires onTextChanged with an empty string, which runs the
                // filter again and shows all accounts. The header is then rebuilt with fresh cells
                // and listeners.
                reset.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        search_server.setText("");
                        reset.setVisibility(View.GONE);
                        search.setVisibility(View.VISIBLE);
                        buildReportHeader(tableHeaderList,headerView);
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The header has to exist before rows are drawn, because each row's cell count follows
        // tableHeaderList.
        buildReportHeader(tableHeaderList,headerView);
        tableBodyListAdaptor = new TableBodyListAdaptor();
        reportBodyView.setAdapter(tableBodyListAdaptor);
        tableBodyListAdaptor.notifyDataSetChanged();
    }


    /**
     * Replaces the header row with one equally weighted, single-line, centred cell for each label,
     * tagged with its index. Indices 0 to 2 get a click listener that sorts the shown list in
     * place and redraws it.
     */
    private void buildReportHeader(List<String> tableHeaderList, LinearLayout headerView){
        headerView.removeAllViews();
        if (tableHeaderList.size() > 0) {
            LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int i = 0;
            for (String stringText : this.tableHeaderList) {
                TextView newTextView = (TextView) inflater.inflate(R.layout.report_item, null);
                newTextView.setTextColor(Color.WHITE);
                newTextView.setBackground(gd);
                newTextView.setText(stringText);
                newTextView.setSingleLine(true);
                newTextView.setEllipsize(TextUtils.TruncateAt.END);
                newTextView.setMaxLines(1);
                newTextView.setLines(1);
                // The tag records the column index of the cell.
                newTextView.setTag(new Integer(i));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 1.0f;
                newTextView.setPadding(12, 20, 12, 20);
                newTextView.setGravity(Gravity.CENTER);
                if (i == 0) {
                    newTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Titles are compared ignoring case, so "alpha" and "Alpha" sort
                            // together.
                            Collections.sort(accountLocalList, new Comparator<Account>() {
                                @Override
                                public int compare(Account lhs, Account rhs) {
                                    if (sortAscending)
                                        return rhs.getTitle().compareToIgnoreCase(lhs.getTitle());
                                    else
                                        return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
                                }
                            });
                            // Flipping after the sort makes the next tap on any header use the
                            // opposite rule.
                            sortAscending = !sortAscending;
                            tableBodyListAdaptor.notifyDataSetChanged();
                        }
                    });
                } else if (i == 1) {
                    newTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Collections.sort(accountLocalList, new Comparator<Account>() {
                                @Override
                                public int compare(Account lhs, Account rhs) {
                                    if (sortAscending)
                                        return lhs.getCreated().compareTo(rhs.getCreated());
                                    else
                                        return rhs.getCreated().compareTo(lhs.getCreated());
                                }
                            });
                            sortAscending = !sortAscending;
                            tableBodyListAdaptor.notifyDataSetChanged();
                        }
                    });
                } else if (i == 2) {
                    newTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Collections.sort(accountLocalList, new Comparator<Account>() {
                                @Override
                                public int compare(Account lhs, Account rhs) {
                                    if (sortAscending)
                                        return lhs.getTrackers().compareTo(rhs.getTrackers());
                                    else
                                        return rhs.getTrackers().compareTo(lhs.getTrackers());
                                }
                            });
                            sortAscending = !sortAscending;
                            tableBodyListAdaptor.notifyDataSetChanged();
                        }
                    });
                }
                headerView.addView(newTextView, params);
                i++;
            }
        }

    }

    @Override
    public Object getEntity(int resourceCode) {
        return null;
    }

    @Override
    public void onLogOut(int resourceCode) {
    }

    @Override
    public void onRequestTimeOut() {
    }

    /**
     * Called when the user closes the network error, which puts back the customer id recorded
     * before Yes, so the user keeps their previous customer.
     */
    @Override
    public void onNetworkErrorClose() {
        application.getCurrentUser().setCustomerId(previous_customer_id);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onResponse(GenericResponse responseObject, APIError error, int resourceCode) {
        // Only a response that Utils.handleResponse accepts is applied. Otherwise the user's
        // customer id goes back to the one recorded before Yes, once a network failure's retry
        // is declined.
        if (Utils.handleResponse(this, error, responseObject, null, resourceCode)) {
            // Only a CustomerResponse is expected here, because process only issues the info
            // request.
            CustomerResponse customerResponse = (CustomerResponse) responseObject;
            if (customerResponse != null) {
                // The new customer data replaces the config and app settings before any activity
                // is told about it, so what the activity reads next is the switched customer.
                application.getConfig().setCustomer(customerResponse);
                application.setSettings(customerResponse.getAppSettings());
                // When the response carries a notification, the activity shows it and gets the
                // previous id, and this dialog stays open. A StartActivity host is only told when
                // an intent was passed to the constructor.
                if(customerResponse.getNotification()!=null){
                    if(activity instanceof BaseActivity){
                        ((BaseActivity)activity).showNotificationDialog(customerResponse,previous_customer_id);
                    }else if(activity instanceof LoginActivity){
                        ((LoginActivity) activity).showNotificationDialog(customerResponse,previous_customer_id);
                    }else if(activity instanceof StartActivity){
                        if(mainIntent!=null){
                            ((StartActivity)activity).showNotificationDialog(customerResponse, mainIntent, previous_customer_id);
                        }
                    }
                }else {
                    // Without a notification, a BaseActivity host refreshes in place, while a
                    // LoginActivity host updates its data, starts BaseActivity and finishes
                    // itself.
                    instance.dismiss();
                    if(activity instanceof BaseActivity){
                        ((BaseActivity)activity).notificationShow(customerResponse);
                    }else if(activity instanceof LoginActivity){
                        ((LoginActivity)activity).updateCustomerData(customerResponse);
                        Intent i = new Intent(activity, BaseActivity.class);
                        activity.startActivity(i);
                        activity.finish();
                    }
                }
                // Persist the user with the newly selected customer id.
                persistUser(activity, application.getCurrentUser());
            }
        } else if (error == null || (error.getCode() != APIError.NETWORK && error.getCode() != APIError.TIMEOUT)) {
            application.getCurrentUser().setCustomerId(previous_customer_id);
        }
    }

    /**
     * Sends the info request for the current user with this dialog as the callback, and the
     * resource code comes back unchanged in onResponse. Row selection always passes 0.
     */
    @Override
    public void process(int reasourceCode) {
        TrackAPIManager.getInstance().info(this, application.getCurrentUser(), reasourceCode);
    }

    /**
     * Reads the outer accountLocalList on every call, so when the filter replaces that field,
     * getCount and getItem see the new list at once.
     */
    public class TableBodyListAdaptor extends BaseAdapter implements Filterable {
        InfoHolder holder = new InfoHolder();
        private ItemFilter mFilter = new ItemFilter();

        @Override
        public int getCount() {
            return accountLocalList.size();
        }

        @Override
        public Account getItem(int position) {
            return accountLocalList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the row container through the holder stored in the view tag, but still rebuilds
         * every cell, because the cells depend on the account at this position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent1) {
            Account bodyData = getItem(position);
            if (null == convertView) {
                convertView = activity.getLayoutInflater().inflate(R.layout.linear_layout_horizontal_view, null);
                holder = new InfoHolder();
                holder.bodyLayout = (LinearLayout) convertView.findViewById(R.id.ll_body_inside);
                convertView.setTag(holder);
            } else {
                holder = (InfoHolder) convertView.getTag();
            }
            tableBodyInsideView(holder.bodyLayout, bodyData);
            return convertView;
        }

        @Override
        public Filter getFilter() {
            return mFilter;

        }

        class InfoHolder {
            LinearLayout bodyLayout;
        }

        private class ItemFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Both the query and each title are lower-cased, so the match is a
                // case-insensitive substring test. For example, "tr" matches "Truck".
                String filterString = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();
                // Filtering starts from accountList and not from the shown list, so typing "ab"
                // and then "a" widens the results again.
                final List<Account> list = accountList;
                int count = list.size();
                final ArrayList<Account> nlist = new ArrayList<Account>(count);
                Account filterableString;
                for (int i = 0; i < count; i++) {
                    filterableString = list.get(i);
                    if (filterableString.getTitle().toLowerCase().contains(filterString)) {
                        nlist.add(filterableString);
                    }
                }
                results.values = nlist;
                results.count = nlist.size();
                return results;
            }
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Android's Filter calls this on the UI thread. The shown list becomes a new
                // ArrayList, so sorts made after this leave accountList untouched.
                accountLocalList = (ArrayList<Account>) results.values;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Fills a row container with one cell per header label, in black on a white background with a
     * black 1px stroke, so the rows line up with the header columns.
     */
    private void tableBodyInsideView(LinearLayout body, final Account bodyInsideData) {
        if (tableHeaderList.size() > 0) {
            // This local drawable is separate from the header's gd field, so body cells get white
            // instead of the header colour.
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFFFFFFFF, 0xFFFFFFFF});
            gd.setCornerRadius(0f);
            gd.setStroke(1, 0xFF000000);
            // The container may be a recycled row, so its old cells are removed first.
            body.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int i = 0; i < tableHeaderList.size(); i++) {
                TextView newTextView = (TextView) inflater.inflate(R.layout.report_item, null);
                newTextView.setTextColor(Color.BLACK);
                newTextView.setBackground(gd);
                if (i == 0) {
                    newTextView.setText(bodyInsideData.getTitle());
                } else if (i == 1) {
                    newTextView.setText(dateConverter(bodyInsideData.getCreated()));
                } else if (i == 2) {
                    newTextView.setText(String.valueOf(bodyInsideData.getTrackers()));
                }
                newTextView.setSingleLine(true);
                newTextView.setEllipsize(TextUtils.TruncateAt.END);
                newTextView.setMaxLines(1);
                newTextView.setLines(1);
                newTextView.setTag(i);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 1.0f;
                // Only the title column gets wide side padding, while date and tracker cells use
                // 2px so their values fit.
                if (i == 0) {
                    newTextView.setPadding(12, 20, 12, 20);
                } else {
                    newTextView.setPadding(2, 20, 2, 20);
                }
                newTextView.setGravity(Gravity.CENTER);
                // Cells of the account whose customer id matches the current user's are drawn in
                // the selected colour, which marks the active customer.
                if (bodyInsideData.getCustomerId().equals(application.getCurrentUser().getCustomerId())) {
                    newTextView.setTextColor(activity.getResources().getColor(R.color.selected_txt));
                } else {
                    newTextView.setTextColor(activity.getResources().getColor(R.color.black));
                }

                // Tapping anywhere on the row opens a confirmation dialog. No only closes it, and
                // Yes switches to this row's customer.
                body.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Dialog dialog = new Dialog(activity);
                        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_multiuser_confirmation);
                        dialog.getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
                        dialog.show();
                        final View no_btn = dialog.findViewById(R.id.btn_close);
                        no_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        // The id is recorded when the confirmation opens, before anything changes,
                        // so both the failure path in onResponse and onNetworkErrorClose can
                        // restore it.
                        previous_customer_id = application.getCurrentUser().getCustomerId();
                        final View yes_btn = dialog.findViewById(R.id.btn_yes);
                        yes_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The user's customer id must change before process(0), because
                                // the info request reads it from getUser.
                                application.getCurrentUser().setCustomerId(bodyInsideData.getCustomerId());
                                process(0);
                                // A menu fragment is optional, so the drawer is closed only when
                                // one was passed in.
                                if (menuFragment != null) {
                                    menuFragment.closeDrawer();
                                }
                                dialog.dismiss();
                            }
                        });
                    }
                });
                body.addView(newTextView, params);
            }
        }
    }

    /**
     * Converts epoch milliseconds to day-month-year in the device's default time zone. For
     * example, 0 becomes "01-01-1970" when that zone is UTC.
     */
    private String dateConverter(Long lng_date) {
        DateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(lng_date);
        return simpleDateFormat.format(cal.getTime());
    }

    /**
     * Saves the user as Gson JSON under a fixed key in private shared preferences. commit writes
     * synchronously, so the new customer id is stored before this method returns.
     */
    private void persistUser(Context context, User user2) {
        String PREFS_NAME = "TlpLocalPref";
        String USER_PREF_NAME = "userpref_v1";

        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsPrivateEditor = pref.edit();
        String json = new Gson().toJson(user2);
        prefsPrivateEditor.putString(USER_PREF_NAME, json);
        prefsPrivateEditor.commit();
    }

}
