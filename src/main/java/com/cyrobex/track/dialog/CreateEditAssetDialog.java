/*
 * Shows a full-screen form for creating, editing or deleting one vehicle, employee or generic
 * asset, and picks the fields to show from the type string given to the constructor. When editing,
 * the constructor copies the existing Asset into an AssetCreateRequest held in
 * assetCreateRequest_temp. onCreate binds and styles the views, then fetchVehicleSpec loads spec
 * metadata from the cache or through process(0), after which initSpinnerData and autoPopulateData
 * fill the form. Pressing done runs createVehicleAsset and its chained validators, which build a
 * fresh request and call process(1) to create or process(2) to send a field map for an update.
 * Each network call starts in process with a request code, and onResponse handles the reply under
 * the same code by redrawing lists, dismissing the dialog or refreshing the host activity.
 */
package com.cyrobex.track.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.content.PermissionChecker;
import android.text.InputType;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.adapter.AddVehicleSpinnerAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnGroupSelect;
import com.cyrobex.track.api.listeners.OnPostResult;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.commons.Constants;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.ColorPicker;
import com.cyrobex.track.manager.LocalePreferences;
import com.cyrobex.track.model.ApiURL;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.AssetCreateRequest;
import com.cyrobex.track.model.AssetGroupResponse;
import com.cyrobex.track.model.EmpManager;
import com.cyrobex.track.model.Manufacturer;
import com.cyrobex.track.model.TagList;
import com.cyrobex.track.model.VehicleSpecMeta;
import com.cyrobex.track.model.VehicleSpecMetaResponse;
import com.cyrobex.track.response.AssetGroupListResponse;
import com.cyrobex.track.response.EmpManagerResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.TagResponse;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.validators.EmailOrMobileValidator;
import com.cyrobex.track.validators.PasswordValidator;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the callback for its own API calls (process/onResponse), for the asset group picker
 * (selectGroup) and for permission results (onPermissionReceived), so the host activity and the
 * managers talk back to this one object.
 */
public class CreateEditAssetDialog extends Dialog implements APICallBack, OnGroupSelect, PermissionReceiver {
    /**
     * Parses the dob and doj strings of an existing employee in the constructor only, using the
     * default locale and time zone. A value such as "...T00:00:00" becomes epoch millis at local
     * midnight of that day.
     */
    private final SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private FragmentActivity baseActivity;
    private TrackApplication application;
    /**
     * Holds this dialog and is passed as the callback to every TrackAPIManager call. onResponse
     * sets it to null after dismissing on codes 1, 2 and 4.
     */
    private CreateEditAssetDialog instance;
    /**
     * After initSpinnerData runs, index 0 holds the localized "type" placeholder, so a spinner
     * position equals a list index and position 0 means that nothing has been chosen.
     */
    private List<String> types = new ArrayList<>();//Vehicle Type
    /**
     * Filled by initSpinnerYear: the placeholder, then the current year counting down, so the
     * spinner position can index this list directly.
     */
    private List<String> years = new ArrayList<>();
    /**
     * The year loop includes both ends, so if the current year is Y the list holds Y down to Y-50.
     * That is 51 years plus the placeholder.
     */
    private final Integer MAX_ASSET_LIFE_SUPPORT_YRS = 50;
    private Asset asset;
    private Spinner spn_manufacture;
    private Spinner spn_model;
    private ImageView iv_done;
    /**
     * A "#rrggbb" string that comes either from the color picker or from the stored color or
     * label. null means no color has been chosen yet, and all three validation paths reject that.
     */
    private String vehicleColor;
    /**
     * Backs ManagerSpinnerAdapter directly. onResponse code 6 refills it with a placeholder at
     * index 0 whose id is null, followed by the managers from the server.
     */
    private List<EmpManager> empManagers = new ArrayList<>();
    private TextView tv_color;
    private FontTextView tv_dob;
    private FontTextView tv_doj;
    private AutoValidationEditText et_email;
    private AutoValidationEditText et_address;
    private AutoValidationEditText et_password;
    private Spinner spn_year;
    private List<String> spn_list_manufacturers = new ArrayList<>();
    private List<String> spn_list_model = new ArrayList<>();
    private List<String> spn_list_role = new ArrayList<>();
    private List<String> spn_list_fuel = new ArrayList<>();
    private List<String> spn_list_bgrp = new ArrayList<>();
    /**
     * Maps a role's display name to its role key, the reverse of the configured map. A config
     * entry "Manager" -> "Team Manager" is stored here as "Team Manager" -> "Manager", and
     * emp_role always holds the key side.
     */
    private Map<String, String> empRoles = new HashMap<>();
    /**
     * Maps a fuel display name to its fuel key, reversed from the customer config, so the fuel
     * spinner listener can turn the picked text into the key sent as fuelType.
     */
    private Map<String, String> rMFuel = new HashMap<>();
    /**
     * Maps a gender display name to its key, plus one "emp_gender" entry holding the placeholder
     * text. Its insertion order matches the gender spinner list, which autoPopulateData relies on
     * when it counts entries as spinner positions.
     */
    private LinkedHashMap<String, String> empGender = new LinkedHashMap<>();
    private AddVehicleSpinnerAdapter spn_manufacturer_adapter;
    private ManagerSpinnerAdapter spn_manager_adapter;
    private AddVehicleSpinnerAdapter spn_model_adapter;
    /**
     * The ARGB int of the last color tapped in the picker grid; stays -1 until one is chosen.
     */
    private int mPickedColor = -1;
    /**
     * Stays null until it is read from LocalePreferences or returned by process(0). The type
     * spinner listener iterates it, so the spinners are built only once it is set.
     */
    private VehicleSpecMetaResponse vehicleSpecMetaResponse = null;
    /**
     * assetCreateRequest is rebuilt on every submit and is the body sent by process(1) and
     * process(2). assetCreateRequest_temp keeps the copy made in the constructor: it decides edit
     * versus create, supplies the id, and feeds autoPopulateData.
     */
    private AssetCreateRequest assetCreateRequest, assetCreateRequest_temp;
    /**
     * 0 when the dialog creates a new asset, 1 when it edits one. Set once in the constructor from
     * whether an Asset was passed.
     */
    private int type;
    /**
     * Content Uri of the file the camera app writes to. onActivityResult reads it again for
     * CAMERA_CODE because the camera result carries no data Uri.
     */
    private Uri filepath;
    /**
     * Epoch millis of the chosen or stored date of birth; 0 means not set, and validate1 refuses
     * to continue while it is 0.
     */
    private long dob = 0;
    private long doj = 0;
    /**
     * Uri string of the resized image cached by getImageUri, handed to ImageViewer together with
     * the stored thumb.
     */
    private String path = null;
    private List<AssetGroupResponse> assetGroupResponses = new ArrayList<>();
    private RelativeLayout rl_asset_group;
    private Spinner spn_emp_gender, spn_emp_bgrp;
    private LocalePreferences localePreferences;
    private FontTextView tv_asset_groups;
    /**
     * Id of the picked asset group, or null if none is picked. It is written into the update maps
     * only when it is non-null.
     */
    private String assetGroupId;
    private AssetGroupListDialog assetGroupListDialog;
    /**
     * Maps each tag definition to its input view: an AutoValidationEditText for TEXT and NUMBER, a
     * Spinner for LIST. Insertion order follows the tag list from the server, so
     * createEmployeeData reports the first missing mandatory tag in that order.
     */
    private LinkedHashMap<TagList, Object> empTagsEditM = new LinkedHashMap<>();
    private List<TagList> assetTagList = new ArrayList<>();
    private LinearLayout optional, ll_op_emp, ll_op_veh, ll_add_tags_mandatory, ll_add_tags_optional;
    private FontTextView tv_spn_manager, tv_mileage, tv_asset_group, tv_spn_fuel_type;
    private CheckBox cb_tracker, cb_tracker_visibility, cb_auto_punch_out, cb_manpower;
    private LinearLayout ll_disable_manpower;
    private RelativeLayout rl_manpower_status;

