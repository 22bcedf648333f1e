/*
 * Generic base for list pickers. Subclasses turn an id and title into a T, give each T its display
 * text, and take the picked T. onCreate draws the handed-in item at once, shows the loader and
 * fires request 0. onResponse replaces the items with the rows from the place list reply and
 * redraws. A tapped row's index looks straight into items; this works because show builds the
 * titles from items in order.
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
import com.cyrobex.track.views.TrackOlapActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Pick list of one collection's records. The API has no list call for them, so they come from the
 * place list call at the collection's address (the config's url under that key, else the address
 * itself), each row's id and title making a choice. The item handed in stays the choice until they
 * arrive; the tapped one goes to picked() and the dialog closes.
 */
public abstract class CollectionPickDialog<T> extends Dialog implements APICallBack {
    /**
     * Backs the list; each adapter rebuild reads it in order, so a tap on row i picks
     * items.get(i).
     */
    protected final List<T> items = new ArrayList<>();
    private final int titleRes;
    private final String address;
    private final String search;
    private ListView lv_items;

    protected CollectionPickDialog(Context context, int titleRes, String address, String search, T handedIn) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.titleRes = titleRes;
        this.address = address;
        this.search = search;
        // A null handed-in item leaves the list empty, so the no-data message shows until the
        // reply arrives.
        if (handedIn != null) {
            items.add(handedIn);
        }
    }

    protected abstract T row(String id, String title);

    protected abstract String title(T item);

    protected abstract void picked(T item);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pick_list);
        ((TextView) findViewById(R.id.tv_title)).setText(Utils.getLocaleValue(getContext(), getContext().getString(titleRes)));
        lv_items = (ListView) findViewById(R.id.lv_items);
        // Drawn before the request so the handed-in item can already be tapped while loading.
        show(null);
        lv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                picked(items.get(index));
                dismiss();
            }
        });
        findViewById(R.id.pb_loader).setVisibility(View.VISIBLE);
        // Sent as request id 0, which placeList carries back to onResponse.
        process(0);
    }

    private void show(String message) {
        List<String> titles = new ArrayList<>();
        for (T item : items) {
            titles.add(title(item));
        }
        TextView tv_message = (TextView) findViewById(R.id.tv_message);
        // The message shows only when there are no titles.
        tv_message.setVisibility(titles.isEmpty() ? View.VISIBLE : View.GONE);
        // Example: an empty reply with ed set shows that ed text; with ed empty or null it falls
        // back to the localized no-data text.
        tv_message.setText(Utils.isNotEmpty(message) ? message
                : Utils.getLocaleValue(getContext(), getContext().getString(R.string.no_data_found)));
        lv_items.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, titles));
    }

    @Override
    public void process(int reqId) {
        TrackApplication application = (TrackApplication) getContext().getApplicationContext();
        // The address is used as a key into the config's url map; on a miss, an ApiURL is built
        // through Gson with the address as its url.
        ApiURL url = application.getConfig().getUrls().get(address);
        if (url == null) {
            JsonObject path = new JsonObject();
            path.addProperty("url", address);
            url = new Gson().fromJson(path, ApiURL.class);
        }
        // Passes the dialog itself as the callback, so the reply comes back to onResponse with the
        // same reqId.
        TrackAPIManager.getInstance().placeList(this, url, application.getCurrentUser(), 0, 100, false, search, reqId);
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int reqId) {
        // The loader is hidden on every reply, whether it succeeded or not.
        findViewById(R.id.pb_loader).setVisibility(View.GONE);
        TrackOlapActivity activity = getContext() instanceof TrackOlapActivity ? (TrackOlapActivity) getContext() : null;
        // isShowing is checked first, so a reply that arrives after dismiss is ignored.
        // handleResponse gets the activity only when the context is a TrackOlapActivity, otherwise
        // null.
        if (isShowing() && Utils.handleResponse(this, error, response, activity, reqId)) {
            // Cleared so the fetched rows replace the handed-in item instead of adding to it.
            items.clear();
            for (Place place : ((PlacesResponse) response).getData()) {
                items.add(row(place.getId(), place.getTitle()));
            }
            show(response.getEd());
        }
    }

    @Override
    public Object getEntity(int reqId) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        // Usable only while shown, the same condition onResponse checks.
        return isShowing();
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
}
