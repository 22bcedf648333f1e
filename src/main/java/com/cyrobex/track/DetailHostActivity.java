/*
 * Base for the detail screens, implementing the API callback and screen contracts they share. A
 * subclass must set application in onCreate before calling loaded, handleMemory or logout, since
 * each of them reads it. Permission results reach the registered receiver only when every
 * requested permission was granted.
 */
package com.cyrobex.track;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.views.TrackOlapActivity;

/**
 * What the detail hosts (AssetDetailActivity, VendorDetailActivity) share: the signed-in session,
 * the permission hand-over to the screen that asked, and the log out.
 */
public abstract class DetailHostActivity extends AppCompatActivity implements APICallBack, TrackOlapActivity {
    /**
     * The screen or dialog that asked for a permission, told once when it is granted.
     */
    public PermissionReceiver permissionReceived;
    /**
     * The app instance; it is set by the subclass, not here.
     */
    protected TrackApplication application;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request is interrupted, is ignored.
        if (grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            // A single denial drops the result and leaves the receiver registered.
            if (result == PackageManager.PERMISSION_DENIED) {
                return;
            }
        }
        if (permissionReceived != null) {
            PermissionReceiver receiver = permissionReceived;
            // Cleared before the call, so a receiver that asks again can register itself without
            // being wiped afterwards.
            permissionReceived = null;
            receiver.onPermissionReceived(requestCode);
        }
    }

    @Override
    public void onRequestTimeOut() {
    }

    @Override
    public void onLogOut(int reqId) {
        logout();
    }

    @Override
    public boolean isAvailable() {
        // TrackAPIManager only delivers an answer while this is true, so a finishing screen
        // receives none.
        return !isFinishing();
    }

    @Override
    public Object getEntity(int reqId) {
        return null;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public boolean loaded() {
        return application.getCurrentUser() != null && application.loaded();
    }

    @Override
    public void handleMemory() {
        startActivity(new Intent(this, StartActivity.class));
        finish();
    }

    @Override
    public void logout() {
        // The stored user goes first, then the in-memory one, then the login screen opens in a new
        // task that clears the back stack.
        TrackAPIManager.getInstance().removeUserFromPref(this);
        application.setUser(null);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
