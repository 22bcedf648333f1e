/*
 * Loads the places returned for the current user and lets the user pick one. onCreate sets up the
 * empty list and calls getPlace, which goes through process to the placeList request. onResponse
 * replaces the places, rebuilds the adapter, checks the place handed in and shows or hides the
 * empty message. getPlace can be called again while the dialog is open to repeat that round trip.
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
import com.cyrobex.track.model.ApiURL;
import com.cyrobex.track.model.Place;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.PlacesResponse;
import com.cyrobex.track.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pick list of the customer's places, the one handed in checked. The tapped place goes back
 * through getPlace(Place).
 */
public class PlaceListDialog extends Dialog implements APICallBack {
    private BaseActivity baseActivity;
    private TrackApplication application;
    private OnGetFormFields onGetPlace;
    private Place place;
    /**
     * Replaced on each response. Row indexes always point into the latest copy because the adapter
     * is rebuilt from it.
     */
    private List<Place> places = new ArrayList<>();
    private ListView lv_items;
    private ProgressBar pb_loader;

    public PlaceListDialog(Context context, OnGetFormFields onGetPlace, Place place) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The context must be a BaseActivity, otherwise this cast fails when the dialog is
        // constructed.
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        this.onGetPlace = onGetPlace;
        this.place = place;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pick_list);
        ((TextView) findViewById(R.id.tv_title)).setText(Utils.getLocaleValue(baseActivity,
                baseActivity.getString(R.string.pl_select_place_name)));
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        lv_items = (ListView) findViewById(R.id.lv_items);
        lv_items.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // The index is valid for places because the titles were built from it in the same
                // order.
                onGetPlace.getPlace(places.get(index));
                dismiss();
            }
        });
        getPlace();
    }

    /**
     * Loads the places again, e.g. after a new place was saved.
     */
    public void getPlace() {
        process(0);
    }

    @Override
    public void process(int type) {
        pb_loader.setVisibility(View.VISIBLE);
        // The request address comes from the application config under the "place/list" key and
        // must be an ApiURL. The current user is sent with it.
        TrackAPIManager.getInstance().placeList(this, (ApiURL) application.getConfig().getUrls().get("place/list"),
                application.getCurrentUser(), 0, 100, false, null, type);
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int type) {
        pb_loader.setVisibility(View.GONE);
        // When Utils.handleResponse rejects the response, the previous list and message stay as
        // they were. The loader is hidden either way.
        if (Utils.handleResponse(this, error, response, baseActivity, type)) {
            places = ((PlacesResponse) response).getData();
            List<String> titles = new ArrayList<>();
            for (Place item : places) {
                titles.add(item.getTitle());
            }
            lv_items.setAdapter(new ArrayAdapter<>(baseActivity, android.R.layout.simple_list_item_single_choice, titles));
            for (int i = 0; i < places.size(); i++) {
                // Ids are compared with equals; a null place leaves all rows unchecked.
                if (place != null && places.get(i).getId().equals(place.getId())) {
                    lv_items.setItemChecked(i, true);
                }
            }
            TextView tv_message = (TextView) findViewById(R.id.tv_message);
            // A reload that returns places hides the message again, and one that returns none
            // shows it. The text is set in both cases but is seen only when the list is empty.
            tv_message.setVisibility(places.isEmpty() ? View.VISIBLE : View.GONE);
            tv_message.setText(Utils.isNotEmpty(response.getEd()) ? response.getEd()
                    : Utils.getLocaleValue(baseActivity, baseActivity.getString(R.string.no_place_found)));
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
