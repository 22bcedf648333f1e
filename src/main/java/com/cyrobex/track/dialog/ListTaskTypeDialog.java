package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnGetFormFields;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.ApiURL;
import com.cyrobex.track.model.FormType;
import com.cyrobex.track.model.Place;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.PlacesResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.TrackOlapActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Pick list of form types of one category ("TASK", "SERVICE") and status ("PUBLISHED"). The
 * choices are the forms of that category, from the same list call the form list screen
 * (EmpFormListFragment) makes; the type handed in stays the choice until they arrive. The tapped
 * type goes back through getTaskType.
 */
public class ListTaskTypeDialog extends Dialog implements APICallBack {
    private OnGetFormFields onGetFormFields;
    private List<FormType> formTypes = new ArrayList<>();
    private String category;
    private TrackOlapActivity activity;
    private ListView lv_items;

    public ListTaskTypeDialog(Context context, OnGetFormFields onGetFormFields, FormType formType, String category,
                              String status) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.onGetFormFields = onGetFormFields;
        this.category = category;
        this.activity = (TrackOlapActivity) context;
        if (formType != null) {
            formTypes.add(formType);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pick_list);
        ((TextView) findViewById(R.id.tv_title)).setText(Utils.getLocaleValue(getContext(),
                getContext().getString(R.string.select_task_type_name)));
        lv_items = (ListView) findViewById(R.id.lv_items);
        showTypes(null);
        lv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                onGetFormFields.getTaskType(formTypes.get(index));
                dismiss();
            }
        });
        process(0);
    }

    private void showTypes(String message) {
        List<String> titles = new ArrayList<>();
        for (FormType formType : formTypes) {
            titles.add(formType.getTitle());
        }
        TextView tv_message = (TextView) findViewById(R.id.tv_message);
        tv_message.setVisibility(titles.isEmpty() ? View.VISIBLE : View.GONE);
        tv_message.setText(Utils.isNotEmpty(message) ? message
                : Utils.getLocaleValue(getContext(), getContext().getString(R.string.no_data_found)));
        lv_items.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, titles));
    }

    @Override
    public void process(int type) {
        ApiURL url = ((TrackApplication) getContext().getApplicationContext()).getConfig().getUrls().get("emp/form/list");
        if (url == null) {
            JsonObject path = new JsonObject();
            path.addProperty("url", "emp/form/list");
            url = new Gson().fromJson(path, ApiURL.class);
        }
        TrackAPIManager.getInstance().placeList(this, url, ((TrackApplication) getContext().getApplicationContext()).getUser_2(),
                0, 100, false, category, type);
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int type) {
        if (isShowing() && Utils.handleResponse(this, error, response, activity, type)) {
            formTypes.clear();
            for (Place place : ((PlacesResponse) response).getData()) {
                FormType formType = new FormType();
                formType.setId(place.getId());
                formType.setTitle(place.getTitle());
                formTypes.add(formType);
            }
            showTypes(response.getEd());
        }
    }

    @Override
    public Object getEntity(int type) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return isShowing();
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
