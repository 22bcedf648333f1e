/*
 * Static helpers shared by the screens: they localise text through TrackApplication's language
 * map, turn API results into toasts, retry dialogs or logout, keep one progress dialog per
 * activity, build coloured drawables, parse and pick dates, check location, and move pictures
 * between the camera, files, Base64 text and shaped bitmaps. handleResponse is the central path: a
 * callback passes in its error and response and gets back whether to use the data. Two pieces of
 * static state span calls: progressDialogs, shared by showProgress and hideProgress, and paths,
 * set by cameraOpen and read or cleared through getPaths and deleteFilePath, so only one pending
 * camera file is tracked.
 */
package com.cyrobex.track.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDate;
import com.cyrobex.track.api.listeners.OnPostResult;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.Constants;
import com.cyrobex.track.model.User;
import com.cyrobex.track.response.CustomerResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.views.GenericToast;
import com.cyrobex.track.views.TrackOlapActivity;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

public class Utils {
    /**
     * Keyed by activity, so showProgress reuses a single dialog per activity and hideProgress
     * finds the same one.
     */
    private static final Map<Activity, ProgressDialog> progressDialogs = new WeakHashMap<>();
    /**
     * Path of the file last handed to the camera; it is shared by all callers, so a second
     * cameraOpen before the first result is read replaces it.
     */
    private static String paths;

    /**
     * The text in the server's language map for the current locale, or the text itself.
     */
    public static String getLocaleValue(Context context, String text) {
        // The instanceof check guards the cast; an application that is not TrackApplication falls
        // through and gets the text unchanged.
        if (context != null && text != null && context.getApplicationContext() instanceof TrackApplication) {
            Map<String, String> values = ((TrackApplication) context.getApplicationContext()).getAppLocale();
            // A key mapped to null counts as missing, so the original text comes back rather than
            // null.
            if (values != null && values.get(text) != null) {
                return values.get(text);
            }
        }
        return text;
    }

    public static boolean isNotEmpty(String value) {
        // Whitespace-only text counts as empty: "  " gives false, " a " gives true.
        return value != null && value.trim().length() > 0;
    }

    /**
     * The context behind a callback: an activity, a dialog's context or a fragment's activity.
     */
    public static Context getContext(Object owner) {
        // Context is tested first, so an activity passed as owner is returned as is;
        // TrackOlapActivity is reached only when the owner is none of the other types, and a
        // detached Fragment yields null from getActivity.
        if (owner instanceof Context) {
            return (Context) owner;
        } else if (owner instanceof Dialog) {
            return ((Dialog) owner).getContext();
        } else if (owner instanceof Fragment) {
            return ((Fragment) owner).getActivity();
        } else if (owner instanceof TrackOlapActivity) {
            return ((TrackOlapActivity) owner).getContext();
        }
        return null;
    }

    private static Activity getActivity(Context context) {
        // Unwraps ContextWrapper layers, such as a dialog's themed context, until an Activity
        // appears; reaching a base that is not a ContextWrapper ends the loop with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static boolean handleResponse(APICallBack callBack, APIError error, GenericResponse response, TrackOlapActivity activity, int reqId) {
        // Shorter form: network dialog on, messages and session handling on, not a logout call.
        return handleResponse(callBack, error, response, activity, true, reqId);
    }

    /**
     * showNetworkDialog false keeps a network failure silent (later list pages).
     */
    public static boolean handleResponse(APICallBack callBack, APIError error, GenericResponse response, TrackOlapActivity activity, boolean showNetworkDialog, int reqId) {
        // Fills in showMessage and handleSession as true, isLogout as false and entity as null.
        return handleResponse(callBack, error, response, activity, showNetworkDialog, true, true, reqId, false, null);
    }

