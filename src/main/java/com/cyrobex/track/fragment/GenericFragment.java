package com.cyrobex.track.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.commons.TrackApplication;
import com.mobcox.sdk.MobcoxSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of every screen. onCreateView runs init (which inflates the root view), buildViews and
 * refreshFragment, in that order. The screens name the same things differently, so each name is
 * a field holding the same object: the root view (g, rootView), the application (d, application,
 * app, dataManager), the host BaseActivity (e, activity, af; null under another host) and the
 * request parameters (i, pendingParams, params).
 */
public abstract class GenericFragment extends Fragment implements View.OnClickListener, PermissionReceiver {
    protected View g, rootView;
    protected TrackApplication d, application, app, dataManager;
    protected BaseActivity e, activity, af;
    protected Context context;
    protected Map<Integer, Object> i = new HashMap<Integer, Object>(), pendingParams = i, params = i;
    /**
     * Screen name, reported to the analytics SDK when the screen shows.
     */
    protected String c;

    public abstract void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void buildViews();

    protected abstract void refreshFragment();

    /**
     * Sends request type; screens that call the API override it.
     */
    public void process(int type) {
    }

    public Object getEntity(int type) {
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        d = application = app = dataManager = (TrackApplication) context.getApplicationContext();
        if (context instanceof BaseActivity) {
            e = activity = af = (BaseActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Screens set either g or rootView in init; both end up holding that view.
        g = rootView = null;
        init(inflater, container, savedInstanceState);
        g = rootView = g != null ? g : rootView;
        buildViews();
        refreshFragment();
        return g;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (c != null) {
            MobcoxSDK.getInstance(getActivity()).screen(c);
        }
    }

    /**
     * Reloads a screen whose views exist, e.g. when its channel is chosen again.
     */
    public void refresh() {
        if (g != null && isAvailable()) {
            refreshFragment();
        }
    }

    public boolean isAvailable() {
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }

    public void onLogOut(int type) {
    }

    public void hideKeyboard() {
        if (getActivity() != null && g != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(g.getWindowToken(), 0);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) g.findViewById(id);
    }

    public View findViewByIdOnClick(int id) {
        View view = g.findViewById(id);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onPermissionReceived(int requestCode) {
    }
}
