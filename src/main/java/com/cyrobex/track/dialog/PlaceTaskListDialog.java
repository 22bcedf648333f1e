package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.ApiURL;
import com.cyrobex.track.model.Place;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.PlacesResponse;
import com.cyrobex.track.util.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Tasks of a place: their titles, from the list call the task list screen makes, narrowed to the
 * place.
 */
public class PlaceTaskListDialog extends Dialog implements APICallBack {
    private final String placeId;

    public PlaceTaskListDialog(Context context, String placeId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.placeId = placeId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pick_list);
        ((TextView) findViewById(R.id.tv_title)).setText(Utils.getLocaleValue(getContext(),
                getContext().getString(R.string.dlg_place_tasks)));
        findViewById(R.id.pb_loader).setVisibility(View.VISIBLE);
        process(0);
    }

    @Override
    public void process(int reqId) {
        ApiURL url = ((TrackApplication) getContext().getApplicationContext()).getConfig().getUrls().get("emp/task/list");
        JsonObject path = new JsonObject();
        path.addProperty("url", (url != null ? url.getUrl() : "emp/task/list") + "?placeId=" + placeId);
        TrackAPIManager.getInstance().placeList(this, new Gson().fromJson(path, ApiURL.class),
                ((TrackApplication) getContext().getApplicationContext()).getUser_2(), 0, 100, false, null, reqId);
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int reqId) {
        findViewById(R.id.pb_loader).setVisibility(View.GONE);
        if (Utils.handleResponse(this, error, response, null, reqId)) {
            List<String> titles = new ArrayList<>();
            for (Place task : ((PlacesResponse) response).getData()) {
                titles.add(task.getTitle());
            }
            TextView tv_message = (TextView) findViewById(R.id.tv_message);
            tv_message.setVisibility(titles.isEmpty() ? View.VISIBLE : View.GONE);
            tv_message.setText(Utils.isNotEmpty(response.getEd()) ? response.getEd()
                    : Utils.getLocaleValue(getContext(), getContext().getString(R.string.no_data_found)));
            ((ListView) findViewById(R.id.lv_items)).setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, titles));
        }
    }

    @Override
    public void onRequestTimeOut() {
    }

    @Override
    public void onNetworkErrorClose() {
    }

    @Override
    public void onLogOut(int reqId) {
    }

    @Override
    public boolean isAvailable() {
        return isShowing();
    }

    @Override
    public Object getEntity(int reqId) {
        return null;
    }
}
