package com.cyrobex.track.fragment.asset;

import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.dialog.AlertMapDialog;
import com.cyrobex.track.fragment.GenericListFragment;
import com.cyrobex.track.model.Alert;
import com.cyrobex.track.model.Place;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.PlacesResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The alerts, as titles; a row opens AlertMapDialog on that alert. The API has no alert list
 * call: the rows come from the place list call at the config's "alert/list" address, each row's
 * title, address and position making the alert.
 */
public class AlertsFragment extends GenericListFragment<Alert> implements OnDateFilter {

    @Override
    protected String urlKey() {
        return "alert/list";
    }

    @Override
    protected List<Alert> page(GenericResponse response) {
        List<Alert> alerts = new ArrayList<Alert>();
        for (Place place : ((PlacesResponse) response).getData()) {
            JsonObject geoData = new JsonObject();
            geoData.addProperty("lat", place.getLat());
            geoData.addProperty("lng", place.getLng());
            geoData.addProperty("address", place.getAddress());
            JsonObject alert = new JsonObject();
            alert.addProperty("title", place.getTitle());
            alert.addProperty("detail", place.getAddress());
            alert.add("geoData", geoData);
            alerts.add(new Gson().fromJson(alert, Alert.class));
        }
        return alerts;
    }

    @Override
    protected String title(Alert row) {
        return row.getTitle();
    }

    @Override
    protected void open(Alert row) {
        AlertMapDialog.newInstance(row).show(e.getSupportFragmentManager(), "alert");
    }

    public void showFilter() {
        showSearch();
    }

    public void refreshFragmentNoChange() {
        refresh();
    }
}