    /**
     * context must be a FragmentActivity, because it is cast straight away. ass_type is compared
     * case-sensitively here with "VEHICLE" and "EMPLOYEE", and anything else is treated as a
     * generic asset; when asset is non-null, ass_type must not be null.
     */
    public CreateEditAssetDialog(Context context, Asset asset, String ass_type) {
        super(context, R.style.add_vehicle_dialog);
        instance = this;
        // Keeps the soft keyboard hidden when the dialog opens, so the form shows without covering
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        baseActivity = (FragmentActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        // Starts each dialog with no asset tags; only an edited employee adds its current tags
        // below.
        assetTagList.clear();
        if (asset != null) {
            this.asset = asset;
            if (ass_type.equals("VEHICLE")) {
                assetCreateRequest = new AssetCreateRequest();
                assetCreateRequest.setName(asset.getTitle());
                assetCreateRequest.setId(asset.getId());
                assetCreateRequest.setNumber(asset.getNumber());
                assetCreateRequest.setAssetGroupId(asset.getGroupId());
                assetCreateRequest.setType(AssetCreateRequest.AssetType.VEHICLE);
                // VehicleSpecification is an inner class, so a throwaway AssetCreateRequest
                // supplies the enclosing instance it needs.
                AssetCreateRequest.VehicleSpecification vehicleSpecification = (new AssetCreateRequest()).new VehicleSpecification();
                vehicleSpecification.setType(asset.getType());
                vehicleSpecification.setColor(asset.getColor());
                vehicleSpecification.setModel(asset.getModel());
                vehicleSpecification.setManufacture(asset.getManufacture());
                vehicleSpecification.setYear(asset.getPurchaseYear());
                vehicleSpecification.setMileage(asset.getMileage());
                vehicleSpecification.setFuelType(asset.getFuelType());
                assetCreateRequest.setSpecification(vehicleSpecification);
            } else if (ass_type.equals("EMPLOYEE")) {
                assetCreateRequest = new AssetCreateRequest();
                assetCreateRequest.setName(asset.getTitle());
                assetCreateRequest.setId(asset.getId());
                assetCreateRequest.setNumber(asset.getNumber());
                assetCreateRequest.setType(AssetCreateRequest.AssetType.EMPLOYEE);
                assetCreateRequest.setAssetGroupId(asset.getGroupId());
                // Despite its name, this variable holds the employee specification copied from the
                // asset.
                AssetCreateRequest.EmployeeSpecification vehicleSpecification = (new AssetCreateRequest()).new EmployeeSpecification();
                vehicleSpecification.setEmail(asset.getEmail());
                vehicleSpecification.setRole(asset.getRole());
                vehicleSpecification.setAddr(asset.getAddr());
                vehicleSpecification.setThumb(asset.getThumb());
                vehicleSpecification.setGender(asset.getGender());
                vehicleSpecification.setLabel(asset.getColor());
                vehicleSpecification.setTrack(asset.isTrack());
                vehicleSpecification.setBgrp(asset.getBgrp());
                vehicleSpecification.setParentId(asset.getParentId());
                // Manpower is copied only when the asset has one, so a null leaves the
                // specification's own value in place.
                if (asset.getManpower() != null)
                    vehicleSpecification.setManpower(asset.getManpower());
                vehicleSpecification.setAutoPunchOutDisable(asset.isAutoPunchOutDisable());
                AssetCreateRequest.AppSettings appSettings = (new AssetCreateRequest()).new AppSettings();
                // Keeps the asset's current tag values so formDetailsView can prefill the tag
                // inputs once the tag definitions arrive through process(5).
                assetTagList.addAll(asset.getTags());
                appSettings.setControlTrack(asset.isControlTrack());
                vehicleSpecification.setAppSettings(appSettings);
                // A failed parse is swallowed and dob stays 0, so on edit the user must pick a
                // date before validate1 lets the form through. On success, dob mirrors the stored
                // date so selectDob opens on it.
                if (asset.getDob() != null) {
                    try {
                        vehicleSpecification.setDob(dt.parse(asset.getDob()).getTime());
                        dob = vehicleSpecification.getDob();
                    } catch (Exception e) {
                    }
                }
                // Same handling as dob: a parse failure leaves doj at 0, and a success seeds the
                // joining-date picker.
                if (asset.getDoj() != null) {
                    try {
                        vehicleSpecification.setDoj(dt.parse(asset.getDoj()).getTime());
                        doj = vehicleSpecification.getDoj();
                    } catch (Exception e) {
                    }
                }
                assetCreateRequest.setEmployeeSpecification(vehicleSpecification);
            } else {
                assetCreateRequest = new AssetCreateRequest();
                assetCreateRequest.setName(asset.getTitle());
                assetCreateRequest.setId(asset.getId());
                assetCreateRequest.setNumber(asset.getNumber());
                assetCreateRequest.setType(AssetCreateRequest.AssetType.ASSET);
                assetCreateRequest.setAssetGroupId(asset.getGroupId());
                AssetCreateRequest.AssetSpecification vehicleSpecification = (new AssetCreateRequest()).new AssetSpecification();
                vehicleSpecification.setType(asset.getType());
                vehicleSpecification.setColor(asset.getColor());
                assetCreateRequest.setAssetSpecification(vehicleSpecification);
            }
        }
        // Both fields point to the same object here; autoPopulateData later makes
        // assetCreateRequest refer to it again, until a submit replaces it.
        assetCreateRequest_temp = assetCreateRequest;
        // ass_type is kept for the whole life of the dialog and drives layout, validation, update
        // map choice and which list the host refreshes.
        this.ass_type = ass_type;
        // type becomes 0 when no asset was given (create) and 1 when one was (edit). onCreate,
        // emailValidate and disableField read it.
        if (assetCreateRequest_temp == null)
            type = 0;
        else
            type = 1;
    }

    /**
     * Shows the asset group row only when the current user's account has the asset group feature.
     * For non-vehicle types it also reveals the optional section while hiding fuel type and
     * mileage, which only vehicles use. onCreate calls it last, so it overrides the visibility set
     * earlier there.
     */
    private void groupView() {
        if (application.getCurrentUser().getAccount() != null && application.getCurrentUser().getAccount().getFeatures().isAssetGroup()) {
            if (ass_type.equalsIgnoreCase("VEHICLE")) {
                rl_asset_group.setVisibility(View.VISIBLE);
                tv_asset_group.setVisibility(View.VISIBLE);
            } else if (application.getCurrentUser().getAccount().getFeatures().isAssetGroup()) {
                optional.setVisibility(View.VISIBLE);
                spn_fuel_type.setVisibility(View.GONE);
                tv_spn_fuel_type.setVisibility(View.GONE);
                et_mileage.setVisibility(View.GONE);
                tv_mileage.setVisibility(View.GONE);
            } else {
                optional.setVisibility(View.GONE);
            }
            rl_asset_group.setVisibility(View.VISIBLE);
            tv_asset_group.setVisibility(View.VISIBLE);
        } else {
            rl_asset_group.setVisibility(View.GONE);
            tv_asset_group.setVisibility(View.GONE);
        }
    }

    /**
     * Opens ImageViewer as a separate activity, passing the stored thumb under "data" and the
     * local cached image Uri under "path".
     */
    private void showImageDialog(String uri, String path) {
        Intent intent = new Intent(baseActivity, ImageViewer.class);
        intent.putExtra("data", uri);
        intent.putExtra("path", path);
        baseActivity.startActivity(intent);
    }

    /**
     * Opens on the stored dob, or on today when dob is 0. The callback starts from the current
     * time and only replaces year, month and day, so dob keeps the current time of day. Months are
     * 0-based: month index 4 is shown as "-05-". The shared newCalendar is overwritten each time.
     */
    private void selectDob() {
        newCalendar = Calendar.getInstance();
        if (dob != 0) {
            newCalendar.setTimeInMillis(dob);
        }
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        DatePickerDialog datePickerDialog = new DatePickerDialog(baseActivity, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                newCalendar = Calendar.getInstance();
                newCalendar.set(year, monthOfYear, dayOfMonth);
                tv_dob.setText(dateFormat.format(newCalendar.getTime()));
                tv_dob.setTextColor(Color.BLACK);
                dob = newCalendar.getTimeInMillis();
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        // Sets the latest selectable date to one second before now, so the picker offers no future
        // birth dates.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
        // Removes the picker's title bar, and the empty title keeps the system from showing a
        // default heading.
        datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        datePickerDialog.setTitle("");
        datePickerDialog.show();
    }

    /**
     * Works like selectDob but for doj. No maximum date is set, so any day can be picked; the
     * chosen day is shown as yyyy-MM-dd in tv_doj.
     */
    private void selectDoj() {
        newCalendar = Calendar.getInstance();
        if (doj != 0) {
            newCalendar.setTimeInMillis(doj);
        }
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        DatePickerDialog datePickerDialog = new DatePickerDialog(baseActivity, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                newCalendar = Calendar.getInstance();
                newCalendar.set(year, monthOfYear, dayOfMonth);
                tv_doj.setText(dateFormat.format(newCalendar.getTime()));
                tv_doj.setTextColor(Color.BLACK);
                doj = newCalendar.getTimeInMillis();

            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        datePickerDialog.setTitle("");
        datePickerDialog.show();
    }

    /**
     * Checks fields in a fixed order and stops at the first failure with a localized toast.
     * Vehicle: name, number, year, type, manufacturer, model, color, then createVehicle. Employee:
     * name, number, role, and a chosen manager when the role is Manpower, then validate1. Other
     * assets: name, number, type, color, then createAssetData. Emptiness is tested on the raw
     * text, while the trimmed text is sent.
     */
    private void createVehicleAsset() {
        if (ass_type.equalsIgnoreCase("VEHICLE")) {
            if (!et_vehicle_name.getText().toString().isEmpty()) {
                if (!et_vehicle_no.getText().toString().isEmpty()) {
                    // The null checks guard spinners that are only looked up in onCreate; position
                    // 0 is always the placeholder, so it counts as nothing chosen.
                    if (spn_year != null && spn_year.getSelectedItemPosition() != 0) {
                        if (spn_type != null && spn_type.getSelectedItemPosition() != 0) {
                            if (spn_manufacture != null && spn_manufacture.getSelectedItemPosition() != 0) {
                                if (spn_model != null && spn_model.getSelectedItemPosition() != 0) {
                                    if (vehicleColor != null) {
                                        // Each selected position indexes the list its adapter was
                                        // built over, so picking the second manufacturer (position
                                        // 2) sends spn_list_manufacturers.get(2).
                                        createVehicle(et_vehicle_name.getText().toString().trim(), types.get(spn_type.getSelectedItemPosition()), spn_list_manufacturers.get(spn_manufacture.getSelectedItemPosition()), spn_list_model.get(spn_model.getSelectedItemPosition()), years.get(spn_year.getSelectedItemPosition()), et_vehicle_no.getText().toString().trim(), vehicleColor);
                                    } else {
                                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.vehicle_color)), Toast.LENGTH_SHORT);
                                    }
                                } else {
                                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_veh_model)), Toast.LENGTH_SHORT);
                                }
                            } else {
                                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_veh_manu)), Toast.LENGTH_SHORT);
                            }
                        } else {
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_veh_type)), Toast.LENGTH_SHORT);
                        }
                    } else {
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_purchs_yr_le)), Toast.LENGTH_SHORT);
                    }
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_veh_no)), Toast.LENGTH_SHORT);
                }
            } else {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_veh_name)), Toast.LENGTH_SHORT);
            }
        } else if (ass_type.equalsIgnoreCase("EMPLOYEE")) {
            if (!et_vehicle_name.getText().toString().isEmpty()) {
                if (!et_vehicle_no.getText().toString().isEmpty()) {
                    if (emp_role != null) {
                        // emp_role holds the role key from empRoles, not the display text, so the
                        // comparison works whatever label the config gives that role.
                        if (emp_role.equals("Manpower")) {
                            if (spn_emp_manager.getSelectedItemPosition() != 0) {
                                validate1();
                            } else {
                                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.emp_valid_role_manager)), Toast.LENGTH_SHORT);
                            }
                        } else {
                            validate1();
                        }
                    } else {
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.emp_valid_role)), Toast.LENGTH_SHORT);
                    }
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_emp_no)), Toast.LENGTH_SHORT);
                }
            } else {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_emp_name)), Toast.LENGTH_SHORT);
            }
        } else {
            if (!et_vehicle_name.getText().toString().isEmpty()) {
                if (!et_vehicle_no.getText().toString().isEmpty()) {
                    if (spn_type != null && spn_type.getSelectedItemPosition() != 0) {
                        if (vehicleColor != null) {
                            createAssetData(et_vehicle_name.getText().toString().trim(), types.get(spn_type.getSelectedItemPosition()), et_vehicle_no.getText().toString().trim(), vehicleColor);
                        } else {
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.ast_color)), Toast.LENGTH_SHORT);
                        }
                    } else {
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_ast_type)), Toast.LENGTH_SHORT);
                    }
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_ast_no)), Toast.LENGTH_SHORT);
                }
            } else {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_ast_name)), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Continues the employee checks in order: gender, label color, dob, then doj. A Manpower
     * employee skips email and password, and null is sent for both; every other role goes on to
     * emailValidate.
     */
    private void validate1() {
        if (emp_gender != null) {
            if (vehicleColor != null) {
                if (dob != 0) {
                    if (doj != 0) {
                        if (emp_role != null) {
                            if (emp_role.equals("Manpower")) {
                                createEmployeeData(et_vehicle_name.getText().toString().trim(), et_vehicle_no.getText().toString().trim(), vehicleColor, emp_role, emp_gender, null, null);
                            } else {
                                emailValidate();
                            }
                        } else {
                            emailValidate();
                        }
                    } else {
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.emp_valid_doj)), Toast.LENGTH_SHORT);
                    }
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.emp_valid_dob)), Toast.LENGTH_SHORT);
                }
            } else {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.emp_valid_label)), Toast.LENGTH_SHORT);
            }
        } else {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.emp_valid_gender)), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Email or mobile is always required and must pass EmailOrMobileValidator. A password is
     * required only when creating (type 0) and must be at least MIN_LENGTH characters, so a
     * five-character "abc12" is rejected and focus moves to the field. On edit the password text
     * is passed even when empty, and createEmployeeData adds it to the update only if it is
     * non-empty.
     */
    private void emailValidate() {
        if (!et_email.getText().toString().isEmpty()) {
            if (et_email.hasValidInput()) {
                if (type == 0) {
                    if (!et_password.getText().toString().isEmpty()) {
                        if (et_password.getText().length() >= MIN_LENGTH) {
                            createEmployeeData(et_vehicle_name.getText().toString().trim(), et_vehicle_no.getText().toString().trim(), vehicleColor, emp_role, emp_gender, et_email.getText().toString().trim(), et_password.getText().toString().trim());
                        } else {
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.more_ch)), Toast.LENGTH_LONG);
                            et_password.requestFocus();
                        }
                    } else {
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.emp_valid_password)), Toast.LENGTH_SHORT);
                    }
                } else {
                    createEmployeeData(et_vehicle_name.getText().toString().trim(), et_vehicle_no.getText().toString().trim(), vehicleColor, emp_role, emp_gender, et_email.getText().toString().trim(), et_password.getText().toString().trim());
                }
            } else {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_email_or_mobile)), Toast.LENGTH_SHORT);
            }
        } else {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.emp_email_phone_empty)), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Builds a generic ASSET request with type and color. When editing, it copies the original id
     * and puts the changed values into assetTypeUpdate under dotted paths such as
     * "assetSpecification.type", then sends an update with process(2); when creating, it sends the
     * whole request with process(1). assetTypeUpdate is a field, so entries put by earlier calls
     * stay in it.
     */
    private void createAssetData(String name, String type, String number, String color) {
        assetCreateRequest = new AssetCreateRequest();
        assetCreateRequest.setName(name);
        assetCreateRequest.setNumber(number);
        assetCreateRequest.setType(AssetCreateRequest.AssetType.ASSET);
        assetCreateRequest.setAssetGroupId(assetGroupId);
        AssetCreateRequest.AssetSpecification vehicleSpecification = (new AssetCreateRequest()).new AssetSpecification();
        vehicleSpecification.setType(type);
        vehicleSpecification.setColor(color);
        if (assetCreateRequest_temp != null) {
            assetCreateRequest.setId(assetCreateRequest_temp.getId());
        }
        assetCreateRequest.setAssetSpecification(vehicleSpecification);
        // assetGroupId is added only when one was picked, so an unset group is left out of the
        // update instead of being cleared.
        if (assetCreateRequest_temp != null) {
            assetTypeUpdate.put("assetSpecification.type", vehicleSpecification.getType());
            assetTypeUpdate.put("assetSpecification.color", vehicleSpecification.getColor());
            assetTypeUpdate.put("number", number);
            assetTypeUpdate.put("name", name);
            if (assetGroupId != null) {
                assetTypeUpdate.put("assetGroupId", assetGroupId);
            }
            process(2);
        } else {
            process(1);
        }
    }

    /**
     * First collects the tag values; a missing mandatory tag shows a toast, stops the loop, and
     * sends nothing. Then it builds the EMPLOYEE request. The role decides tracking, auto
     * punch-out, app settings and manpower. Dates are sent both as epoch millis and as dd/MM/yyyy
     * text, and on edit the changed values are mirrored into assetTypeUpdate for process(2).
     */
    private void createEmployeeData(String name, String number, String label, String role, String gender, String email, String password) {
        boolean isValidTags = true;
        LinkedHashMap<String, String> tagMap = new LinkedHashMap<>();
        if (empTagsEditM != null && empTagsEditM.size() > 0) {
            for (Map.Entry<TagList, Object> taglist : empTagsEditM.entrySet()) {
                TagList key = taglist.getKey();
                // TEXT and NUMBER tags are backed by edit texts, whose non-empty text is stored
                // under the tag id. Tags of any other type than the three known ones are skipped.
                if (key.getType().equals(TEXT) || key.getType().equals(NUMBER)) {
                    AutoValidationEditText value = (AutoValidationEditText) taglist.getValue();
                    if (value != null && value.getText() != null && value.getText().length() > 0) {
                        tagMap.put(key.getId(), value.getText().toString());
                    } else {
                        if (key.isMandatory()) {
                            isValidTags = false;
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.please_enter)) + " " + key.getName(), Toast.LENGTH_SHORT);
                            break;
                        }
                    }
                } else if (key.getType().equals(LIST)) {
                    Spinner value = (Spinner) taglist.getValue();
                    // Position 0 of a LIST tag spinner is the "select" placeholder, so it counts
                    // as no value; otherwise the selected display text is sent.
                    if (value.getSelectedItemPosition() != 0) {
                        tagMap.put(key.getId(), value.getSelectedItem().toString());
                    } else {
                        if (key.isMandatory()) {
                            isValidTags = false;
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.pl_select)) + " " + key.getName(), Toast.LENGTH_SHORT);
                            break;
                        }
                    }
                }
            }
        }
        if (isValidTags) {
            assetCreateRequest = new AssetCreateRequest();
            assetCreateRequest.setName(name);
            assetCreateRequest.setNumber(number);
            assetCreateRequest.setType(AssetCreateRequest.AssetType.EMPLOYEE);
            assetCreateRequest.setAssetGroupId(assetGroupId);
            AssetCreateRequest.EmployeeSpecification vehicleSpecification = (new AssetCreateRequest()).new EmployeeSpecification();
            vehicleSpecification.setLabel(label);
            vehicleSpecification.setRole(role);
            // A Manpower employee is never tracked. Auto punch-out is forced false, and app
            // settings and manpower are nulled, whatever the hidden checkboxes show.
            if (role != null && role.equals("Manpower")) {
                vehicleSpecification.setTrack(false);
                vehicleSpecification.setAutoPunchOutDisable(false);
                vehicleSpecification.setAppSettings(null);
                vehicleSpecification.setManpower(null);
            } else {
                vehicleSpecification.setTrack(cb_tracker.isChecked());
                vehicleSpecification.setAutoPunchOutDisable(cb_auto_punch_out.isChecked());
                AssetCreateRequest.AppSettings settings = (new AssetCreateRequest()).new AppSettings();
                settings.setControlTrack(cb_tracker_visibility.isChecked());
                vehicleSpecification.setAppSettings(settings);
                // Only the Manager role carries the manpower flag from its checkbox; other roles
                // send null, and the update map then leaves manpower out.
                if (role != null && role.equals("Manager")) {
                    vehicleSpecification.setManpower(cb_manpower.isChecked());
                } else {
                    vehicleSpecification.setManpower(null);
                }
            }
            vehicleSpecification.setPassword(password);
            vehicleSpecification.setEmail(email);
            if (tagMap.size() > 0)
                vehicleSpecification.setTags(tagMap);
            // A size above 1 means real managers were loaded after the placeholder. The
            // placeholder's id is null, so leaving the spinner at position 0 sets no parent.
            if (empManagers != null && empManagers.size() > 1) {
                if (empManagers.get(spn_emp_manager.getSelectedItemPosition()).getId() != null)
                    vehicleSpecification.setParentId(empManagers.get(spn_emp_manager.getSelectedItemPosition()).getId());
            }
            if (!et_address.getText().toString().isEmpty())
                vehicleSpecification.setAddr(et_address.getText().toString());
            vehicleSpecification.setGender(gender);
            if (iv_profile_pic_bit_data != null) {
                vehicleSpecification.setThumb(iv_profile_pic_bit_data);
            }
            // android.text.format.DateFormat formats in the device time zone; millis for the
            // twelfth of May become "12/05/" followed by the year.
            assetCreateRequest.setEmpDobS(DateFormat.format("dd/MM/yyyy", new Date(dob)).toString());
            assetCreateRequest.setEmpDojS(DateFormat.format("dd/MM/yyyy", new Date(doj)).toString());
            assetCreateRequest.setEmpDob(dob);
            assetCreateRequest.setEmpDoj(doj);
            if (assetCreateRequest_temp != null) {
                assetCreateRequest.setId(assetCreateRequest_temp.getId());
            }
            // emp_bgrp holds the raw spinner text, so the localized placeholder is compared out
            // here and a blood group is sent only when a real entry was picked.
            if (emp_bgrp != null && !emp_bgrp.equalsIgnoreCase(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.emp_bgrp)))) {
                vehicleSpecification.setBgrp(emp_bgrp);
            }
            assetCreateRequest.setEmployeeSpecification(vehicleSpecification);
            // On edit, the update carries dotted field paths. Password, email, address, parent,
            // blood group, thumb, manpower, app settings and tags are added only when they have a
            // value; label, role, track, gender, both dates and auto punch-out are always sent.
            if (assetCreateRequest_temp != null) {
                assetTypeUpdate.put("employeeSpecification.label", vehicleSpecification.getLabel());
                if (vehicleSpecification.getPassword() != null && !vehicleSpecification.getPassword().isEmpty())
                    assetTypeUpdate.put("employeeSpecification.password", vehicleSpecification.getPassword());
                if (vehicleSpecification.getEmail() != null && !vehicleSpecification.getEmail().isEmpty())
                    assetTypeUpdate.put("employeeSpecification.email", vehicleSpecification.getEmail());
                if (!et_address.getText().toString().isEmpty())
                    assetTypeUpdate.put("employeeSpecification.addr", vehicleSpecification.getAddr());
                if (vehicleSpecification.getParentId() != null)
                    assetTypeUpdate.put("employeeSpecification.parentId", vehicleSpecification.getParentId());
                if (emp_bgrp != null && !emp_bgrp.equalsIgnoreCase(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.emp_bgrp)))) {
                    assetTypeUpdate.put("employeeSpecification.bgrp", emp_bgrp);
                }
                if (iv_profile_pic_bit_data != null)
                    assetTypeUpdate.put("employeeSpecification.thumb", iv_profile_pic_bit_data);
                if (vehicleSpecification.getManpower() != null)
                    assetTypeUpdate.put("employeeSpecification.manpower", String.valueOf(vehicleSpecification.getManpower()));
                assetTypeUpdate.put("employeeSpecification.role", vehicleSpecification.getRole());
                assetTypeUpdate.put("employeeSpecification.track", String.valueOf(vehicleSpecification.isTrack()));
                if (vehicleSpecification.getAppSettings() != null)
                    assetTypeUpdate.put("employeeSpecification.appSettings.controlTrack", String.valueOf(vehicleSpecification.getAppSettings().isControlTrack()));
                assetTypeUpdate.put("employeeSpecification.gender", vehicleSpecification.getGender());
                assetTypeUpdate.put("employeeSpecification.dobS", String.valueOf(DateFormat.format("dd/MM/yyyy", new Date(dob))));
                assetTypeUpdate.put("employeeSpecification.dojS", String.valueOf(DateFormat.format("dd/MM/yyyy", new Date(doj))));
                assetTypeUpdate.put("employeeSpecification.dob", String.valueOf(dob));
                assetTypeUpdate.put("employeeSpecification.doj", String.valueOf(doj));
                assetTypeUpdate.put("employeeSpecification.autoPunchOutDisable", String.valueOf(vehicleSpecification.isAutoPunchOutDisable()));
                // Tags go into the flat string map as one JSON object string produced by Gson, for
                // example {"tagId":"value"}.
                if (tagMap.size() > 0)
                    assetTypeUpdate.put("employeeSpecification.tags", new Gson().toJson(vehicleSpecification.getTags()));
                assetTypeUpdate.put("number", number);
                assetTypeUpdate.put("name", name);
                if (assetGroupId != null) {
                    assetTypeUpdate.put("assetGroupId", assetGroupId);
                }
                process(2);
            } else {
                process(1);
            }
        }
    }

    /**
     * For employees, the tag definitions are requested first (process(5)) so their inputs can be
     * built. Spec metadata is cached in LocalePreferences under the "vehicle/specs" URL. A cache
     * miss calls process(0), and onResponse later runs initSpinnerData and autoPopulateData; a hit
     * runs them at once. This holds for every asset type, because the type, fuel and year spinners
     * are built there.
     */
    private void fetchVehicleSpec() {
        if (ass_type != null && ass_type.equals(EMPLOYEE))
            process(5);
        localePreferences = new LocalePreferences(baseActivity);
        vehicleSpecMetaResponse = localePreferences.getVehicleSpec(((ApiURL) application.getConfig().getUrls().get("vehicle/specs")).getUrl());
        if (vehicleSpecMetaResponse == null) {
            process(0);
            Log.e("API call for spec", "api");
        } else {
            initSpinnerData();
            autoPopulateData();
            Log.e("API call for spec", "cache");
        }
    }

    /**
     * Runs only on edit, after the spinners exist, and fills the form from
     * assetCreateRequest_temp. Spinner selections come from counting positions in the matching
     * list: a case-insensitive search that leaves position 0 when nothing matches. For types
     * ["Type","Car","Truck"] and a stored "truck", the loop stops at position 2.
     */
    private void autoPopulateData() {
        if (assetCreateRequest_temp != null) {
            assetCreateRequest = assetCreateRequest_temp;
            et_vehicle_name.setText(assetCreateRequest_temp.getName());
            et_vehicle_name.setSelection(assetCreateRequest_temp.getName().length());
            et_vehicle_no.setText(assetCreateRequest_temp.getNumber());
            // The group title comes from the original Asset, because the request copy keeps only
            // the group id.
            if (assetCreateRequest_temp.getAssetGroupId() != null) {
                tv_asset_groups.setText(asset.getGroupT());
                tv_asset_groups.setTextColor(Color.BLACK);
            }
            int position = 0;
            if (ass_type.equalsIgnoreCase("VEHICLE")) {
                vehicleColor = assetCreateRequest_temp.getSpecification().getColor();
                tv_color.setBackgroundColor(Color.parseColor(assetCreateRequest_temp.getSpecification().getColor()));
                // A stored mileage of 0 leaves the field empty, so the hint shows instead of
                // "0.0".
                if (assetCreateRequest_temp.getSpecification().getMileage() != 0)
                    et_mileage.setText("" + assetCreateRequest_temp.getSpecification().getMileage());
                for (String type : types) {
                    if (assetCreateRequest_temp.getSpecification().getType().equalsIgnoreCase(type)) {
                        spn_type.setSelection(position);
                        break;
                    }
                    position++;
                }
                position = 0;
                // Years are matched as strings against the list from initSpinnerYear, so a
                // purchase year more than 50 years back finds no entry and stays on the
                // placeholder.
                for (String year : years) {
                    if (assetCreateRequest_temp.getSpecification().getYear().equalsIgnoreCase(year)) {
                        spn_year.setSelection(position);
                        break;
                    }
                    position++;
                }
                if (assetCreateRequest_temp.getSpecification().getFuelType() != null) {
                    position = 0;
                    for (String fuel : spn_list_fuel) {
                        if (fuel.equalsIgnoreCase(assetCreateRequest_temp.getSpecification().getFuelType())) {
                            spn_fuel_type.setSelection(position);
                            break;
                        }
                        position++;
                    }
                }
            } else if (ass_type.equalsIgnoreCase("EMPLOYEE")) {
                vehicleColor = assetCreateRequest_temp.getEmployeeSpecification().getLabel();
                et_email.setText(assetCreateRequest_temp.getEmployeeSpecification().getEmail());
                cb_tracker.setChecked(assetCreateRequest_temp.getEmployeeSpecification().isTrack());
                cb_auto_punch_out.setChecked(assetCreateRequest_temp.getEmployeeSpecification().isAutoPunchOutDisable());
                cb_tracker_visibility.setChecked(assetCreateRequest_temp.getEmployeeSpecification().getAppSettings().isControlTrack());
                if (assetCreateRequest_temp.getEmployeeSpecification().getAddr() != null && !assetCreateRequest_temp.getEmployeeSpecification().getAddr().isEmpty())
                    et_address.setText(assetCreateRequest_temp.getEmployeeSpecification().getAddr());
                et_password.setText(assetCreateRequest_temp.getEmployeeSpecification().getPassword());
                // The profile picture only responds to taps when a stored thumb exists; tapping
                // opens ImageViewer on that thumb.
                if (assetCreateRequest_temp.getEmployeeSpecification().getThumb() != null) {
                    iv_profile_pic.setEnabled(true);
                } else {
                    iv_profile_pic.setEnabled(false);
                }
                iv_profile_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showImageDialog(assetCreateRequest_temp.getEmployeeSpecification().getThumb(), path);
                    }
                });
                if (assetCreateRequest_temp.getEmployeeSpecification().getDob() != null) {
                    tv_dob.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(assetCreateRequest_temp.getEmployeeSpecification().getDob())));
                    tv_dob.setTextColor(Color.BLACK);
                }
                if (assetCreateRequest_temp.getEmployeeSpecification().getDoj() != null) {
                    tv_doj.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(assetCreateRequest_temp.getEmployeeSpecification().getDoj())));
                    tv_doj.setTextColor(Color.BLACK);
                }
                if (assetCreateRequest_temp.getEmployeeSpecification().getLabel() != null) {
                    tv_color.setBackgroundColor(Color.parseColor(assetCreateRequest_temp.getEmployeeSpecification().getLabel()));
                }
                // The stored role is compared, ignoring case, with the display names in
                // spn_list_role, so it only matches when the two texts agree. On a match the role
                // spinner is locked and greyed, so an existing employee's role cannot be changed.
                if (assetCreateRequest_temp.getEmployeeSpecification().getRole() != null) {
                    emp_role = assetCreateRequest_temp.getEmployeeSpecification().getRole();
                    position = 0;
                    for (String role : spn_list_role) {
                        if (role.equalsIgnoreCase(assetCreateRequest_temp.getEmployeeSpecification().getRole())) {
                            spn_emp_role.setSelection(position);
                            spn_emp_role.setEnabled(false);
                            spn_emp_role.setBackgroundColor(Color.LTGRAY);
                            // With a parent set, emp_role is converted from display text to its
                            // key, the manager row is shown, and process(6) loads managers;
                            // onResponse code 6 then selects the one whose id equals parentId.
                            if (assetCreateRequest_temp.getEmployeeSpecification().getParentId() != null) {
                                emp_role = empRoles.get(role);
                                spn_emp_manager.setVisibility(View.VISIBLE);
                                tv_spn_manager.setVisibility(View.VISIBLE);
                                process(6);
                            } else {
                                spn_emp_manager.setVisibility(View.GONE);
                                tv_spn_manager.setVisibility(View.GONE);
                            }
                            break;
                        }
                        position++;
                    }
                }
                if (assetCreateRequest_temp.getEmployeeSpecification().getManpower() != null) {
                    cb_manpower.setChecked(assetCreateRequest_temp.getEmployeeSpecification().getManpower());
                }
                if (assetCreateRequest_temp.getEmployeeSpecification().getGender() != null) {
                    position = 0;
                    // The count includes the "emp_gender" placeholder entry first, matching the
                    // gender spinner list, and compares each gender key with the stored gender.
                    for (Map.Entry<String, String> entry : empGender.entrySet()) {
                        if (entry.getValue().toString().equalsIgnoreCase(assetCreateRequest_temp.getEmployeeSpecification().getGender())) {
                            spn_emp_gender.setSelection(position);
                            break;
                        }
                        position++;
                    }
                }
                if (assetCreateRequest_temp.getEmployeeSpecification().getBgrp() != null) {
                    position = 0;
                    for (String bgrp : spn_list_bgrp) {
                        if (bgrp.equalsIgnoreCase(assetCreateRequest_temp.getEmployeeSpecification().getBgrp())) {
                            spn_emp_bgrp.setSelection(position);
                            break;
                        }
                        position++;
                    }
                }
                // Loads the stored thumb with Picasso, center-cropped and rounded, showing the
                // user drawable while it loads.
                if (assetCreateRequest_temp.getEmployeeSpecification().getThumb() != null) {
                    Picasso.with(baseActivity).load(assetCreateRequest_temp.getEmployeeSpecification().getThumb()).fit().centerCrop()
                            .placeholder(baseActivity.getResources().getDrawable(R.drawable.user))
                            .transform(new RoundedTransformation(300, 1)).into(iv_profile_pic);
                } else {
                    iv_profile_pic.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.user));
                }
            } else {
                // A generic asset restores only its color and type; it has no manufacturer, model
                // or year.
                vehicleColor = assetCreateRequest_temp.getAssetSpecification().getColor();
                tv_color.setBackgroundColor(Color.parseColor(assetCreateRequest_temp.getAssetSpecification().getColor()));
                position = 0;
                for (String type : types) {
                    if (assetCreateRequest_temp.getAssetSpecification().getType().equalsIgnoreCase(type)) {
                        spn_type.setSelection(position);
                        break;
                    }
                    position++;
                }
            }
        }
    }

    /**
     * Builds the role list as the placeholder plus the configured display names, and fills
     * empRoles in reverse. The selection listener turns the display name into a key in emp_role
     * and sets the manager and manpower rows: Admin hides the manager, Manpower makes it required,
     * other roles make it optional, and only Manager shows the manpower status. Every role except
     * Admin reloads managers through process(6).
     */
    private void initRoleSpinner() {
        Iterator<Map.Entry<String, String>> iterator = application.getConfig().getCustomer().getEmployeeRoles().entrySet().iterator();
        spn_list_role = new ArrayList<>();
        spn_list_role.add(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.emp_role)));
        while (iterator.hasNext()) {
            Map.Entry<String, String> pair = iterator.next();
            empRoles.put("" + pair.getValue(), "" + pair.getKey());
            spn_list_role.add("" + pair.getValue());
        }

        AddVehicleSpinnerAdapter spn_emp_adapter = new AddVehicleSpinnerAdapter(spn_list_role, baseActivity, assetCreateRequest_temp);
        spn_emp_role.setAdapter(spn_emp_adapter);

        spn_emp_role.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String role = parent.getItemAtPosition(position).toString();
                // Clears email and password whenever the role key changes from a previously set
                // one. Picking the placeholder also clears them, since empRoles returns null for
                // it and "Manager".equals(null) is false.
                if (emp_role != null && empRoles != null && empRoles.size() > 0 && !emp_role.equals(empRoles.get(role))) {
                    et_email.setText("");
                    et_password.setText("");
                }
                if (empRoles.get(role) != null) {
                    emp_role = empRoles.get(role);
                    if (emp_role != null && emp_role.equals("Admin")) {
                        spn_emp_manager.setVisibility(View.GONE);
                        tv_spn_manager.setVisibility(View.GONE);
                        ll_disable_manpower.setVisibility(View.VISIBLE);
                        rl_manpower_status.setVisibility(View.GONE);
                    } else {
                        if (emp_role != null && emp_role.equals("Manpower")) {
                            tv_spn_manager.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.manager)));
                            ll_disable_manpower.setVisibility(View.GONE);
                            rl_manpower_status.setVisibility(View.GONE);
                        } else {
                            tv_spn_manager.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.manager)) + " (" + Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.optional)) + ")");
                            ll_disable_manpower.setVisibility(View.VISIBLE);
                            if (emp_role != null && emp_role.equals("Manager")) {
                                rl_manpower_status.setVisibility(View.VISIBLE);
                            } else {
                                rl_manpower_status.setVisibility(View.GONE);
                            }
                        }
                        // Resets the manager choice to the placeholder before reloading, so a
                        // manager picked for the old role does not carry over.
                        spn_emp_manager.setSelection(0);
                        spn_emp_manager.setVisibility(View.VISIBLE);
                        tv_spn_manager.setVisibility(View.VISIBLE);
                        process(6);
                    }
                } else {
                    emp_role = null;
                    ll_disable_manpower.setVisibility(View.VISIBLE);
                    spn_emp_manager.setVisibility(View.GONE);
                    tv_spn_manager.setVisibility(View.GONE);
                    rl_manpower_status.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The adapter reads empManagers directly, so it shows whatever the latest process(6) reply
        // put there.
        spn_manager_adapter = new ManagerSpinnerAdapter();
        spn_emp_manager.setAdapter(spn_manager_adapter);
        spn_manager_adapter.notifyDataSetChanged();
    }

    private TextView tv_more;

    /**
     * Sets the collapsed-state label: the localized "more" text, underlined across its whole
     * length, in blue.
     */
    private void stringUnderline() {
        SpannableString content = new SpannableString(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.more)));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        tv_more.setText(content);
        tv_more.setTextColor(Color.BLUE);
    }

    /**
     * Only passes the listener on to Dialog; nothing else is attached.
     */
    @Override
    public void setOnDismissListener(final DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    /**
     * Progress is hidden for every reply, success or not, and the switch runs only when
     * Utils.handleResponse returns true. Codes: 0 spec metadata, 6 managers, 1 and 2 create or
     * update done, 3 group list, 4 delete done, 5 tag definitions.
     */
    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        Utils.hideProgress(baseActivity);
        if (Utils.handleResponse(instance, error, response, null, requestCode)) {
            switch (requestCode) {
                case 0:
                    vehicleSpecMetaResponse = (VehicleSpecMetaResponse) response;
                    // Caches the metadata under the spec URL so the next dialog can skip this
                    // network call.
                    localePreferences.setVehicleSpec(vehicleSpecMetaResponse, ((ApiURL) application.getConfig().getUrls().get("vehicle/specs")).getUrl());
                    initSpinnerData();
                    autoPopulateData();
                    break;
                case 6:
                    EmpManagerResponse empManagerResponse = (EmpManagerResponse) response;
                    empManagers.clear();
                    // Puts a placeholder with a null id at index 0 before the server list, so
                    // spinner position 0 means no manager and createEmployeeData sets no parent
                    // for it.
                    empManagers.add(0, new EmpManager(null, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_manager)), null, null, null));
                    empManagers.addAll(empManagerResponse.getData());
                    spn_manager_adapter.notifyDataSetChanged();

                    // On edit, selects the manager whose id equals the stored parent id, counting
                    // positions from the placeholder at 0.
                    if (assetCreateRequest_temp != null && assetCreateRequest_temp.getEmployeeSpecification().getParentId() != null && empManagers != null && empManagers.size() > 1) {
                        int position = 0;
                        for (EmpManager empManager : empManagers) {
                            if (assetCreateRequest_temp.getEmployeeSpecification().getParentId().equals(empManager.getId())) {
                                spn_emp_manager.setSelection(position);
                                break;
                            }
                            position++;
                        }
                    }
                    break;
                case 1:
                case 2:
                    // After a successful create or update, the dialog closes and the host
                    // refreshes. A BaseActivity shows the list for this asset type; any other host
                    // is cast to AssetDetailActivity and told to reload with process(0).
                    if (instance != null && instance.isShowing()) {
                        instance.dismiss();
                        instance = null;
                    }
                    if (baseActivity instanceof BaseActivity) {
                        if (ass_type.equals("VEHICLE")) {
                            ((BaseActivity) baseActivity).showVehicleFragment();
                        } else if (ass_type.equals(EMPLOYEE)) {
                            ((BaseActivity) baseActivity).showEmployeeFragment();
                        } else {
                            ((BaseActivity) baseActivity).showAssetFragment();
                        }
                    } else {
                        ((AssetDetailActivity) (baseActivity)).process(0);
                    }
                    break;
                case 3:
                    // Marks only the group whose id equals the edited asset's group as selected;
                    // when creating, every group starts unselected. assetGroupId, set from the
                    // last selection when the row was tapped, is passed on to the list dialog.
                    AssetGroupListResponse assetGroupListResponse = (AssetGroupListResponse) response;
                    assetGroupResponses = assetGroupListResponse.getData();
                    for (AssetGroupResponse assetGroupResponse : assetGroupResponses) {
                        if (assetCreateRequest_temp != null) {
                            if (assetGroupResponse.getId().equals(assetCreateRequest_temp.getAssetGroupId())) {
                                assetGroupResponse.setSelection(true);
                            } else {
                                assetGroupResponse.setSelection(false);
                            }
                        } else {
                            assetGroupResponse.setSelection(false);
                        }
                    }
                    if (assetGroupResponses != null) {
                        showGroupListDialog(assetGroupResponses, assetGroupId);
                    }
                    break;
                case 4:
                    // After a delete, a BaseActivity host shows the matching list and the dialog
                    // closes. An AssetDetailActivity host has REFRESH_DATA set and is finished,
                    // because the asset it showed no longer exists.
                    if (baseActivity instanceof BaseActivity) {
                        if (ass_type.equals("VEHICLE")) {
                            ((BaseActivity) baseActivity).showVehicleFragment();
                        } else if (ass_type.equals(EMPLOYEE)) {
                            ((BaseActivity) baseActivity).showEmployeeFragment();
                        } else if (ass_type.equals("ASSET")) {
                            ((BaseActivity) baseActivity).showAssetFragment();
                        }
                        if (instance != null && instance.isShowing()) {
                            instance.dismiss();
                            instance = null;
                        }
                    } else if (baseActivity instanceof AssetDetailActivity) {
                        Constants.REFRESH_DATA = true;
                        if (instance != null && instance.isShowing()) {
                            instance.dismiss();
                            instance = null;
                        }
                        baseActivity.finish();
                    }
                    break;
                case 5:
                    TagResponse tagResponse = (TagResponse) response;

                    // Both tag containers are emptied before formDetailsView adds rows again, so a
                    // repeated reply does not double the fields.
                    ll_add_tags_optional.removeAllViews();
                    ll_add_tags_mandatory.removeAllViews();

                    if (tagResponse.getData() != null && tagResponse.getData().size() > 0) {
                        ll_add_tags_optional.setVisibility(View.VISIBLE);
                        ll_add_tags_mandatory.setVisibility(View.VISIBLE);
                        formDetailsView(tagResponse.getData(), ll_add_tags_mandatory, ll_add_tags_optional);
                    } else {
                        ll_add_tags_optional.setVisibility(View.GONE);
                        ll_add_tags_mandatory.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    /**
     * Dispatches each request code to one TrackAPIManager call, with this dialog as the callback.
     * Codes 1 and 2 show progress here; the delete confirmation shows it before code 4; codes 0,
     * 3, 5 and 6 run without it. Updates send assetUpdate with flat keys for vehicles and
     * assetTypeUpdate with dotted paths for other types.
     */
    @Override
    public void process(int requestCode) {
        switch (requestCode) {
            case 0:
                TrackAPIManager.getInstance().getVehicleSpec(instance, application.getCurrentUser(), requestCode);
                break;
            case 1:
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                TrackAPIManager.getInstance().createAsset(instance, assetCreateRequest, application.getCurrentUser(), requestCode);
                break;
            case 2:
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                if (ass_type.equalsIgnoreCase("VEHICLE")) {
                    TrackAPIManager.getInstance().updateAsset(instance, assetUpdate, assetCreateRequest, application.getCurrentUser(), requestCode);
                } else {
                    TrackAPIManager.getInstance().updateAsset(instance, assetTypeUpdate, assetCreateRequest, application.getCurrentUser(), requestCode);
                }
                break;
            case 3:
                ApiURL url = (ApiURL) application.getConfig().getUrls().get("asset/group/list");
                // Requests the group list from the "asset/group/list" config URL with the fixed
                // arguments 0, 20 and true.
                TrackAPIManager.getInstance().assetGroupList(instance, url, application.getCurrentUser(), 0, 20, true, requestCode);
                break;
            case 4:
                // Deletes by the id of the current request; on edit that is the original asset's
                // id, copied in the constructor.
                TrackAPIManager.getInstance().deleteAsset(instance, (ApiURL) application.getConfig().getUrls().get("asset/delete"), application.getCurrentUser(), assetCreateRequest.getId(), requestCode);
                break;
            case 5:
                TrackAPIManager.getInstance().tagSearchList(instance, application.getCurrentUser(), EMPLOYEE, requestCode);
                break;
            case 6:
                TrackAPIManager.getInstance().empManagers(instance, application.getCurrentUser(), requestCode);
                break;
        }
    }

    private String ass_type;

    /**
     * CAMERA_CODE and GALLERY_CODE tell the two photo sources apart in onActivityResult; the
     * permission requests use 2 and 3 instead, which onPermissionReceived matches.
     */
    private static final int CAMERA_CODE = 101;
    private static final int GALLERY_CODE = 201;
    /**
     * The photo menu's labels, rebuilt by showPopUpImage before each menu. selectImageOption finds
     * the chosen action by comparing the label with the localized strings.
     */
    private CharSequence[] items;
    /**
     * Shared by both date pickers and replaced on every open and every pick, so it holds no state
     * between them.
     */
    private Calendar newCalendar;

    private AutoValidationEditText et_vehicle_name, et_vehicle_no, et_mileage;
    private ImageView iv_profile_pic, iv_delete;
    private String iv_profile_pic_bit_data;
    private Spinner spn_emp_role, spn_emp_manager;
    private RelativeLayout rl_camera, rl_tracker_visibility;
    private Spinner spn_type, spn_fuel_type;
    /**
     * Tag type names compared with TagList.getType() in formDetailsView and createEmployeeData.
     */
    private static final String NUMBER = "NUMBER";
    private static final String TEXT = "TEXT";
    private static final String LIST = "LIST";
    private static final String EMPLOYEE = "EMPLOYEE";
    /**
     * assetUpdate holds flat vehicle fields such as "model"; assetTypeUpdate holds dotted paths
     * such as "employeeSpecification.role". Both fields live as long as the dialog.
     */
    private Map<String, String> assetUpdate = new HashMap<>();
    private Map<String, String> assetTypeUpdate = new HashMap<>();

    /**
     * emp_role and emp_gender hold keys or null; emp_bgrp holds the spinner's display text,
     * including the placeholder; fuelType holds a fuel key or null.
     */
    private String emp_role, emp_gender, emp_bgrp, fuelType;
    private List<Manufacturer> manufacturerList = new ArrayList<>();

    /**
     * One-shot flags: once the stored manufacturer or model has been selected on edit, later
     * rebuilds of those lists no longer force it back over the user's choice.
     */
    private boolean manufactureBuild;

    private boolean modelBuild;
    private final int MIN_LENGTH = 6;

    /**
     * Order matters: every view is looked up first, then permission-driven buttons, theme colors,
     * listeners and type-specific layout are set, then fetchVehicleSpec runs, which may fill the
     * form right away from cache. groupView runs last so its visibility wins.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.add_vehicle_dialog);
        RelativeLayout rl_auto_punch_out = findViewById(R.id.rl_auto_punch_out);
        ll_add_tags_mandatory = (LinearLayout) findViewById(R.id.ll_add_tags_mandatory);
        ll_add_tags_optional = (LinearLayout) findViewById(R.id.ll_add_tags_optional);
        ll_op_emp = (LinearLayout) findViewById(R.id.ll_op_emp);
        ll_op_veh = (LinearLayout) findViewById(R.id.ll_op_veh);
        rl_asset_group = (RelativeLayout) findViewById(R.id.rl_asset_group);
        tv_asset_groups = (FontTextView) findViewById(R.id.tv_asset_groups);
        RelativeLayout rl_tracker = findViewById(R.id.rl_tracker);
        ImageView iv_camera_bg = (ImageView) findViewById(R.id.iv_camera_bg);
        rl_camera = (RelativeLayout) findViewById(R.id.rl_camera);
        ImageView iv_camera = (ImageView) findViewById(R.id.iv_camera);
        iv_camera.setColorFilter(Color.parseColor("#ffffff"));
        rl_tracker_visibility = findViewById(R.id.rl_tracker_visibility);
        cb_auto_punch_out = findViewById(R.id.cb_auto_punch_out);
        View rl_tracker_parent = findViewById(R.id.rl_tracker_parent);
        FontTextView tv_spn_year = (FontTextView) findViewById(R.id.tv_spn_year);
        cb_tracker_visibility = findViewById(R.id.cb_tracker_visibility);
        FontTextView tv_spn_manufacture = (FontTextView) findViewById(R.id.tv_spn_manufacture);
        FontTextView tv_model = (FontTextView) findViewById(R.id.tv_model);
        tv_spn_fuel_type = (FontTextView) findViewById(R.id.tv_spn_fuel_type);
        tv_mileage = (FontTextView) findViewById(R.id.tv_mileage);
        tv_asset_group = (FontTextView) findViewById(R.id.tv_asset_group);
        FontTextView tv_title_name = (FontTextView) findViewById(R.id.tv_title_name);
        FontTextView tv_vehicle_no = (FontTextView) findViewById(R.id.tv_vehicle_no);
        View sv_root = findViewById(R.id.sv_root);
        sv_root.setBackgroundColor(TrackApplication.background);
        et_vehicle_name = (AutoValidationEditText) findViewById(R.id.et_vehicle_name);
        et_vehicle_no = (AutoValidationEditText) findViewById(R.id.et_vehicle_no);
        iv_profile_pic = (ImageView) findViewById(R.id.iv_profile_pic);
        ImageView iv_boarder = (ImageView) findViewById(R.id.iv_boarder);
        iv_profile_pic.setEnabled(false);
        et_mileage = (AutoValidationEditText) findViewById(R.id.et_mileage);
        FontTextView tv_color_heading = (FontTextView) findViewById(R.id.tv_color_heading);
        et_email = (AutoValidationEditText) findViewById(R.id.et_email);
        et_email.setCustomValidator(new EmailOrMobileValidator());
        et_address = (AutoValidationEditText) findViewById(R.id.et_address);
        et_password = (AutoValidationEditText) findViewById(R.id.et_password);
        et_password.setCustomValidator(new PasswordValidator());
        View header_layout = findViewById(R.id.header_layout);
        spn_type = (Spinner) findViewById(R.id.spn_type);
        spn_emp_role = (Spinner) findViewById(R.id.spn_emp_role);
        spn_emp_gender = (Spinner) findViewById(R.id.spn_emp_gender);
        spn_emp_bgrp = (Spinner) findViewById(R.id.spn_emp_bgrp);
        tv_dob = (FontTextView) findViewById(R.id.tv_dob);
        tv_doj = (FontTextView) findViewById(R.id.tv_doj);
        spn_year = (Spinner) findViewById(R.id.spn_year);
        spn_manufacture = (Spinner) findViewById(R.id.spn_manufacture);
        spn_model = (Spinner) findViewById(R.id.spn_model);
        spn_fuel_type = (Spinner) findViewById(R.id.spn_fuel_type);
        iv_done = (ImageView) findViewById(R.id.iv_done);
        tv_spn_manager = (FontTextView) findViewById(R.id.tv_spn_manager);
        spn_emp_manager = (Spinner) findViewById(R.id.spn_emp_manager);
        tv_color = (TextView) findViewById(R.id.tv_color);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        cb_tracker = findViewById(R.id.cb_tracker);
        ll_disable_manpower = findViewById(R.id.ll_disable_manpower);
        rl_manpower_status = findViewById(R.id.rl_manpower_status);
        cb_manpower = findViewById(R.id.cb_manpower);
        // On edit, delete and done follow the user's asset_delete and asset_update permission
        // strings; without update permission, disableField makes the form read-only.
        if (type == 1) {
            iv_delete.setVisibility(Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.asset_delete)));
            iv_done.setVisibility(Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.asset_update)));
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion waits for confirmation; onYes shows progress and calls process(4),
                    // and onNo leaves the dialog as it is.
                    ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                        @Override
                        public void onYes() {
                            Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                            process(4);
                        }

                        @Override
                        public void onNo() {

                        }
                    }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_delete)), null).show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                }
            });
            if (Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.asset_update)) == View.GONE) {
                disableField();
            }
        } else {
            iv_delete.setVisibility(View.GONE);
            iv_done.setVisibility(View.VISIBLE);
        }
        // When the UI config's isBg flag is set, field backgrounds and icon tints use the header
        // background color; otherwise they use the header slider color. The color strings must be
        // accepted by Color.parseColor.
        if (application.getConfig().getUi().isBg()) {
            tv_dob.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_doj.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_emp_role.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_emp_manager.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_emp_gender.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_emp_bgrp.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_year.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_manufacture.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_model.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_fuel_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_vehicle_name.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_password.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_email.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_address.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_vehicle_no.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_mileage.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_color.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_camera_bg.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            findViewById(R.id.view_boarder).setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_tracker.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_tracker_visibility.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_auto_punch_out.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_boarder.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_asset_group.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_manpower_status.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            tv_dob.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_doj.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_emp_role.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_emp_manager.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_emp_gender.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_emp_bgrp.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_year.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_manufacture.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_model.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_fuel_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_vehicle_name.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_email.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_address.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_camera_bg.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_password.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_vehicle_no.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_mileage.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_color.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            findViewById(R.id.view_boarder).setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_tracker.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_tracker_visibility.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_boarder.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_auto_punch_out.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_asset_group.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_manpower_status.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }
        ((ImageView) findViewById(R.id.btnHome)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        ((ImageView) findViewById(R.id.iv_done)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        ((ImageView) findViewById(R.id.iv_delete)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

        // Done starts the whole validation chain; nothing is sent unless every check passes.
        findViewById(R.id.iv_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createVehicleAsset();
            }
        });
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), header_layout);
        TextView title = (TextView) findViewById(R.id.title);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), title);
        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home logo closes the dialog without saving anything.
                instance.dismiss();
            }
        });
        tv_more = findViewById(R.id.tv_more);
        stringUnderline();
        // Sets the starting state of the optional section from its layout visibility: a visible
        // section is collapsed and labelled "more", a hidden one is expanded and labelled "hide".
        optional = findViewById(R.id.optional);
        if (optional.getVisibility() == View.VISIBLE) {
            stringUnderline();
            Utils.collapseText(optional);
        } else {
            tv_more.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.hide)));
            tv_more.setTextColor(Color.BLACK);
            Utils.expandText(optional);
        }
        // Vehicles show manufacturer, model, year and the vehicle-only optional block, and hide
        // the employee tracker rows.
        if (ass_type.equalsIgnoreCase("VEHICLE")) {
            spn_manufacture.setVisibility(View.VISIBLE);
            tv_spn_manufacture.setVisibility(View.VISIBLE);
            spn_model.setVisibility(View.VISIBLE);
            tv_model.setVisibility(View.VISIBLE);
            tv_more.setVisibility(View.VISIBLE);
            optional.setVisibility(View.VISIBLE);
            ll_op_veh.setVisibility(View.VISIBLE);
            ll_op_emp.setVisibility(View.GONE);
            spn_year.setVisibility(View.VISIBLE);
            tv_spn_year.setVisibility(View.VISIBLE);
            rl_tracker_parent.setVisibility(View.GONE);
            et_vehicle_name.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.vehicle_name)));
            et_vehicle_no.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.vehicle_no)));
            tv_title_name.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.vehicle_name)));
            tv_vehicle_no.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.vehicle_no)));
            if (type == 0)
                title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_vehicle)));
            else
                title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.up_vehicle)));
        } else if (ass_type.equalsIgnoreCase(EMPLOYEE)) {
            spn_manufacture.setVisibility(View.GONE);
            tv_spn_manufacture.setVisibility(View.GONE);
            spn_model.setVisibility(View.GONE);
            tv_model.setVisibility(View.GONE);
            tv_more.setVisibility(View.GONE);
            spn_year.setVisibility(View.GONE);
            tv_spn_year.setVisibility(View.GONE);
            optional.setVisibility(View.VISIBLE);
            ll_op_veh.setVisibility(View.GONE);
            ll_op_emp.setVisibility(View.VISIBLE);

            // Tracker rows appear only when the account has the employee tracking feature; the
            // tracker visibility row is shown only while tracking is checked.
            if (application.getCurrentUser().getAccount().getFeatures().isEmployeeTrack()) {
                rl_tracker_parent.setVisibility(View.VISIBLE);
                rl_tracker.setVisibility(View.VISIBLE);
                if (cb_tracker.isChecked()) {
                    rl_tracker_visibility.setVisibility(View.VISIBLE);
                } else {
                    rl_tracker_visibility.setVisibility(View.GONE);
                }
            }

            rl_auto_punch_out.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_dob_heading).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_doj_heading).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_title_email).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_profile_image).setVisibility(View.VISIBLE);
            iv_profile_pic.setVisibility(View.VISIBLE);

            FontTextView tv_title_address = findViewById(R.id.tv_title_address);
            tv_title_address.setVisibility(View.VISIBLE);
            tv_title_address.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.address)));

            FontTextView tv_password = (FontTextView) findViewById(R.id.tv_password);
            tv_password.setVisibility(View.VISIBLE);
            // On edit the password label gains "(optional)", matching emailValidate, which
            // requires a password only when creating.
            if (type != 0) {
                tv_password.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.password)) + " (" + Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.optional)) + ")");
            }
            et_email.setVisibility(View.VISIBLE);
            et_address.setVisibility(View.VISIBLE);
            et_password.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_spn_emp_role).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_spn_emp_gender).setVisibility(View.VISIBLE);
            FontTextView tv_spn_emp_bgrp = findViewById(R.id.tv_spn_emp_bgrp);
            tv_spn_emp_bgrp.setVisibility(View.VISIBLE);
            tv_spn_emp_bgrp.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.emp_bgrp)));

            spn_emp_gender.setVisibility(View.VISIBLE);
            spn_emp_role.setVisibility(View.VISIBLE);
            spn_emp_bgrp.setVisibility(View.VISIBLE);
            tv_dob.setVisibility(View.VISIBLE);
            tv_dob.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectDob();
                }
            });
            tv_doj.setVisibility(View.VISIBLE);
            tv_doj.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectDoj();
                }
            });
            tv_color_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.emp_label)));
            tv_color.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.emp_label)));
            et_vehicle_name.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.emp_name)));
            et_email.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.email_or_mobile)));
            et_address.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.address)));
            et_password.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.password)));

            et_vehicle_no.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.employee_id)));
            tv_title_name.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.emp_name)));
            spn_type.setVisibility(View.GONE);
            findViewById(R.id.tv_spn_type).setVisibility(View.GONE);
            tv_vehicle_no.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.identifier)));
            if (type == 0)
                title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_employee)));
            else
                title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update_employee)));
            // Role, gender and blood group spinners are built only for employees, so their lists
            // stay empty for other types.
            initRoleSpinner();
            initGenderSpinner();
            initBloogGroupSpinner();

            // Toggling tracking shows or hides the row that controls tracker visibility in the
            // app.
            cb_tracker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    cb_tracker.setChecked(isChecked);
                    if (isChecked) {
                        rl_tracker_visibility.setVisibility(View.VISIBLE);
                    } else {
                        rl_tracker_visibility.setVisibility(View.GONE);
                    }
                }
            });

            cb_tracker_visibility.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    cb_tracker_visibility.setChecked(isChecked);
                }
            });

            cb_auto_punch_out.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    cb_auto_punch_out.setChecked(isChecked);
                }
            });
        } else {
            // Generic assets hide the vehicle-only spinners and all employee tracking and
            // punch-out rows, and keep only name, identifier, type and color.
            spn_manufacture.setVisibility(View.GONE);
            rl_tracker.setVisibility(View.GONE);
            rl_tracker_visibility.setVisibility(View.GONE);
            rl_auto_punch_out.setVisibility(View.GONE);
            tv_spn_manufacture.setVisibility(View.GONE);
            spn_model.setVisibility(View.GONE);
            tv_model.setVisibility(View.GONE);
            tv_more.setVisibility(View.GONE);
            spn_year.setVisibility(View.GONE);
            tv_spn_year.setVisibility(View.GONE);
            optional.setVisibility(View.VISIBLE);
            et_vehicle_name.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.name)));
            et_vehicle_no.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.identifier)));
            tv_title_name.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.name)));
            tv_vehicle_no.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.identifier)));
            if (type == 0)
                title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_ass)));
            else
                title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.up_ass)));
        }
        // Toggles the optional section: a visible section collapses and the label reads "more"; a
        // hidden one expands and the label reads "hide".
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optional.getVisibility() == View.VISIBLE) {
                    stringUnderline();
                    Utils.collapseText(optional);
                } else {
                    tv_more.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.hide)));
                    tv_more.setTextColor(Color.BLACK);
                    Utils.expandText(optional);
                }
            }
        });
        // Shows a grid color picker in an AlertDialog; tapping a cell stores the color and closes
        // the picker.
        tv_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GridView gridview = (GridView) ColorPicker.getColorPicker(baseActivity);
                AlertDialog.Builder alert = new AlertDialog.Builder(baseActivity);
                alert.setView(gridview);
                final AlertDialog dialog = alert.create();
                dialog.show();
                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> gridView, View view, int i, long l) {
                        mPickedColor = (Integer) gridView.getItemAtPosition(i);
                        tv_color.setBackgroundColor(mPickedColor);
                        // Drops the alpha digits from the hex string: 0xFF3366CC gives "ff3366cc",
                        // substring(2) keeps "3366cc", and vehicleColor becomes "#3366cc".
                        vehicleColor = "#" + Integer.toHexString(mPickedColor).substring(2);
                        dialog.dismiss();
                    }
                });
            }
        });
        // Runs after the listeners and spinners exist, because a cache hit fills the form
        // immediately.
        fetchVehicleSpec();
        // A list holding only its placeholder means no type has been picked yet, so a toast
        // explains why it is empty. Returning false still lets the spinner open.
        spn_manufacture.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (spn_list_manufacturers.size() <= 1) {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.err_vh_type)), Toast.LENGTH_SHORT);
                    return false;
                }
                return false;
            }
        });

        // Same idea for models: with only the placeholder present, no manufacturer has been picked
        // yet.
        spn_model.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (spn_list_model.size() <= 1) {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.err_vh_manu)), Toast.LENGTH_SHORT);
                    return false;
                }
                return false;
            }
        });

        rl_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImageOption();
            }
        });

        // Remembers the currently selected group from the last loaded list, then reloads groups
        // with process(3); onResponse code 3 opens the picker.
        rl_asset_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (assetGroupResponses != null && assetGroupResponses.size() > 0) {
                    for (AssetGroupResponse response : assetGroupResponses) {
                        if (response.isSelection()) {
                            assetGroupId = response.getId();
                            break;
                        }
                    }
                }
                process(3);
            }
        });
        groupView();
    }

    /**
     * Rebuilds the menu labels first, so the remove option appears only when there is a picture to
     * remove, then opens a dialog that acts on the tapped label.
     */
    private void selectImageOption() {
        showPopUpImage();
        AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
        builder.setTitle(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_photo)));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (items[which].equals(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.capture_photo)))) {
                    openCamera();
                } else if (items[which].equals(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.choose_gallery)))) {
                    openGallery();
                } else if (items[which].equals(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.cncl)))) {
                    dialog.dismiss();
                } else if (items[which].equals(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.remove)))) {
                    removeImage();
                }
            }
        });
        builder.show();
    }

    /**
     * A remove option is offered when a newly picked image exists or the edited employee already
     * has a stored thumb; with neither, only capture, gallery and cancel are listed.
     */
    private void showPopUpImage() {
        if (iv_profile_pic_bit_data == null && (assetCreateRequest_temp == null
                || assetCreateRequest_temp.getEmployeeSpecification() == null
                || assetCreateRequest_temp.getEmployeeSpecification().getThumb() == null)) {
            items = new CharSequence[]{
                    Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.capture_photo)),
                    Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.choose_gallery)),
                    Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.cncl))};
        } else {
            // an existing picture can also be removed
            items = new CharSequence[]{
                    Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.capture_photo)),
                    Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.choose_gallery)),
                    Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.remove)),
                    Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.cncl))};
        }
    }

    /**
     * After confirmation, a picked but unsent image is just dropped locally and the default avatar
     * comes back. Otherwise the stored thumb is removed on the server at once by putting the
     * "employeeSpecification.rthumb" flag and calling process(2).
     */
    private void removeImage() {
        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
            @Override
            public void onYes() {
                if (iv_profile_pic_bit_data != null) {
                    iv_profile_pic_bit_data = null;
                    iv_profile_pic.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.user));
                } else {
                    assetTypeUpdate.put("employeeSpecification.rthumb", "true");
                    if (assetGroupId != null)
                        assetTypeUpdate.put("assetGroupId", assetGroupId);
                    process(2);
                }
            }

            @Override
            public void onNo() {

            }
        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.delete_profilre_image)), null).show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
    }

    /**
     * Needs both camera and storage write permission. It creates an image file, turns it into a
     * FileProvider content Uri kept in filepath, and lets the camera app write there. Without
     * permission, it registers this dialog as the host's permissionReceived and requests both with
     * code 2, so onPermissionReceived can retry. If no camera app resolves the intent, nothing
     * happens.
     */
    private void openCamera() {
        if (PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.CAMERA) == PermissionChecker.PERMISSION_GRANTED && PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED) {
            Intent captureImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (captureImage.resolveActivity(baseActivity.getPackageManager()) != null) {
                File photoFile = AndroidUtils.createImageFile();
                if (photoFile != null) {
                    filepath = FileProvider.getUriForFile(baseActivity, "com.citygps.provider", photoFile);
                    captureImage.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, filepath);
                    baseActivity.startActivityForResult(captureImage, CAMERA_CODE);
                }
            }
        } else {
            if (baseActivity instanceof BaseActivity) {
                ((BaseActivity) baseActivity).permissionReceived = instance;
            } else if (baseActivity instanceof AssetDetailActivity) {
                ((AssetDetailActivity) baseActivity).permissionReceived = instance;
            }
            ActivityCompat.requestPermissions(baseActivity, new String[]{
                    Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 2);
        }
    }

    /**
     * Picks from the external image store once storage permission is held; otherwise it registers
     * with the host and requests permission with code 3 for a retry.
     */
    private void openGallery() {
        if (PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED) {
            Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            baseActivity.startActivityForResult(pickPhoto, GALLERY_CODE);
        } else {
            if (baseActivity instanceof BaseActivity) {
                ((BaseActivity) baseActivity).permissionReceived = instance;
            } else if (baseActivity instanceof AssetDetailActivity) {
                ((AssetDetailActivity) baseActivity).permissionReceived = instance;
            }
            ActivityCompat.requestPermissions(baseActivity, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 3);
        }
    }

    /**
     * The host activity receives these results and must pass them in, since they are started on
     * baseActivity. Gallery and camera images go to uCrop, which writes the same cache file
     * "cropped" each time, limited to the configured image size; the gallery crop keeps the source
     * aspect ratio. A crop result goes to uploadImage; a crop error shows uCrop's message or a
     * generic error.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == GALLERY_CODE && resultCode == Activity.RESULT_OK && data.getData() != null) {
            Uri destination = Uri.fromFile(new File(baseActivity.getCacheDir(), "cropped"));
            UCrop.of(data.getData(), destination).useSourceImageAspectRatio().withMaxResultSize(application.getConfig().getCustomer().getImgWidth(), application.getConfig().getCustomer().getImgHeight()).start(baseActivity);
        } else if (requestCode == CAMERA_CODE && resultCode == Activity.RESULT_OK) {
            Uri destination = Uri.fromFile(new File(baseActivity.getCacheDir(), "cropped"));
            UCrop.of(filepath, destination).withMaxResultSize(application.getConfig().getCustomer().getImgWidth(), application.getConfig().getCustomer().getImgHeight()).start(baseActivity);
        } else if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = UCrop.getOutput(data);
                uploadImage(resultUri);
            } else if (resultCode == UCrop.RESULT_ERROR) {
                if (data != null && UCrop.getError(data) != null && UCrop.getError(data).getMessage() != null)
                    GenericToast.getInstance(baseActivity).show(UCrop.getError(data).getMessage(), Toast.LENGTH_SHORT);
                else
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.error)), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Decodes the cropped image and scales it to exactly the configured width and height, so the
     * aspect ratio can change. It encodes it asynchronously into iv_profile_pic_bit_data and shows
     * a rounded preview. On a decode failure it returns early and keeps the previous picture and
     * data.
     */
    private void uploadImage(Uri uri) {
        int height = application.getConfig().getCustomer().getImgHeight();
        int width = application.getConfig().getCustomer().getImgWidth();
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(baseActivity.getContentResolver(), uri);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Bitmap resize_map = Bitmap.createScaledBitmap(bitmap, width, height, true);
        Utils.bitMapToString(resize_map, new OnPostResult() {
            @Override
            public void sendResult(String result) {
                // Once the encoded data arrives, the picture becomes tappable and the photo menu
                // is rebuilt to include remove.
                iv_profile_pic_bit_data = result;
                if (iv_profile_pic_bit_data != null) {
                    iv_profile_pic.setEnabled(true);
                    showPopUpImage();
                }
            }
        });
        Picasso.with(baseActivity).load(getImageUri(baseActivity, resize_map)).transform(new RoundedTransformation(300, 1)).into(iv_profile_pic);

    }

    /**
     * The bitmap is written to a private cache file. Its location is kept in path and its Uri is
     * handed to Picasso.
     */
    private Uri getImageUri(Context inContext, Bitmap inImage) {
        Uri uri = Utils.getImageUri(inContext, inImage);
        path = uri.toString();
        return uri;
    }

    /**
     * Dismisses any earlier group picker first, so only one is open and selectGroup gets results
     * from the latest list.
     */
    public void showGroupListDialog(List<AssetGroupResponse> assetGroupResponses, String assetGroupId) {
        if (assetGroupListDialog != null) {
            assetGroupListDialog.dismiss();
            assetGroupListDialog = null;
        }
        assetGroupListDialog = new AssetGroupListDialog(baseActivity, assetGroupResponses, this, assetGroupId);
        assetGroupListDialog.show();
    }

    /**
     * Without a break, the last selected entry in list order wins; its title is shown and its id
     * becomes assetGroupId. An empty or null list changes nothing.
     */
    @Override
    public void selectGroup(List<AssetGroupResponse> assetGroupResponses) {
        if (assetGroupResponses != null && assetGroupResponses.size() > 0) {
            for (AssetGroupResponse response : assetGroupResponses) {
                if (response.isSelection()) {
                    tv_asset_groups.setText(response.getTitle());
                    tv_asset_groups.setTextColor(Color.BLACK);
                    assetGroupId = response.getId();
                }
            }
        }
    }

    /**
     * Read-only mode for users without update permission: every input, checkbox, spinner and the
     * group row is disabled and the camera row is hidden. Done stays visible on create and follows
     * the permission on edit.
     */
    private void disableField() {
        if (type == 0) {
            iv_done.setVisibility(View.VISIBLE);
        } else {
            iv_done.setVisibility(Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.asset_update)));
        }
        iv_delete.setVisibility(Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.asset_delete)));
        et_vehicle_name.setEnabled(false);
        et_vehicle_no.setEnabled(false);
        spn_year.setEnabled(false);
        spn_emp_gender.setEnabled(false);
        spn_emp_bgrp.setEnabled(false);
        spn_emp_role.setEnabled(false);
        spn_type.setEnabled(false);
        spn_manufacture.setEnabled(false);
        spn_model.setEnabled(false);
        tv_color.setEnabled(false);
        tv_dob.setEnabled(false);
        tv_doj.setEnabled(false);
        et_email.setEnabled(false);
        et_password.setEnabled(false);
        et_address.setEnabled(false);
        cb_tracker.setEnabled(false);
        cb_tracker_visibility.setEnabled(false);
        cb_auto_punch_out.setEnabled(false);
        spn_fuel_type.setEnabled(false);
        et_mileage.setEnabled(false);
        rl_asset_group.setEnabled(false);
        iv_profile_pic.setEnabled(false);
        rl_camera.setEnabled(false);
        rl_camera.setVisibility(View.GONE);
        spn_emp_manager.setEnabled(false);
    }

    /**
     * Builds one row per tag definition. TEXT and NUMBER get an edit text, with decimal number
     * input for NUMBER; LIST gets a spinner with a "select" placeholder at 0, so the tag's data
     * item i sits at position i+1. Mandatory names get a "*" and go into the mandatory container,
     * and each view is registered in empTagsEditM. The asset's current tag values are then
     * applied, matched by tag id.
     */
    private void formDetailsView(List<TagList> data, LinearLayout ll_mandatory, LinearLayout ll_optional) {
        if (data != null && data.size() > 0) {
            ll_mandatory.setVisibility(View.VISIBLE);
            ll_optional.setVisibility(View.VISIBLE);
            for (TagList taglist : data) {
                if (taglist.getType().equals(TEXT) || taglist.getType().equals(NUMBER)) {
                    View v = LayoutInflater.from(baseActivity).inflate(R.layout.tag_text_field_view, null);
                    FontTextView tv_name = (FontTextView) v.findViewById(R.id.tv_name);
                    AutoValidationEditText et = (AutoValidationEditText) v.findViewById(R.id.et_name);
                    if (taglist.getType().equals(TEXT)) {
                        et.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_text)));
                    } else if (taglist.getType().equals(NUMBER)) {
                        et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        et.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_number)));
                    }
                    if (taglist.getValue() != null) {
                        et.setText(taglist.getValue());
                    }
                    if (application.getConfig().getUi().isBg()) {
                        et.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                    } else {
                        et.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    }
                    // Without update permission, tag inputs are disabled, matching disableField
                    // for the fixed fields.
                    if (Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.asset_update)) == View.GONE) {
                        et.setEnabled(false);
                    }
                    empTagsEditM.put(taglist, et);
                    if (taglist.isMandatory()) {
                        tv_name.setText(taglist.getName() + "*");
                        ll_mandatory.addView(v);
                    } else {
                        tv_name.setText(taglist.getName());
                        ll_optional.addView(v);
                    }

                } else if (taglist.getType().equals(LIST)) {
                    View v = LayoutInflater.from(baseActivity).inflate(R.layout.tag_list_field_view, null);
                    FontTextView tv_name = (FontTextView) v.findViewById(R.id.tv_name);
                    Spinner spn = (Spinner) v.findViewById(R.id.spn);
                    ImageView iv_arrow = (ImageView) v.findViewById(R.id.iv_arrow);
                    tv_name.setText(taglist.getName() + "*");
                    List<String> data1 = new ArrayList<>();
                    data1.add(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select)));
                    data1.addAll(taglist.getData());
                    CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(data1);
                    spn.setAdapter(customSpinnerAdapter);
                    // Matches the definition's own value among its data, starting at position 1
                    // because of the placeholder: data ["Red","Blue"] with value "Blue" selects 2.
                    if (taglist.getValue() != null && taglist.getData() != null && taglist.getData().size() > 0) {
                        int position = 1;
                        for (String data2 : taglist.getData()) {
                            if (data2.equals(taglist.getValue())) {
                                spn.setSelection(position);
                            }
                            position++;
                        }
                    }
                    customSpinnerAdapter.notifyDataSetChanged();
                    if (application.getConfig().getUi().isBg()) {
                        spn.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                        iv_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                    } else {
                        spn.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                        iv_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    }
                    if (Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.asset_update)) == View.GONE) {
                        spn.setEnabled(false);
                    }
                    empTagsEditM.put(taglist, spn);
                    if (taglist.isMandatory()) {
                        tv_name.setText(taglist.getName() + "*");
                        ll_mandatory.addView(v);
                    } else {
                        tv_name.setText(taglist.getName());
                        ll_optional.addView(v);
                    }
                }
            }
            // Overrides the defaults with the edited employee's tag values; a LIST value found at
            // data index 0 selects position 1.
            if (assetTagList != null && assetTagList.size() > 0 && empTagsEditM != null && empTagsEditM.size() > 0) {
                for (TagList taglist : assetTagList) {
                    for (Map.Entry<TagList, Object> tags : empTagsEditM.entrySet()) {
                        if (tags.getKey().getId().equals(taglist.getId())) {
                            if (taglist.getType().equals(TEXT) || taglist.getType().equals(NUMBER)) {
                                AutoValidationEditText value = (AutoValidationEditText) tags.getValue();
                                if (value != null && value.getText() != null) {
                                    value.setText(taglist.getValue());
                                }
                            } else if (taglist.getType().equals(LIST)) {
                                Spinner value = (Spinner) tags.getValue();
                                int position = 1;
                                for (String data1 : taglist.getData()) {
                                    if (data1.equals(taglist.getValue())) {
                                        value.setSelection(position);
                                        break;
                                    }
                                    position++;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Called by the host after a permission request; the open method checks permissions again and
     * continues only once they are granted.
     */
    @Override
    public void onPermissionReceived(int requestCode) {
        if (requestCode == 2) {
            openCamera();
        } else if (requestCode == 3) {
            openGallery();
        }
    }

    /**
     * Spinner adapter over empManagers that builds a new TextView for each call; position 0 is the
     * placeholder and is drawn in the hint color.
     */
    public class ManagerSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

        @Override
        public int getCount() {
            return empManagers.size();
        }

        @Override
        public EmpManager getItem(int i) {
            return empManagers.get(i);
        }

        @Override
        public View getDropDownView(int position, View view, ViewGroup viewgroup) {
            TextView txt = new TextView(baseActivity);
            txt.setPadding((int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin));
            txt.setTextSize(15);
            txt.setGravity(Gravity.LEFT);
            txt.setText(empManagers.get(position).getTitle());
            if (position == 0)
                txt.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            else
                txt.setTextColor(Color.BLACK);
            txt.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
            return txt;
        }

        @Override
        public View getView(int position, View view, ViewGroup arg2) {
            TextView txt = new TextView(baseActivity);
            txt.setGravity(Gravity.LEFT);
            txt.setPadding((int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin));
            txt.setTextSize(15);
            txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_circuler_arrow, 0);
            txt.setText(empManagers.get(position).getTitle());
            if (position == 0)
                txt.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            else
                txt.setTextColor(Color.BLACK);
            return txt;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }
    }

    /**
     * Builds the gender list as a placeholder plus the configured display names, and rebuilds
     * empGender with the same order. The listener turns the picked display name into its gender
     * key, and the placeholder into null.
     */
    private void initGenderSpinner() {
        Iterator<Map.Entry<String, String>> iterator = application.getConfig().getCustomer().getGender().entrySet().iterator();
        final List<String> gender_list;
        gender_list = new ArrayList<>();
        gender_list.add(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.emp_gender)));
        empGender.clear();
        empGender.put("emp_gender", Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.emp_gender)));
        while (iterator.hasNext()) {
            Map.Entry<String, String> pair = iterator.next();
            empGender.put("" + pair.getValue(), "" + pair.getKey());
            gender_list.add("" + pair.getValue());
        }

        AddVehicleSpinnerAdapter spn_emp_adapter = new AddVehicleSpinnerAdapter(gender_list, baseActivity);
        spn_emp_gender.setAdapter(spn_emp_adapter);

        spn_emp_gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String gender = parent.getItemAtPosition(position).toString();
                if (empGender.get(gender) != null) {
                    emp_gender = empGender.get(gender);
                } else {
                    emp_gender = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Appends the placeholder and the configured blood groups to spn_list_bgrp; the listener
     * stores the raw picked text, placeholder included, which createEmployeeData filters out.
     */
    private void initBloogGroupSpinner() {
        spn_list_bgrp.add(0, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.emp_bgrp)));
        for (String bgrp : application.getConfig().getCustomer().getBloodgrp()) {
            spn_list_bgrp.add(bgrp);
        }
        AddVehicleSpinnerAdapter customSpinnerAdapter = new AddVehicleSpinnerAdapter(spn_list_bgrp, baseActivity);
        spn_emp_bgrp.setAdapter(customSpinnerAdapter);
        spn_emp_bgrp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String bgrp = parent.getItemAtPosition(position).toString();
                emp_bgrp = bgrp;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Runs only after metadata exists and appends to types: the placeholder, then the spec types
     * for vehicles, or the keys of the configured asset types for every other type.
     * initSpinnerType then builds all dependent spinners.
     */
    private void initSpinnerData() {
        if (vehicleSpecMetaResponse != null) {
            types.add(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.type)));
            if (ass_type.equalsIgnoreCase("VEHICLE")) {
                for (VehicleSpecMeta vehicleSpecMeta : vehicleSpecMetaResponse.getData()) {
                    types.add(vehicleSpecMeta.getType());
                }
            } else {
                for (String key : application.getConfig().getCustomer().getAssetTypes().keySet()) {
                    types.add(key);
                }
            }
        }
        initSpinnerType();
    }

    /**
     * If the current year is Y, the list becomes the placeholder followed by Y, Y-1 ... Y-50, so
     * position 1 is always the current year.
     */
    private void initSpinnerYear() {
        years.clear();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        years.add(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.purchase_year)));
        for (int i = year; i >= year - MAX_ASSET_LIFE_SUPPORT_YRS; i--) {
            years.add("" + i);
        }
        AddVehicleSpinnerAdapter spn_year_adapter = new AddVehicleSpinnerAdapter(years, baseActivity);
        spn_year.setAdapter(spn_year_adapter);
    }

    /**
     * Builds the type, manufacturer, model, fuel and year spinners, with a placeholder at position
     * 0 of each. Picking a type resets manufacturer and model and loads the manufacturers of the
     * matching spec entry; picking a manufacturer loads its models.
     */
    private void initSpinnerType() {
        AddVehicleSpinnerAdapter spn_type_adapter = new AddVehicleSpinnerAdapter(types, baseActivity);
        spn_type.setAdapter(spn_type_adapter);
        spn_list_manufacturers.add(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.manufacture)));
        spn_list_model.add(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.model)));

        //Manufacturer and Model
        spn_manufacturer_adapter = new AddVehicleSpinnerAdapter(spn_list_manufacturers, baseActivity);
        spn_manufacture.setAdapter(spn_manufacturer_adapter);
        spn_model_adapter = new AddVehicleSpinnerAdapter(spn_list_model, baseActivity);
        spn_model.setAdapter(spn_model_adapter);

        spn_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String type = parent.getItemAtPosition(position).toString();
                spn_manufacture.setSelection(0);
                spn_model.setSelection(0);
                // Compares the picked text with every spec type. A type with no manufacturers, or
                // no matching entry, leaves the manufacturer list with only its placeholder.
                for (VehicleSpecMeta vehicleSpecMeta : vehicleSpecMetaResponse.getData()) {
                    if (vehicleSpecMeta.getType().equals(type)) {
                        setModelData(new ArrayList<>());
                        if (vehicleSpecMeta.getManufacturerList() != null) {
                            // manufacturerList is cleared and refilled in place, because the
                            // manufacturer listener looks up models in this same list.
                            if (manufacturerList != null) manufacturerList.clear();
                            manufacturerList.addAll(vehicleSpecMeta.getManufacturerList());
                            setManufacturerData(manufacturerList);
                        } else {
                            setManufacturerData(new ArrayList<>());
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spn_manufacture.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Clears the models first, so a manufacturer without models leaves only the
                // placeholder.
                String manufacture = parent.getItemAtPosition(position).toString();
                spn_model.setSelection(0);
                setModelData(new ArrayList<>());
                for (Manufacturer data : manufacturerList)
                    if (manufacture.equals(data.getName())) {
                        if (data.getModels() != null) {
                            setModelData(data.getModels());
                            break;
                        }
                    }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Builds the fuel list from the configured fuel map in the same way as roles: display
        // names in the spinner and a reverse map back to the key.
        Iterator<Map.Entry<String, String>> iterator = application.getConfig().getCustomer().getFuel().entrySet().iterator();
        spn_list_fuel = new ArrayList<>();
        spn_list_fuel.add(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.fuel_type)));
        while (iterator.hasNext()) {
            Map.Entry<String, String> pair = iterator.next();
            rMFuel.put("" + pair.getValue(), "" + pair.getKey());
            spn_list_fuel.add("" + pair.getValue());
        }
        AddVehicleSpinnerAdapter spn_fuel_adapter = new AddVehicleSpinnerAdapter(spn_list_fuel, baseActivity);
        spn_fuel_type.setAdapter(spn_fuel_adapter);
        spn_fuel_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String fuel = parent.getItemAtPosition(position).toString();
                if (rMFuel.get(fuel) != null) {
                    fuelType = rMFuel.get(fuel);
                } else {
                    fuelType = null;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        initSpinnerYear();
    }

    /**
     * Rebuilds the manufacturer list with its placeholder. On the first rebuild after editing
     * starts, the stored manufacturer is selected by exact indexOf; a name missing from the list
     * keeps the flag unset, so a later rebuild tries again.
     */
    private void setManufacturerData(List<Manufacturer> manufacturerList) {
        spn_list_manufacturers.clear();
        spn_list_manufacturers.add(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.manufacture)));
        for (Manufacturer data : manufacturerList) {
            spn_list_manufacturers.add(data.getName());
        }
        spn_manufacturer_adapter.notifyDataSetChanged();
        if (assetCreateRequest_temp != null && !manufactureBuild) {
            int position = spn_list_manufacturers.indexOf(assetCreateRequest_temp.getSpecification().getManufacture());
            if (position != -1) {
                manufactureBuild = true;
                spn_manufacture.setSelection(position);
            }
        }
    }

    /**
     * Rebuilds the model list with its placeholder. The stored model is selected 200 ms later
     * through a Handler on the calling thread's looper, so the setSelection(0) calls in the type
     * and manufacturer listeners run first.
     */
    private void setModelData(List<String> model_list) {
        spn_list_model.clear();
        spn_list_model.add(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.model)));
        if (model_list.size() != 0) {
            spn_list_model.addAll(model_list);
        }
        spn_model_adapter.notifyDataSetChanged();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (assetCreateRequest_temp != null && !modelBuild) {
                    int position11 = spn_list_model.indexOf(assetCreateRequest_temp.getSpecification().getModel());
                    if (position11 != -1) {
                        modelBuild = true;
                        spn_model.setSelection(position11);
                    }
                }
            }
        }, 200);
    }

    /**
     * Builds a VEHICLE request from the validated values, plus fuel type and mileage when set. On
     * edit it copies the id and puts flat keys into assetUpdate, sending fuel, mileage and group
     * only when present, then calls process(2); on create it calls process(1).
     */
    private void createVehicle(String name, String type, String manufacture, String model, String year, String number, String color) {
        assetCreateRequest = new AssetCreateRequest();
        assetCreateRequest.setName(name);
        assetCreateRequest.setNumber(number);
        assetCreateRequest.setType(AssetCreateRequest.AssetType.VEHICLE);
        assetCreateRequest.setAssetGroupId(assetGroupId);
        AssetCreateRequest.VehicleSpecification vehicleSpecification = (new AssetCreateRequest()).new VehicleSpecification();
        vehicleSpecification.setType(type);
        vehicleSpecification.setYear(year);
        vehicleSpecification.setColor(color);
        vehicleSpecification.setModel(model);
        vehicleSpecification.setManufacture(manufacture);
        vehicleSpecification.setFuelType(fuelType);
        if (assetCreateRequest_temp != null) {
            assetCreateRequest.setId(assetCreateRequest_temp.getId());
        }
        if (!et_mileage.getText().toString().isEmpty()) {
            // Parses mileage as a float: "12.5" becomes 12.5f, and is stored in the update as
            // "12.5".
            vehicleSpecification.setMileage(Float.valueOf(et_mileage.getText().toString()));
        }
        assetCreateRequest.setSpecification(vehicleSpecification);
        if (assetCreateRequest_temp != null) {
            assetUpdate.put("manufacture", vehicleSpecification.getManufacture());
            assetUpdate.put("number", number);
            assetUpdate.put("name", name);
            assetUpdate.put("model", vehicleSpecification.getModel());
            assetUpdate.put("type", vehicleSpecification.getType());
            assetUpdate.put("year", vehicleSpecification.getYear());
            assetUpdate.put("color", vehicleSpecification.getColor());
            if (vehicleSpecification.getFuelType() != null) {
                assetUpdate.put("fuelType", vehicleSpecification.getFuelType());
            }
            if (vehicleSpecification.getMileage() != 0) {
                assetUpdate.put("mileage", "" + vehicleSpecification.getMileage());
            }
            if (assetCreateRequest.getAssetGroupId() != null) {
                assetUpdate.put("assetGroupId", "" + assetCreateRequest.getAssetGroupId());
            }
            process(2);
        } else {
            process(1);
        }
    }

    /**
     * Adapter for LIST tag spinners. It keeps a reference to the given list, and position 0, the
     * "select" placeholder, is drawn in the hint color.
     */
    public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private List<String> spn_list;

        public CustomSpinnerAdapter(List<String> spn_list) {
            this.spn_list = spn_list;
        }

        @Override
        public int getCount() {
            return spn_list.size();
        }

        @Override
        public String getItem(int i) {
            return spn_list.get(i);
        }

        @Override
        public View getDropDownView(int position, View view, ViewGroup viewgroup) {
            TextView txt = new TextView(baseActivity);
            txt.setPadding((int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin));
            txt.setTextSize(15);
            txt.setGravity(Gravity.LEFT);
            txt.setText(spn_list.get(position));
            if (position == 0)
                txt.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            else
                txt.setTextColor(Color.BLACK);
            txt.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
            return txt;
        }

        @Override
        public View getView(int position, View view, ViewGroup arg2) {
            TextView txt = new TextView(baseActivity);
            txt.setGravity(Gravity.LEFT);
            txt.setTextSize(16);
            txt.setText(spn_list.get(position));
            if (position == 0)
                txt.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            else
                txt.setTextColor(Color.BLACK);
            return txt;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }
    }

    /**
     * The remaining callback hooks do nothing here: no entity is supplied, time-outs, network
     * error closes and logouts are ignored, and the dialog always reports itself as available.
     */
    @Override
    public Object getEntity(int position) {
        return null;
    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onLogOut(int requestCode) {

    }
}
