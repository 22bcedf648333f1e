/*
 * Static helpers shared across the app: unique view IDs, backgrounds across API levels, SIM-based
 * call availability, bitmap scaling, a device header map for requests, great-circle distance, an
 * anchored message popup, date parsing, camera image files and location lookup. Most methods work
 * on their own. popUpWindow keeps the one open popup in a static field, so that a new call or the
 * dismissal of the backing dialog can close it. getLastKnownLocation queries providers only after
 * checkPermission passes.
 */
package com.cyrobex.track.commons;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.cyrobex.track.util.Utils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class AndroidUtils {
    /**
     * Next ID to hand out; shared by all threads and updated only by compare-and-set.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
    /**
     * Earth's equatorial radius in kilometres; distance multiplies it by 1000 to return metres.
     */
    private static final double EQUATORIAL_EARTH_RADIUS = 6378.1370D;
    /**
     * Pi divided by 180, converting degrees to radians.
     */
    private static final double DEG_TO_RAD = 0.017453292519943295D;
    /**
     * The one popup currently shown by popUpWindow, or null; it is static so that a later call can
     * close it.
     */
    private static PopupWindow popupWindow;

    /**
     * Generate a value suitable for use in {@link View#setId(int)}.
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int generateViewId() {
        // Compare-and-set retry loop: if another thread advances the counter between get and
        // compareAndSet, the loop rereads and tries again, so each caller gets a distinct value
        // from 1 to 0x00FFFFFF.
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    public static void setBackground(View view, Context context, int id) {
        // Below API 16 only the older setBackgroundDrawable exists, so the drawable is loaded by
        // hand; newer versions take the resource ID directly.
        if (Build.VERSION.SDK_INT < 16) {
            view.setBackgroundDrawable(context.getResources().getDrawable(id));
        } else {
            view.setBackgroundResource(id);
        }
    }

    /**
     * Returns false when there is no telephony service or the SIM is absent or network locked; any
     * other SIM state, including unknown or PIN-locked, allows calling.
     */
    public static boolean showCallButton(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        boolean simState = false;
        if (tm != null) {
            switch (tm.getSimState()) {
                case TelephonyManager.SIM_STATE_ABSENT:
                    simState = false;
                    break;
                case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                    simState = false;
                    break;
                default:
                    simState = true;
                    break;
            }
        }
        return simState;
    }

    public static Bitmap scaleImage(Bitmap bitmap, int boundaryWidth) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Width becomes boundaryWidth and the height keeps the aspect ratio; multiplying before
        // dividing limits integer rounding, so a 400x300 bitmap scaled to 200 gives 200x150.
        return Bitmap.createScaledBitmap(bitmap, boundaryWidth, height * boundaryWidth / width, false);
    }

    /**
     * Collects device, app version, locale, network and screen-size details as string pairs. Any
     * exception stops the filling and the entries added so far are returned, so callers may get a
     * partial map but never null.
     */
    public static Map<String, String> buildDeviceHeader(Context context) {
        Map<String, String> header = new HashMap<String, String>();
        try {
            header.put("locale", TrackApplication.getLocale());
            header.put("brand", android.os.Build.BRAND);
            header.put("device", android.os.Build.DEVICE);
            header.put("model", android.os.Build.MODEL);
            header.put("manufacturer", android.os.Build.MANUFACTURER);
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            header.put("vname", info.versionName);
            header.put("vcode", String.valueOf(info.versionCode));
            header.put("os", android.os.Build.VERSION.RELEASE);

            DisplayMetrics metrics = new DisplayMetrics();
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            if (activeNetwork != null) {
                int type = activeNetwork.getType();
                int subType = activeNetwork.getSubtype();

                // Only Wi-Fi and UMTS mobile get a name; other mobile subtypes stay UNKNOWN, and
                // no roaming or network entries are added when there is no active network.
                String network = "UNKNOWN";

                if (type == ConnectivityManager.TYPE_WIFI) {
                    network = "WIFI";
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    if (subType == TelephonyManager.NETWORK_TYPE_UMTS) {
                        network = "3G";
                    }
                }
                header.put("roaming", String.valueOf(activeNetwork.isRoaming()));
                header.put("network", network);
            }
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            header.put("carrier", manager.getNetworkOperatorName());
            // Large and extra-large screens both report as tablet; every smaller size reports as
            // phone.
            if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                header.put("platform", "ANDROID_TABLET");
            } else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                header.put("platform", "ANDROID_TABLET");
            } else {
                header.put("platform", "ANDROID_PHONE");
            }
        } catch (Exception e) {

        }
        return header;
    }

    /**
     * Haversine formula: a is the squared half-chord between the points and c the central angle in
     * radians, so the result is in metres. For example, two equator points one degree of longitude
     * apart give c of about 0.017453, or about 111,319 m.
     */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dlat = DEG_TO_RAD * (lat2 - lat1);
        double dlon = DEG_TO_RAD * (lon2 - lon1);
        double a = (Math.sin(dlat / 2D) * Math.sin(dlat / 2D)) +
                Math.cos(lat1 * DEG_TO_RAD) *
                        Math.cos(lat2 * DEG_TO_RAD) *
                        (Math.sin(dlon / 2D) * Math.sin(dlon / 2D));
        double c = 2D * Math.atan2(Math.sqrt(a), Math.sqrt(1D - a));

        double distance = EQUATORIAL_EARTH_RADIUS * 1000 * c;

        Log.d("Distance", distance + "");

        return distance;
    }

    /**
     * Shows msg in a popup anchored below anchoor, with a full-screen transparent dialog behind it
     * that catches taps; tapping the dialog's ll_reff view dismisses the dialog, and its dismiss
     * listener also closes the popup. popUpPostion 0 lifts the popup 30 px toward the anchor and
     * any other value 180 px, both shifted 50 px right.
     */
    public static void popUpWindow(View anchoor, String msg, final Context context, TrackApplication application, int popUpPostion) {
        final Dialog dialog = new Dialog(context, R.style.search_places_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setContentView(R.layout.fake_dialog);
        dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialog.findViewById(R.id.ll_reff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });
        // Initialize a new instance of LayoutInflater service
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // Inflate the custom layout/view
        View customView = inflater.inflate(R.layout.dilaog_pop_up, null);
        RelativeLayout rl_pop_up = (RelativeLayout) customView.findViewById(R.id.rl_reff_popup);
        LinearLayout ll_pop_up = (LinearLayout) customView.findViewById(R.id.ll_reff_boarder);
        TextView tv_pop_up = (TextView) customView.findViewById(R.id.tv_pop_up);
        tv_pop_up.setText(msg);

        // Closes any popup left from an earlier call so only one stays on screen.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        popupWindow = new PopupWindow(
                customView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        if (popUpPostion == 0)
            popupWindow.showAsDropDown(anchoor, 50, -30);
        else
            popupWindow.showAsDropDown(anchoor, 50, -180);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // The border uses the header background colour, the inner area the header title colour and
        // the text the header background colour, so the text matches the border.
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), ll_pop_up);
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getTitle(), rl_pop_up);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getBg(), tv_pop_up);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Any touch on the popup closes it; returning false lets the touch pass on unconsumed.
        customView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Dismiss the popup window
                popupWindow.dismiss();
                return false;
            }
        });
    }

    /**
     * Parses date with the given pattern in the default locale and time zone; returns null when
     * either argument is null or parsing fails, after printing the stack trace.
     */
    public static Calendar convertStringToCalendar(String date, String format) {
        Calendar expDate = null;
        Date expectedDate = null;
        if (format != null && date != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format);
            try {
                expectedDate = dateFormat.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (expectedDate != null) {
                expDate = Calendar.getInstance();
                expDate.setTime(expectedDate);
            }
        }
        return expDate;
    }

    public static Uri getURIFromFile(Context context, File file) {
        // The authority string must match a FileProvider declared in the app manifest, or
        // getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, "com.citygps.provider", file);
    }

    /**
     * Instance method, unlike the rest of the class: adds the full-screen flag to the activity's
     * window, which hides the status bar.
     */
    public void fullscreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Creates an empty, uniquely named file JPEG_<yyyyMMdd_HHmmss>_<random>.jpg in the public
     * DCIM/Camera folder, creating the folder if needed; returns null when the file cannot be
     * created.
     */
    public static File createImageFile() {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir =  new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Camera");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File image = null;
        try {
            image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
            );
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * True only when both fine and coarse location permissions are granted.
     */
    public static boolean checkPermission(final Context context) {
        return PermissionChecker.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PermissionChecker.PERMISSION_GRANTED && PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PermissionChecker.PERMISSION_GRANTED;
    }
    /**
     * Walks the enabled providers in the order the location manager lists them and returns the
     * first non-null last known fix; returns null without permission, with no cached fix, or when
     * the lookup throws.
     */
    public static Location getLastKnownLocation(Context context) {
        Location bestLocation = null;
        if(checkPermission(context)) {
            try {
                LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                List<String> providers = mLocationManager.getProviders(true);
                for (String provider : providers) {
                    Location l = mLocationManager.getLastKnownLocation(provider);
                    if (l == null) {
                        continue;
                    }
                    return l;
                }
            } catch (Exception e) {

            }
        }
        return bestLocation;
    }
}