    /**
     * True when the answer came and the server reports success. Otherwise: a network failure
     * offers retry (callBack.process) or close (callBack.onNetworkErrorClose) when
     * showNetworkDialog is set; a server refusal toasts its message when showMessage is set; an
     * expired session logs out when handleSession is set. For the logout call itself
     * (isLogout) an expired session counts as done.
     */
    public static boolean handleResponse(final APICallBack callBack, APIError error, GenericResponse response, TrackOlapActivity activity,
                                         boolean showNetworkDialog, boolean showMessage, boolean handleSession, final int reqId,
                                         boolean isLogout, Object entity) {
        // The activity's context wins over the callback's; when neither gives one, context is null
        // and every toast and the dialog below are skipped.
        Context context = activity != null ? activity.getContext() : getContext(callBack);
        // A null error means a reply arrived, so success depends only on response.isS().
        if (error == null) {
            if (response != null && response.isS()) {
                // A reply that is only the envelope (e.g. forgot password) has nothing but its message to show.
                if (showMessage && context != null && response.getClass() == GenericResponse.class && isNotEmpty(response.getMsg())) {
                    toast(context, response.getMsg());
                }
                return true;
            }
            // A null response or a blank msg falls back to the localised generic error text.
            if (showMessage && context != null) {
                String msg = response != null ? response.getMsg() : null;
                toast(context, isNotEmpty(msg) ? msg : getLocaleValue(context, context.getString(R.string.error)));
            }
            return false;
        }
        // Session expiry is tested before the network codes, so it never gets the retry dialog.
        if (error.getCode() == APIError.SESSION_EXPIRED) {
            if (isLogout) {
                return true;
            }
            if (showMessage && context != null && isNotEmpty(error.getMessage())) {
                toast(context, error.getMessage());
            }
            if (handleSession) {
                if (callBack != null) {
                    callBack.onLogOut(reqId);
                }
                // Skipped when the activity is itself the callback, which has already received
                // onLogOut.
                if (activity != null && activity != callBack) {
                    activity.logout();
                }
            }
            return false;
        }
        if (error.getCode() == APIError.NETWORK || error.getCode() == APIError.TIMEOUT) {
            // A timeout also tells the callback through onRequestTimeOut, then gets the same
            // dialog or toast as a network failure.
            if (error.getCode() == APIError.TIMEOUT && callBack != null) {
                callBack.onRequestTimeOut();
            }
            // The dialog needs a live Activity window and a callback to retry with; a context that
            // unwraps to no Activity, a finishing activity or a null callback falls to the toast
            // branch.
            Activity host = getActivity(context);
            if (showNetworkDialog && host != null && !host.isFinishing() && callBack != null) {
                new AlertDialog.Builder(context)
                        .setTitle(getLocaleValue(context, context.getString(R.string.error)))
                        .setMessage(getLocaleValue(context, context.getString(R.string.network_error)))
                        .setCancelable(false)
                        .setPositiveButton(getLocaleValue(context, context.getString(R.string.retry)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry hands reqId back, so the callback can repeat the same
                                // request.
                                callBack.process(reqId);
                            }
                        })
                        .setNegativeButton(getLocaleValue(context, context.getString(R.string.cncl)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callBack.onNetworkErrorClose();
                            }
                        }).show();
            } else if (showMessage && context != null) {
                // Reached when the dialog cannot be shown or showNetworkDialog is false; with
                // showMessage true, as the shorter overloads pass, the failure is still toasted.
                toast(context, getLocaleValue(context, context.getString(R.string.network_error)));
            }
            return false;
        }
        // Any other error code: the error's own message if present, else the localised generic
        // error.
        if (showMessage && context != null) {
            toast(context, isNotEmpty(error.getMessage()) ? error.getMessage() : getLocaleValue(context, context.getString(R.string.error)));
        }
        return false;
    }

    private static void toast(Context context, String message) {
        // Every toast from these helpers goes through the GenericToast instance for the context,
        // at short duration.
        GenericToast.getInstance(context).show(message, Toast.LENGTH_SHORT);
    }

    public static void showProgress(String message, boolean cancelable, Activity activity) {
        // A missing or finishing activity cannot host a dialog window, so the call does nothing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Reusing the activity's dialog means repeated calls only update message and cancelable
        // and never stack dialogs.
        ProgressDialog dialog = progressDialogs.get(activity);
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            progressDialogs.put(activity, dialog);
        }
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void hideProgress(Activity activity) {
        // remove rather than get drops the entry even when the dialog is not showing, so the next
        // showProgress builds a fresh dialog.
        ProgressDialog dialog = progressDialogs.remove(activity);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * VISIBLE when the signed-in customer holds the permission named by key: the customer's
     * permission string has '1' at the key's index in TrackApplication's permission keys. With no
     * permission string every action shows.
     */
    public static Integer getPermissionVisibility(Context context, String key) {
        // Precondition: the application must be TrackApplication, since it is cast without a check
        // and any other class throws ClassCastException.
        TrackApplication application = (TrackApplication) context.getApplicationContext();
        CustomerResponse customer = application.getConfig() != null ? application.getConfig().getCustomer() : null;
        // No config, no customer or no permission string means no restriction.
        if (customer == null || customer.getPermissions() == null) {
            return View.VISIBLE;
        }
        Integer index = application.getPermissionKeys().get(key);
        String permissions = customer.getPermissions();
        // Example: a key mapped to index 2 with permissions "1101" finds '0' and gives GONE; an
        // unknown key, or an index at or past the string's end, also gives GONE.
        return index != null && index < permissions.length() && permissions.charAt(index) == '1' ? View.VISIBLE : View.GONE;
    }

    public static User readUserFromPref(Context context) {
        // The user is stored as JSON under USER_PREF_NAME in the PREFS_NAME preferences; with
        // nothing saved the result is null, and malformed JSON makes Gson throw rather than return
        // null.
        String json = context.getSharedPreferences(TrackAPIManager.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(TrackAPIManager.USER_PREF_NAME, null);
        return json != null ? new Gson().fromJson(json, User.class) : null;
    }

    // Colours and drawables

    /**
     * An input frame in the colour: a thin border, a thicker one with a light fill when pressed
     * or focused.
     */
    public static Drawable getSelectorDrawable(String color) {
        // Color.parseColor throws IllegalArgumentException for text it cannot read, such as a
        // colour without its leading '#'.
        int c = Color.parseColor(color);
        GradientDrawable pressed = new GradientDrawable();
        pressed.setCornerRadius(8);
        // The pressed fill is the same colour at alpha 40 of 255, roughly 16% opaque.
        pressed.setColor(Color.argb(40, Color.red(c), Color.green(c), Color.blue(c)));
        pressed.setStroke(4, c);
        GradientDrawable normal = new GradientDrawable();
        normal.setCornerRadius(8);
        normal.setColor(Color.TRANSPARENT);
        normal.setStroke(2, c);
        StateListDrawable states = new StateListDrawable();
        // States are matched in order, so pressed and focused must come before the empty set,
        // which matches every state.
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(new int[]{android.R.attr.state_focused}, pressed);
        states.addState(new int[]{}, normal);
        return states;
    }

    public static Drawable cornerBtn(String color) {
        GradientDrawable drawable = new GradientDrawable();
        // The radius is in pixels, not dp, so the corners look smaller on denser screens.
        drawable.setCornerRadius(10);
        drawable.setColor(Color.parseColor(color));
        return drawable;
    }

    public static Drawable roundedBox(int color, int radius, int stroke, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        drawable.setStroke(stroke, strokeColor);
        return drawable;
    }

    public static void setBackground(String color, View view) {
        view.setBackgroundColor(Color.parseColor(color));
    }

    public static void setTextColor(String color, TextView textView) {
        textView.setTextColor(Color.parseColor(color));
    }

    public static boolean isColorDark(int color) {
        // Perceived brightness weighs green most: white (255,255,255) gives darkness 0 and pure
        // blue (0,0,255) gives 1 - 0.114 = 0.886, so blue counts as dark.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness >= 0.5;
    }

    public static int setAlpha(String color, int alpha, Activity activity) {
        int c = Color.parseColor(color);
        // Example: "#FF0000" with alpha 128 gives 0x80FF0000, the same red at about half opacity.
        return Color.argb(alpha, Color.red(c), Color.green(c), Color.blue(c));
    }

    public static Integer randomColorGen() {
        Random random = new Random();
        // nextInt(256) gives 0..255 for each channel, while alpha stays fully opaque.
        return Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
    }

    public static String firstTWoCharString(String text) {
        if (text == null) {
            return null;
        }
        text = text.trim();
        // Trims first, so "  Abcd" gives "Ab"; text of two or fewer characters comes back whole,
        // and null stays null.
        return text.length() > 2 ? text.substring(0, 2) : text;
    }

    public static void setTaskBarColored(Activity activity) {
        // Translucent status has to be cleared and system bar backgrounds enabled, or
        // setStatusBarColor has no visible effect.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(TrackApplication.statusBar);
    }

    public static void fullscreen(Activity activity) {
        new AndroidUtils().fullscreen(activity);
    }

    public static int generateViewId() {
        return AndroidUtils.generateViewId();
    }

    // Views

    public static void expandText(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void collapseText(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Points the arrow down when its section is collapsed, up when it is open.
     */
    public static void rotateArrow(ImageView arrow, boolean collapsed) {
        // The rotation is absolute rather than relative, so repeated calls with the same flag
        // leave the arrow in place; the turn takes 200 ms.
        arrow.animate().rotation(collapsed ? 0 : 180).setDuration(200).start();
    }

    /**
     * The marker picture for a vehicle of this type; every vehicle type shares one picture, tinted
     * by its colour.
     */
    public static int getVehicleImgType(String type) {
        return R.drawable.vehicle_marker;
    }

    public static void getVehicleImgTypeDevice(String type, ImageView imageView) {
        imageView.setImageResource(getVehicleImgType(type));
    }

    public static void copyToClipboard(Context context, String text, String message) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The message serves both as the clip label and as the toast text.
        clipboard.setPrimaryClip(ClipData.newPlainText(message, text));
        toast(context, message);
    }

    // Dates

    /**
     * Milliseconds or "yyyy-MM-dd HH:mm" text as a Calendar; null when it is neither.
     */
    public static Calendar getConvertDateFormat(String date) {
        if (date == null) {
            return null;
        }
        try {
            Calendar calendar = Calendar.getInstance();
            // Plain digits are read as epoch milliseconds in the device's time zone, so "1000"
            // gives one second after the epoch; any other text throws NumberFormatException and
            // falls to the pattern parse.
            calendar.setTimeInMillis(Long.parseLong(date.trim()));
            return calendar;
        } catch (NumberFormatException e) {
            // The pattern comes from TrackApplication.COMMON_DATE_FORMAT, so the accepted text
            // changes with it.
            return AndroidUtils.convertStringToCalendar(date, TrackApplication.COMMON_DATE_FORMAT.toPattern());
        }
    }

    /**
     * A date picker starting on date (today when null); pastOnly stops it at today, minDate (may
     * be null) is the earliest day. The pick goes to onDate with its dd/MM/yyyy text.
     */
    public static void getDatePicker(Calendar date, Activity activity, final OnDate onDate, boolean pastOnly, String title, Calendar minDate) {
        // start only seeds the picker's first day and is never changed.
        final Calendar start = date != null ? date : Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // Calendar.set leaves the time of day at the current time; month is zero-based,
                // the same as the picker reports it.
                picked.set(year, month, dayOfMonth);
                onDate.getDate(picked, Constants.dateFormat.format(picked.getTime()));
            }
        }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        if (pastOnly) {
            // The maximum is the current instant, so today itself stays selectable.
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }
        if (minDate != null) {
            dialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
        }
        dialog.setTitle(title);
        dialog.show();
    }

    // Location and outside apps

    /**
     * -1 without the location permission, else the system location mode (0 off, 2 battery
     * saving).
     */
    public static int getLocationMode(Context context) {
        // Callers must treat -1 apart from the location modes, since it is checked before any
        // setting is read.
        if (!AndroidUtils.checkPermission(context)) {
            return -1;
        }
        // LOCATION_MODE_OFF is returned when the setting has no value.
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
    }

    /**
     * Tells that location is off or in battery-saving mode and offers its settings.
     */
    public static void buildMapNoGps(String message, final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getLocaleValue(activity, activity.getString(R.string.open_settings)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings; since the dialog is not cancelable,
                        // only its two buttons close it.
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(getLocaleValue(activity, activity.getString(R.string.cncl)), null)
                .show();
    }

    /**
     * Asks each enabled provider for one fix, so the last known location is fresh for the
     * screens that read it.
     */
    public static void fetchLocation(Activity activity) {
        if (!AndroidUtils.checkPermission(activity)) {
            return;
        }
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The listener ignores every callback: requestSingleUpdate only needs a receiver, and the
        // request is made so the providers refresh their last known location.
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            // getProviders(true) lists only enabled providers, so disabled ones are never asked.
            for (String provider : manager.getProviders(true)) {
                // Updates are delivered on the main looper, so the request does not need a looper
                // on the calling thread.
                manager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public static void openStore(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    // Pictures and files

    /**
     * Starts the camera (request Constants.CAMERA_CODE) writing into a new file, whose path is
     * kept for getPaths; returns the file's uri, null when no file could be made.
     */
    public static Uri cameraOpen(Activity activity) {
        File file = AndroidUtils.createImageFile();
        // No file could be made, so the camera is not started and paths is left as it was.
        if (file == null) {
            return null;
        }
        // The path is stored before launch because the camera writes to the EXTRA_OUTPUT uri, and
        // the result handler finds the file through getPaths.
        setPaths(file.getAbsolutePath());
        Uri uri = AndroidUtils.getURIFromFile(activity, file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The grant flags let the camera app write through the content uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, Constants.CAMERA_CODE);
        } catch (ActivityNotFoundException e) {
            // With no camera app the uri is still returned and paths still points at the new,
            // empty file.
            e.printStackTrace();
        }
        return uri;
    }

    public static String getPaths() {
        return paths;
    }

    public static void setPaths(String path) {
        paths = path;
    }

    public static void deleteFilePath() {
        if (paths != null) {
            // The delete result is ignored, so a file that is already gone just clears the path.
            new File(paths).delete();
            paths = null;
        }
    }

    /**
     * The file behind the uri: its path for a file uri, the media store's path for a content
     * uri, else a copy in the cache folder.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file uri already carries its path.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Asks the media store for its DATA column; a provider without it gives no row or no
            // column, and any query error falls through to the copy below.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column >= 0 && cursor.getString(column) != null) {
                    return cursor.getString(column);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed on every path, including the early return with the found path.
            if (cursor != null) {
                cursor.close();
            }
        }
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            // A timestamped name keeps copies from overwriting each other unless two fall in the
            // same millisecond.
            File file = new File(context.getCacheDir(), "upload_" + System.currentTimeMillis());
            OutputStream out = new FileOutputStream(file);
            // Copies in 8 KB chunks, so the content is never held whole in memory.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A Picasso callback that hides the given progress bar once the picture has loaded or failed.
     */
    public static Callback hideOnLoad(final ProgressBar progressBar) {
        return new Callback() {
            @Override
            public void onSuccess() {
                // Hides the bar on success, as onError does on failure, so a failed load never
                // leaves the spinner running.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                progressBar.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Saves the picture as a JPEG in the cache folder and returns its uri.
     */
    public static Uri getImageUri(Context context, Bitmap bitmap) {
        // Each call writes a new timestamped file in the cache folder, which the system may clear.
        File file = new File(context.getCacheDir(), "image_" + System.currentTimeMillis() + ".jpg");
        try {
            OutputStream out = new FileOutputStream(file);
            // JPEG at quality 90 of 100; a write failure is only logged, and the uri of the file
            // is still returned.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Uri.fromFile gives a file uri, which getRealPathFromUri turns straight back into the
        // path.
        return Uri.fromFile(file);
    }

    /**
     * Turns the picture upright by the orientation its EXIF data records.
     */
    public static Bitmap rotateImageIfRequired(Context context, Bitmap bitmap, Uri uri) throws IOException {
        // EXIF is read from the uri, not the bitmap, because a decoded bitmap carries no EXIF
        // data.
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            return bitmap;
        }
        int orientation;
        try {
            // A missing orientation tag reads as ORIENTATION_NORMAL, so the bitmap comes back
            // unchanged.
            orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } finally {
            in.close();
        }
        int degrees;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            // Flipped and transposed orientations, like normal, return the bitmap as it is.
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Example: a 400x300 bitmap tagged ORIENTATION_ROTATE_90 becomes 300x400; filter true
        // smooths the resampling.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The picture cut to the circle inside it.
     */
    public static Bitmap getCroppedBitmap(Bitmap bitmap) {
        // The shorter side sets the circle: a 400x300 picture gives a 300x300 output.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The circle is drawn first; SRC_IN then keeps bitmap pixels only where the circle is
        // opaque.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Centres the square crop on the longer side: for 400x300, left is 50 and top is 0.
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    /**
     * The picture as Base64 PNG text.
     */
    public static String BitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality hint, so a photo can give long text.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Base64.DEFAULT breaks lines every 76 characters; StringToBitMap decodes with the same
        // flag.
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    public static Bitmap StringToBitMap(String encoded) {
        try {
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            // decodeByteArray returns null for bytes that are not an image, and text that is not
            // Base64 throws IllegalArgumentException, which also yields null.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * BitMapToString off the main thread; the text is handed to result on the main thread.
     */
    public static void bitMapToString(final Bitmap bitmap, final OnPostResult result) {
        // A new thread per call keeps the encoding of a large picture off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String encoded = BitMapToString(bitmap);
                // Posting to the main looper lets result touch views directly.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        result.sendResult(encoded);
                    }
                });
            }
        }).start();
    }
}
