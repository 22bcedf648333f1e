/*
 * Loads the employee assets from the server and lets the user tap one of them. The constructor
 * stores the host activity, the application and the callback. onCreate builds the empty list and
 * starts the request through process. onResponse fills the list, checks the employee whose id
 * matches the asset handed in, or shows a message when none came back. A tap hands that employee
 * to getToAssign and closes the dialog.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnGetFormFields;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.response.DeviceListResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pick list of the employees (assets of type EMPLOYEE), the one handed in checked. The tapped
 * employee goes back through getToAssign.
 */
public class ListEmployeeDialog extends Dialog implements APICallBack {
    private BaseActivity baseActivity;
    private TrackApplication application;
    private OnGetFormFields onGetFormFields;
    private Asset asset;
    /**
     * Starts empty and is replaced by the server's list. Row indexes refer to this list, since the
     * adapter is built from it in the same order.
     */
    private List<Asset> employees = new ArrayList<>();
    private ListView lv_items;
    private ProgressBar pb_loader;

    public ListEmployeeDialog(Context context, OnGetFormFields onGetFormFields, Asset asset) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The context must be a BaseActivity; any other context fails this cast when the dialog is
        // constructed.
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        this.onGetFormFields = onGetFormFields;
        this.asset = asset;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pick_list);
        ((TextView) findViewById(R.id.tv_title)).setText(Utils.getLocaleValue(baseActivity,
                baseActivity.getString(R.string.select_employee_name)));
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        lv_items = (ListView) findViewById(R.id.lv_items);
        lv_items.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // The index maps straight into employees because the titles were added in the same
                // order.
                onGetFormFields.getToAssign(employees.get(index));
                dismiss();
            }
        });
        // Runs last because process shows pb_loader at once, so the loader must already be found.
        process(0);
    }

    @Override
    public void process(int type) {
        pb_loader.setVisibility(View.VISIBLE);
        // Sends the current user, the "EMPLOYEE" asset type and the type passed to process along
        // with the request.
        TrackAPIManager.getInstance().assets(this, application.getCurrentUser(), "EMPLOYEE", type, 0, 100, null, null,
                false, null);
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int type) {
        pb_loader.setVisibility(View.GONE);
        // Nothing is filled when Utils.handleResponse does not accept the response. The loader is
        // hidden before that check, so it stops in both cases.
        if (Utils.handleResponse(this, error, response, baseActivity, type)) {
            employees = ((DeviceListResponse) response).getData();
            List<String> titles = new ArrayList<>();
            for (Asset employee : employees) {
                titles.add(employee.getTitle());
            }
            lv_items.setAdapter(new ArrayAdapter<>(baseActivity, android.R.layout.simple_list_item_single_choice, titles));
            for (int i = 0; i < employees.size(); i++) {
                // Ids are compared with equals. With a null asset nothing is checked; if the
                // employee at index 3 has the asset's id, only row 3 is checked.
                if (asset != null && employees.get(i).getId().equals(asset.getId())) {
                    lv_items.setItemChecked(i, true);
                }
            }
            if (employees.isEmpty()) {
                TextView tv_message = (TextView) findViewById(R.id.tv_message);
                tv_message.setVisibility(View.VISIBLE);
                // The server's ed text is preferred; when it is empty the localized no-data string
                // is shown instead.
                tv_message.setText(Utils.isNotEmpty(response.getEd()) ? response.getEd()
                        : Utils.getLocaleValue(baseActivity, baseActivity.getString(R.string.no_data_found)));
            }
        }
    }

    @Override
    public Object getEntity(int type) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onRequestTimeOut() {
    }

    @Override
    public void onNetworkErrorClose() {
    }

    @Override
    public void onLogOut(int type) {
    }
}
