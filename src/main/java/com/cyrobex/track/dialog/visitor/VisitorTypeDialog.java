/*
 * Presents a full-screen form for creating a visitor type, or for loading, showing and editing an
 * existing one. It covers the title, an icon image, feature checkboxes from the customer config,
 * companies, and "in" and "out" reason lists. User edits go straight into visitorTypeRequest, and
 * the chip and checkbox builders rebuild their views from that request or from companyDataMap.
 * Saving runs validate, then imageUpload. A local image goes to S3 first, the upload callback
 * re-enters imageUpload with the returned data, and only then process sends a create (0) or update
 * (2). onResponse hides the loaders and closes the dialog after a successful save. In edit mode,
 * status action buttons send a status-only update. formRequest keeps the form's request so a
 * failed status update can put it back.
 */
package com.cyrobex.track.dialog.visitor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnCompanyAddListener;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.aws.S3Uploader;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.commons.Constants;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.dialog.ImageViewer;
import com.cyrobex.track.model.MulImageData;
import com.cyrobex.track.model.MultiplePicture;
import com.cyrobex.track.model.visitor.CompanyData;
import com.cyrobex.track.model.visitor.CreateCompany;
import com.cyrobex.track.model.visitor.VisitorAction;
import com.cyrobex.track.model.visitor.VisitorCompany;
import com.cyrobex.track.model.visitor.VisitorTypeFeature;
import com.cyrobex.track.request.visitor.VisitorTypeRequest;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.visitor.VisitorTypeGetResponse;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Acts as its own click listener, API callback, company-dialog receiver and permission receiver,
 * so every result of those flows lands back on this instance. Because it is a Dialog and not an
 * Activity, Android never calls its public onActivityResult itself; image results reach it only
 * when the host forwards them.
 */
public class VisitorTypeDialog extends Dialog implements View.OnClickListener, APICallBack, OnCompanyAddListener,PermissionReceiver {

    /**
     * Request code for the gallery pick, matched again in onActivityResult to start cropping.
     */
    private static final int GALLERY_CODE = 201;
    /**
     * Companies keyed by id, in insertion order, so chips keep the order in which they were added.
     * buildCompany rebuilds both the chip row and the request's company list from this map.
     */
    private LinkedHashMap<String, CompanyData> companyDataMap = new LinkedHashMap<>();
    private TextView header_title;
    private String visitorTypeId;
    private FontEditTextView et_add_in_reason,et_add_out_reason;
    /**
     * Primary and secondary theme colours, set in onCreate from the header config and swapped when
     * the UI uses a background colour. They must be valid Color.parseColor strings, or that call
     * throws IllegalArgumentException.
     */
    private String color, subColor;
    /**
     * Stands in for this in listeners and API calls. onResponse sets it to null after a successful
     * save has dismissed the dialog.
     */
    private VisitorTypeDialog instance = this;
    private BaseActivity baseActivity;
    private S3Uploader s3uploaderObj;
    private FlowLayout ll_company, ll_reason_in, ll_reason_out;
    private RelativeLayout rl_reason_in,rl_reason_out,rl_camera;
    private LinearLayout ll_type_container,ll_fields;
    private TrackApplication application;
    private ProgressBar pb_loader;
    private ImageView iv_done,iv_profile_pic,iv_add_company;
    private ScrollView scrollView;
    /**
     * The upload-retry dialog currently shown, kept so an older one can be dismissed before a new
     * one opens.
     */
    private ConfirmDialog newFragment;
    /**
     * The current icon image: either a local capture or crop, or the server icon in edit mode.
     * validate refuses to save while it is null or carries no path, uri or url.
     */
    private MulImageData mulImageData;
    private AutoValidationEditText et_type_name;
    /**
     * The request body the form edits live: reasons, features and companies are written here as
     * the user changes them. autoFillData and a status action replace it.
     */
    private VisitorTypeRequest visitorTypeRequest;
    /**
     * Holds the form's request while a status-only request temporarily takes its place. It is
     * non-null only between a status action and its response.
     */
    private VisitorTypeRequest formRequest;
    /**
     * Labels for the photo chooser. Clicks are matched by comparing label text, not by position.
     */
    private CharSequence[] items;

    /**
     * The context has to be a BaseActivity whose application is a TrackApplication; otherwise the
     * casts below throw ClassCastException. A null visitorTypeId means create mode, and any other
     * value means edit mode.
     */
    public VisitorTypeDialog(@NonNull Context context, String visitorTypeId) {
        super(context, R.style.full_screen_dialog);
        // Window features must be requested before any content is set, so this runs in the
        // constructor ahead of setContentView in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        // One uploader is made per dialog and reused for every upload and retry.
        s3uploaderObj = new S3Uploader(baseActivity);
        visitorTypeRequest = new VisitorTypeRequest();
        this.visitorTypeId = visitorTypeId;
    }

    /**
     * Builds and themes every view, then chooses a mode. With an id it fetches the type and keeps
     * the form hidden until the response fills it. Without an id it shows an empty, editable form
     * at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_visitor_type);
        // Starts from an empty company map, so chips built later come only from this dialog's
        // fetch or the user's additions.
        companyDataMap.clear();
        // Set after setContentView so the dialog fills the whole screen instead of wrapping its
        // content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View home_header = findViewById(R.id.header_layout);
        ImageView btnHome = findViewById(R.id.btnHome);
        btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), home_header);

        scrollView = findViewById(R.id.sv_container);
        pb_loader = findViewById(R.id.pb_loader);
        ImageView iv_camera_bg = findViewById(R.id.iv_camera_bg);
        iv_profile_pic = findViewById(R.id.iv_profile_pic);
        iv_profile_pic.setOnClickListener(this);
        et_type_name = findViewById(R.id.et_type_name);
        ll_company = findViewById(R.id.ll_company);
        ll_type_container = findViewById(R.id.ll_type_container);
        rl_camera = findViewById(R.id.rl_camera);rl_camera.setOnClickListener(this);
        ImageView iv_camera = findViewById(R.id.iv_camera);
        header_title = findViewById(R.id.title);
        iv_done = findViewById(R.id.iv_done);
        iv_done.setOnClickListener(instance);
        iv_add_company = findViewById(R.id.iv_add_company);
        iv_add_company.setOnClickListener(this);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(),header_title);
        et_add_in_reason = findViewById(R.id.et_add_in_reason);
        FontButton btn_add_in_reason = findViewById(R.id.btn_add_in_reason);
        btn_add_in_reason.setOnClickListener(instance);
        ll_reason_in = findViewById(R.id.ll_reason_in);
        et_add_out_reason = findViewById(R.id.et_add_out_reason);
        FontButton btn_add_out_reason = findViewById(R.id.btn_add_out_reason);
        btn_add_out_reason.setOnClickListener(instance);
        ll_reason_out = findViewById(R.id.ll_reason_out);
        rl_reason_in = findViewById(R.id.rl_reason_in);
        rl_reason_out = findViewById(R.id.rl_reason_out);
        ll_fields = findViewById(R.id.ll_fields);
        ImageView iv_circle = findViewById(R.id.iv_circle);
        // The isBg flag decides which header colour is primary. For example, with bg "#112233" and
        // slider "#FFFFFF", isBg true gives color "#112233" and subColor "#FFFFFF"; false gives
        // the reverse.
        if (application.getConfig().getUi().isBg()) {
            color = application.getConfig().getUi().getColors().getHeader().getBg();
            subColor = application.getConfig().getUi().getColors().getHeader().getSlider();
        } else {
            color = application.getConfig().getUi().getColors().getHeader().getSlider();
            subColor = application.getConfig().getUi().getColors().getHeader().getBg();
        }
        iv_add_company.setColorFilter(Color.parseColor(color));
        iv_camera_bg.setColorFilter(Color.parseColor(color));
        et_type_name.setBackground(Utils.roundedBox(Color.parseColor(color), 10, 2, Color.parseColor(subColor)));
        iv_circle.setColorFilter(Color.parseColor(color));
        iv_camera.setColorFilter(Color.parseColor(subColor));
        ll_company.setBackground(Utils.roundedBox(Color.parseColor(color), 10, 2, Color.parseColor(subColor)));
        ll_reason_in.setBackground(Utils.roundedBox(Color.parseColor(color), 10, 2, Color.parseColor(subColor)));
        rl_reason_in.setBackground(Utils.roundedBox(Color.parseColor(color), 10, 2, Color.parseColor(subColor)));
        btn_add_in_reason.setBackground(Utils.roundedBox(Color.parseColor(color), 10, 2, Color.parseColor(color)));
        btn_add_in_reason.setTextColor(Color.parseColor(subColor));
        ll_reason_out.setBackground(Utils.roundedBox(Color.parseColor(color), 10, 2, Color.parseColor(subColor)));
        rl_reason_out.setBackground(Utils.roundedBox(Color.parseColor(color), 10, 2, Color.parseColor(subColor)));
        btn_add_out_reason.setBackground(Utils.roundedBox(Color.parseColor(color), 10, 2, Color.parseColor(color)));
        btn_add_out_reason.setTextColor(Color.parseColor(subColor));

        // The header logo acts as a close button, and it goes through the overridden dismiss so
        // the temporary image file is cleaned up.
        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.dismiss();
            }
        });


        // In edit mode, iv_done keeps its layout visibility until autoFillData shows it, so the
        // form cannot be saved before the data arrives.
        if (visitorTypeId != null) {
            header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_type_update)));
            scrollView.setVisibility(View.GONE);
            process(1);
        } else {
            header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_visitor_type)));
            scrollView.setVisibility(View.VISIBLE);
            // A null feature map seeds every configured feature key into the request, so validate
            // sees all keys even if the user never touches a box.
            buildTypeUI(null, true);
            buildCompany(null, true);
            // The request's own lists are passed, so later additions and removals change the same
            // list objects that get sent.
            buildReasonIN(visitorTypeRequest.getReasons(), true);
            buildReasonOUT(visitorTypeRequest.getReasonsO(), true);
            iv_done.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Rebuilds the company chips and, in the same pass, the request's company list. The two
     * therefore always match the map after each call. An entry marked added, meaning a company
     * loaded from the server, is sent with its id and cannot be removed. A new entry is sent with
     * title and icon only and shows a remove icon.
     */
    private void buildCompany(LinkedHashMap<String, CompanyData> map, boolean isEditable) {
        ll_company.removeAllViews();
        // Clearing first stops repeated rebuilds from adding each company to the request again.
        visitorTypeRequest.getCompanies().clear();
        if (map != null && !map.isEmpty()) {
            for (Map.Entry<String, CompanyData> entry : map.entrySet()) {
                CompanyData data = entry.getValue();
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                TextView tv_geo_title = view.findViewById(R.id.tv_geo_title);
                ImageView iv_remove_geo = view.findViewById(R.id.iv_remove_geo);
                // For example, a map holding server company "A" (added) and new company "B" yields
                // CreateCompany(id, "A", icon) with no remove icon, and CreateCompany("B", icon)
                // with one.
                if (data.isAdded()) {
                    iv_remove_geo.setVisibility(View.GONE);
                    visitorTypeRequest.getCompanies().add(new CreateCompany(data.getId(),data.getTitle(),data.getIcon()));
                } else {
                    iv_remove_geo.setVisibility(View.VISIBLE);
                    visitorTypeRequest.getCompanies().add(new CreateCompany(data.getTitle(),data.getIcon()));
                }
                tv_geo_title.setText(data.getTitle());
                ll_company.addView(view);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isEditable is captured per call, so chips built in read-only mode never
                        // open the edit dialog. The edited company comes back through addCompany.
                        if (isEditable) {
                            baseActivity.showAddVisitorCompanyDialog(instance, data);
                        }
                    }
                });

                iv_remove_geo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog confirmDialog = ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                            @Override
                            public void onYes() {
                                // Removal is by the map key captured for this chip, followed by a
                                // full rebuild that also drops the company from the request.
                                companyDataMap.remove(entry.getKey().toString());
                                buildCompany(companyDataMap, isEditable);
                            }

                            @Override
                            public void onNo() {
                            }
                        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_detach)) + " \"" + data.getTitle() + "\"", null);
                        confirmDialog.show(baseActivity.getSupportFragmentManager(),Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));

                    }
                });

            }
        } else {
            // A null or empty map leaves the request's company list empty and shows a grey
            // placeholder instead of chips.
            noDataSelected(ll_company, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_no_company_added)));
        }
    }

    /**
     * Renders "in" reasons as chips. The list passed is normally the request's own list, so
     * removal edits the request directly before the chips are redrawn.
     */
    private void buildReasonIN(List<String> list, boolean isEditable) {
        ll_reason_in.removeAllViews();
        if (list != null && !list.isEmpty()) {
            for (String reason : list) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                TextView tv_geo_title = view.findViewById(R.id.tv_geo_title);
                ImageView iv_remove_geo = view.findViewById(R.id.iv_remove_geo);
                // Read-only mode hides the remove icon, so these reasons cannot be changed.
                if (!isEditable)
                    iv_remove_geo.setVisibility(View.GONE);
                tv_geo_title.setText(reason);
                ll_reason_in.addView(view);

                iv_remove_geo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog confirmDialog = ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                            @Override
                            public void onYes() {
                                // List.remove(Object) drops only the first equal string. With
                                // ["Meeting", "Meeting"], removing either chip leaves one
                                // "Meeting".
                                visitorTypeRequest.getReasons().remove(reason);
                                buildReasonIN(visitorTypeRequest.getReasons(), isEditable);
                            }

                            @Override
                            public void onNo() {
                            }
                        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_detach)) + " \"" + reason + "\"", null);
                        confirmDialog.show(baseActivity.getSupportFragmentManager(),Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                    }
                });

            }
        } else {
            // Shown when there are no "in" reasons. validate also refuses to save in that state.
            noDataSelected(ll_reason_in, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_no_in_reason_added)));
        }
    }

    /**
     * Adds a grey, centred hint to an empty chip row. Its height is 40 dp converted to pixels, so
     * a density of 2.0 gives 80 px and 3.0 gives 120 px.
     */
    private void noDataSelected(FlowLayout container, String string) {
        TextView textView = new TextView(baseActivity);
        textView.setText(string);
        textView.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(20, 0, 20, 0);
        textView.setLayoutParams(new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (40 * baseActivity.getResources().getDisplayMetrics().density)));
        container.addView(textView);
    }

    /**
     * Mirror of buildReasonIN for the "out" reasons, working on the request's reasonsO list.
     */
    private void buildReasonOUT(List<String> list, boolean isEditable) {
        ll_reason_out.removeAllViews();
        if (list != null && !list.isEmpty()) {
            for (String reason : list) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                TextView tv_title = view.findViewById(R.id.tv_geo_title);
                ImageView iv_remove_geo = view.findViewById(R.id.iv_remove_geo);
                tv_title.setText(reason);
                if (!isEditable)
                    iv_remove_geo.setVisibility(View.GONE);
                ll_reason_out.addView(view);

                iv_remove_geo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog confirmDialog = ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                            @Override
                            public void onYes() {
                                // As with "in" reasons, only the first equal string is removed
                                // before the rebuild.
                                visitorTypeRequest.getReasonsO().remove(reason);
                                buildReasonOUT(visitorTypeRequest.getReasonsO(), isEditable);
                            }

                            @Override
                            public void onNo() {
                            }
                        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_detach)) + " \"" + reason + "\"", null);
                        confirmDialog.show(baseActivity.getSupportFragmentManager(),Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                    }
                });


            }
        } else {
            // Shown when there are no "out" reasons. validate also refuses to save in that state.
            noDataSelected(ll_reason_out, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_no_out_reason_added)));
        }
    }

    /**
     * Builds one checkbox row per feature defined in the customer config and writes each key's
     * starting value into the request's feature map. The map argument holds saved values from the
     * server and may be null. isActive false makes every box read-only.
     */
    private void buildTypeUI(Map<String, Boolean> map, boolean isActive) {
        ll_type_container.removeAllViews();
        // With no configured features the whole fields section is hidden and no keys are written
        // to the request.
        if (application.getConfig().getCustomer().getVisitorTypeFeature() != null && !application.getConfig().getCustomer().getVisitorTypeFeature().isEmpty()) {
            ll_fields.setVisibility(View.VISIBLE);
            for (VisitorTypeFeature feature : application.getConfig().getCustomer().getVisitorTypeFeature()) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.item_visitor_type, null);
                RelativeLayout rl_type = view.findViewById(R.id.rl_type);
                CheckBox cb_type = view.findViewById(R.id.cb_type);
                FontTextView tv_type = view.findViewById(R.id.tv_type);
                ImageView iv_help = view.findViewById(R.id.iv_help);
                tv_type.setText(feature.getValue());
                if (Utils.isNotEmpty(feature.getHint())) {
                    iv_help.setVisibility(View.VISIBLE);
                    iv_help.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AndroidUtils.popUpWindow(v, feature.getHint(), baseActivity, application, 0);
                        }
                    });

                } else
                    iv_help.setVisibility(View.GONE);
                rl_type.setBackground(Utils.roundedBox(Color.parseColor(color), 10, 2, Color.parseColor(subColor)));
                // A key is taken from the map only when it has a non-null value, so unboxing it is
                // safe. Keys the map lacks are seeded from the freshly inflated checkbox state.
                if (map != null && !map.isEmpty() && map.get(feature.getKey()) != null) {
                    visitorTypeRequest.getFeature().put(feature.getKey(), map.get(feature.getKey()));
                    cb_type.setChecked(map.get(feature.getKey()));
                } else {
                    visitorTypeRequest.getFeature().put(feature.getKey(), cb_type.isChecked());
                    cb_type.setChecked(false);
                }

                // Disabled boxes keep their listener but cannot be toggled by the user, so their
                // request values stay as seeded.
                if (!isActive) {
                    cb_type.setEnabled(false);
                }
                // The listener is attached after the initial setChecked, so seeding the box does
                // not fire it. After that, every toggle overwrites the key in the request.
                cb_type.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        visitorTypeRequest.getFeature().put(feature.getKey(), isChecked);
                    }
                });

                ll_type_container.addView(view);

            }
        } else
            ll_fields.setVisibility(View.GONE);
    }

    // Request codes: 0 = create, 1 = get, 2 = update
    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        // All three loaders (inline bar, please-wait dialog, progress) are hidden first, whatever
        // the request code or outcome.
        pb_loader.setVisibility(View.GONE);
        baseActivity.dismissPleaseWaitD();
        Utils.hideProgress(baseActivity);
        switch (requestCode) {
            case 0:
            case 2:
                // The extra true flag is passed only for saves. On success, REFRESH_DATA goes back
                // to true (process set it false before the call), and the dialog closes.
                if (Utils.handleResponse(instance, error, response, baseActivity,  true, requestCode)) {
                    Constants.REFRESH_DATA = true;
                    // Setting instance to null after dismissing keeps a repeated success from
                    // dismissing again.
                    if (instance != null && instance.isShowing()) {
                        instance.dismiss();
                        instance = null;
                    }
                } else if (formRequest != null) {
                    // A failed status update puts back the request the form was editing.
                    visitorTypeRequest = formRequest;
                    // Clearing formRequest makes sure only the status request just sent can be
                    // rolled back. A failed create or form update leaves visitorTypeRequest
                    // unchanged so the user can try again.
                    formRequest = null;
                }
                break;
            case 1:
                // A failed fetch leaves the form hidden. The cast relies on request code 1 always
                // returning a VisitorTypeGetResponse.
                if (Utils.handleResponse(instance, error, response, baseActivity, requestCode)) {
                    VisitorTypeGetResponse typeGetResponse = (VisitorTypeGetResponse) response;
                    autoFillData(typeGetResponse);
                }
                break;
        }
    }

    /**
     * Fills the form from a fetched type. It starts from a new request and rebuilds every section
     * from the response, so nothing from the initial build carries over.
     */
    private void autoFillData(VisitorTypeGetResponse response) {
        visitorTypeRequest = new VisitorTypeRequest();
        if (response != null) {
            // Shown here because edit mode reaches this point only after a successful fetch.
            // disable() may hide it again for users without update permission.
            iv_done.setVisibility(View.VISIBLE);

            LinearLayout ll_status = findViewById(R.id.ll_status);
            FontEditTextView et_status = findViewById(R.id.et_status);
            et_status.setBackground(Utils.roundedBox(baseActivity.getResources().getColor(R.color.caldroid_lighter_gray), 10, 2, baseActivity.getResources().getColor(R.color.caldroid_lighter_gray)));
            FlowLayout ll_actions = findViewById(R.id.ll_actions);

            scrollView.setVisibility(View.VISIBLE);
            // Records the server icon as the current image, so an edit can pass validate without
            // picking a new photo.
            if (response.getIcon() != null) {
                Picasso.with(baseActivity).load(response.getIcon()).fit().centerCrop()
                        .transform(new RoundedTransformation(300, 1))
                        .into(iv_profile_pic);
                mulImageData = new MulImageData(null, response.getIcon(), true, 0);
            }

            et_type_name.setText(response.getTitle());
            // Puts the cursor at the end of the loaded title.
            et_type_name.setSelection(et_type_name.getText().length());

            // Status is display-only: the field is disabled and changed only through the action
            // buttons.
            if (response.getStatus() != null) {
                ll_status.setVisibility(View.VISIBLE);
                et_status.setText(response.getStatus().getValue());
                et_status.setEnabled(false);
            } else {
                ll_status.setVisibility(View.GONE);
            }

            // Must run before the builders below, because its result decides whether each section
            // is editable. It also hides the edit controls when update permission is missing.
            boolean isActive = disable();
            buildTypeUI(response.getFeature(), isActive);

            // Server companies are stored with added set to true, so they are sent with their ids
            // and show no remove icon.
            companyDataMap.clear();
            if (response.getCompanies() != null && !response.getCompanies().isEmpty()) {
                for (VisitorCompany company : response.getCompanies()) {
                    companyDataMap.put(company.getId(), new CompanyData(company.getId(), company.getTitle(), company.getIcon(), true, null));
                }
                // The sizes differ only when ids repeat, since repeated keys collapse in the map.
                // For example, 3 companies with two sharing an id give a map of 2, and then no
                // chips are built and the request's company list is left as the new request had
                // it.
                if (response.getCompanies().size() == companyDataMap.size()) {
                    buildCompany(companyDataMap, isActive);
                }
            }

            // The response's reason lists must be non-null here, since addAll throws
            // NullPointerException on null.
            visitorTypeRequest.getReasons().addAll(response.getReasons());
            buildReasonIN(visitorTypeRequest.getReasons(), isActive);

            visitorTypeRequest.getReasonsO().addAll(response.getReasonsO());
            buildReasonOUT(visitorTypeRequest.getReasonsO(), isActive);

            // Action buttons come only from a fetched type, so status changes are reachable only
            // in edit mode.
            actionView(response.getAction(), ll_actions);
        }
    }

    /**
     * Returns true when the user may edit. When update permission resolves to GONE, it turns the
     * dialog into a read-only detail view (no save, camera, title edit, company add or reason
     * inputs) and returns false.
     */
    private boolean disable() {
        int visibility = Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.visitor_type_update_per));
        if (visibility == View.GONE) {
            iv_done.setVisibility(View.GONE);
            header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_type_detail)));
            rl_camera.setVisibility(View.GONE);
            et_type_name.setEnabled(false);
            iv_add_company.setVisibility(View.GONE);
            rl_reason_in.setVisibility(View.GONE);
            rl_reason_out.setVisibility(View.GONE);
            return false;
        } else
            return true;
    }

    /**
     * Adds one confirm-guarded button per available status action, or hides the row when there are
     * none.
     */
    private void actionView(List<VisitorAction> actionList, FlowLayout flowLayout) {
        flowLayout.removeAllViews();
        if (actionList != null && actionList.size() > 0) {
            flowLayout.setVisibility(View.VISIBLE);

            for (VisitorAction action : actionList) {
                View inflate = LayoutInflater.from(baseActivity).inflate(R.layout.fom_button_view, null);
                FontButton btn = inflate.findViewById(R.id.btn);
                // Padding and max height are raw pixel values, not dp, so they look smaller on
                // denser screens.
                btn.setPadding(70, 40, 70, 40);
                btn.setMaxHeight(200);
                btn.setText(action.getValue());
                btn.setBackground(Utils.roundedBox(Color.parseColor(color), 10, 2, Color.parseColor(color)));

                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog confirmDialog = ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                            @Override
                            public void onYes() {
                                // The form's request is kept before it is replaced, so onResponse
                                // can restore it if the status change fails.
                                formRequest = visitorTypeRequest;
                                visitorTypeRequest = new VisitorTypeRequest();
                                // The new request's list fields are set to null, so the update
                                // holds the status key and none of the form's lists.
                                visitorTypeRequest.setReasons(null);
                                visitorTypeRequest.setReasonsO(null);
                                visitorTypeRequest.setFeature(null);
                                visitorTypeRequest.setCompanies(null);
                                visitorTypeRequest.setStatus(action.getKey());
                                Utils.showProgress(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.loading)),false,baseActivity);
                                // Uses the update path with visitorTypeId, which is set whenever
                                // action buttons exist.
                                process(2);
                            }

                            @Override
                            public void onNo() {
                            }
                        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.do_you_want_to)) + " \"" + action.getValue() + "\"", null);
                        confirmDialog.show(baseActivity.getSupportFragmentManager(),Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                    }
                });

                flowLayout.addView(inflate);
            }
        } else {
            flowLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Starts one API call by code: 0 creates, 1 fetches by visitorTypeId, 2 updates by
     * visitorTypeId. Every result comes back to onResponse with the same code.
     */
    @Override
    public void process(int requestCode) {
        switch (requestCode) {
            case 0:
                // REFRESH_DATA stays false while a save is pending and becomes true only when
                // onResponse sees success.
                Constants.REFRESH_DATA = false;
                TrackAPIManager.getInstance().createVisitorType(instance, visitorTypeRequest, application.getCurrentUser(), requestCode);
                break;
            case 1:
                // Only the fetch shows the inline loader. Saves rely on the wait dialog or
                // progress that their callers show.
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().visitorTypeGet(instance, application.getCurrentUser(), visitorTypeId, requestCode);
                break;
            case 2:
                Constants.REFRESH_DATA = false;
                TrackAPIManager.getInstance().visitorTypeUpdate(instance, visitorTypeRequest, application.getCurrentUser(), visitorTypeId, requestCode);
                break;

        }
    }

    @Override
    public boolean isAvailable() {
        // Reports whether the dialog is still showing.
        return instance.isShowing();
    }


    /**
     * Dispatches the dialog's clickable views by id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_in_reason:
                // Emptiness is checked on trimmed text, but the untrimmed text is stored. So "  "
                // is rejected while " Lunch " is saved with its spaces. Duplicates are allowed.
                if (!et_add_in_reason.getText().toString().trim().isEmpty()) {
                    visitorTypeRequest.getReasons().add(et_add_in_reason.getText().toString());
                    buildReasonIN(visitorTypeRequest.getReasons(), true);
                    et_add_in_reason.setText("");
                }
                break;
            case R.id.btn_add_out_reason:
                if (!et_add_out_reason.getText().toString().trim().isEmpty()) {
                    visitorTypeRequest.getReasonsO().add(et_add_out_reason.getText().toString());
                    buildReasonOUT(visitorTypeRequest.getReasonsO(), true);
                    et_add_out_reason.setText("");
                }
                break;
            case R.id.iv_add_company:
                // A null company opens the add form; the new company comes back through
                // addCompany.
                baseActivity.showAddVisitorCompanyDialog(instance,null);
                break;
            case R.id.iv_done:
                validate();
                break;
            case R.id.iv_profile_pic:
                showImageDialog();
                break;
            case R.id.rl_camera:
                selectImageOption();
                break;
        }
    }

    /**
     * Opens the full-size viewer, passing the remote URL as "data" and the local URI as "path".
     * With no image, the viewer starts without extras.
     */
    private void showImageDialog() {
        Intent intent = new Intent(baseActivity,ImageViewer.class);
        if (mulImageData != null) {
            if (mulImageData.getUrl() != null)
                intent.putExtra("data",mulImageData.getUrl());
            if (mulImageData.getUri() != null)
                intent.putExtra("path",mulImageData.getUri().toString());
        }
        baseActivity.startActivity(intent);
    }

    /**
     * Every close, including the header logo and a successful save, first clears the temporary
     * image file path kept by Utils.
     */
    @Override
    public void dismiss() {
        Utils.deleteFilePath();
        super.dismiss();
    }


    /**
     * Rebuilds the localized chooser labels on each call, so they follow the current locale.
     */
    private void showPopUpImage() {
        items = new CharSequence[]{Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.capture_photo)),
                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.choose_gallery)),
                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.cncl))};
    }

    /**
     * Offers capture, gallery or cancel. Each choice is matched by comparing the clicked label
     * with a freshly localized string, so if two labels were localized to the same text, the first
     * branch would win.
     */
    private void selectImageOption() {
        showPopUpImage();
        AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
        builder.setTitle(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_photo)));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.capture_photo)))) {
                    // Capture needs both camera and storage permission. mulImageData is set to the
                    // new capture's URI before the result arrives, because the camera branch of
                    // onActivityResult crops that URI.
                    if (PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        Uri imageUri = Utils.cameraOpen(baseActivity);
                        mulImageData = new MulImageData(imageUri, Utils.getPaths(), null, false);
                    } else {
                        // Registers this dialog for the permission result. Codes 2 (camera) and 3
                        // (gallery) must match the branches in onPermissionReceived.
                        baseActivity.permissionReceived = instance;
                        ActivityCompat.requestPermissions(baseActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    }

                } else if (items[item].equals(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.choose_gallery)))) {
                    if (PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        openGallery();
                    } else {
                        baseActivity.permissionReceived = instance;
                        ActivityCompat.requestPermissions(baseActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                    }

                } else if (items[item].equals(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.cncl)))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * The pick result is delivered to baseActivity with GALLERY_CODE and reaches onActivityResult
     * only when forwarded.
     */
    private void openGallery() {
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        baseActivity.startActivityForResult(i, GALLERY_CODE);
    }

    /**
     * Runs pick or capture, then crop, then upload. Both picked and captured images are cropped
     * into the same cache file "cropped", which is overwritten each time, and capped at the
     * configured width and height. A successful crop is scaled and shown. A failed crop shows the
     * crop error message, or a generic error when there is none.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GALLERY_CODE && resultCode == Activity.RESULT_OK && data.getData() != null) {
            Uri destinationUri = Uri.fromFile(new File(baseActivity.getCacheDir(), "cropped"));
            UCrop.of(data.getData(), destinationUri)
                    .useSourceImageAspectRatio()
                    .withMaxResultSize(application.getConfig().getCustomer().getImgWidth(), application.getConfig().getCustomer().getImgHeight())
                    .start(baseActivity);
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            // Camera capture result
            Uri destinationUri = Uri.fromFile(new File(baseActivity.getCacheDir(), "cropped"));
            // Crops the URI stored when the camera was opened, so it depends on mulImageData
            // having been set at launch.
            UCrop.of(mulImageData.getUri(), destinationUri)
                    .withMaxResultSize(application.getConfig().getCustomer().getImgWidth(), application.getConfig().getCustomer().getImgHeight())
                    .start(baseActivity);
        } else if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                uploadImage(UCrop.getOutput(data));
            } else if (resultCode == UCrop.RESULT_ERROR) {
                if (data != null && UCrop.getError(data) != null && UCrop.getError(data).getMessage() != null)
                    GenericToast.getInstance(baseActivity).show(UCrop.getError(data).getMessage(), Toast.LENGTH_SHORT);
                else
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.error)), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Decodes the cropped image, corrects its rotation, and scales wider images down to 800 px
     * wide with the aspect ratio kept. It then saves the result through Utils, stores its path and
     * shows it as the round avatar. On a decode failure, it shows an error toast and keeps the
     * previous image.
     */
    private void uploadImage(Uri selectedImageUri) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.
                    getBitmap(baseActivity.getContentResolver(), selectedImageUri);
            Bitmap b = Utils.rotateImageIfRequired(baseActivity, bitmap, selectedImageUri);
            int width = b.getWidth();
            int height = b.getHeight();

            int newWidth = b.getWidth();
            int newHeight = b.getHeight();
            // Scale down to a width of at most 800 px, keeping the aspect ratio
            if (width > 800) {
                double maxWidth = 800;
                // For example, 1600x1200 gives a ratio of 2.0 and a result of 800x600. 801x601
                // gives a ratio of 1.00125, so 800 x 600, because the int cast truncates 600.25.
                // Images 800 px wide or less keep their size.
                double raFd = width / maxWidth;
                newWidth = (int) (width / raFd);
                newHeight = (int) (height / raFd);
            }

            // Filtering is off, so the downscale uses nearest-neighbour sampling.
            bitmap = Bitmap.createScaledBitmap(b, newWidth, newHeight, false);
        } catch (IOException e) {
            e.printStackTrace();
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.error)), Toast.LENGTH_SHORT);
            return;
        }
        Uri tempUri = Utils.getImageUri(baseActivity, bitmap);
        Utils.setPaths(Utils.getRealPathFromUri(baseActivity, tempUri));
        mulImageData = new MulImageData(tempUri, Utils.getPaths(), null, false);
        Picasso.with(baseActivity).load(tempUri).fit().centerCrop()
                .transform(new RoundedTransformation(300, 1))
                .into(iv_profile_pic);
    }

    /**
     * Called after permissions are requested. Code 3 opens the gallery, and code 2 launches the
     * camera and stores its URI for cropping, as in selectImageOption.
     */
    @Override
    public void onPermissionReceived(int requestCode) {
        if (requestCode == 3) {
            openGallery();
        } else if (requestCode == 2) {
            Uri imageUri = Utils.cameraOpen(baseActivity);
            mulImageData = new MulImageData(imageUri, Utils.getPaths(), null, false);
        }
    }

    /**
     * Checks fields in a fixed order (image, title, at least one enabled feature, an "in" reason,
     * an "out" reason) and stops at the first failure with its own toast. Only a form that passes
     * every check shows the wait dialog and starts imageUpload.
     */
    private void validate() {
        if (mulImageData != null) {
            if (mulImageData.getPath() != null || mulImageData.getUri() != null || mulImageData.getUrl() != null) {
                if (!et_type_name.getText().toString().trim().isEmpty()) {
                    // The trimmed title is written to the request as soon as it passes, even if a
                    // later check fails.
                    visitorTypeRequest.setTitle(et_type_name.getText().toString().trim());
                    if (!visitorTypeRequest.getFeature().isEmpty() && enableField()) {
                        if (!visitorTypeRequest.getReasons().isEmpty()) {
                            if (!visitorTypeRequest.getReasonsO().isEmpty()) {
                                // The please-wait dialog shown here is dismissed in onResponse,
                                // or when the upload cannot start or fails.
                                baseActivity.pleaseWaitDialog();
                                imageUpload();
                            } else {
                                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_plz_select_out_reason)), Toast.LENGTH_SHORT);
                            }
                        } else {
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_plz_select_in_reason)), Toast.LENGTH_SHORT);
                        }
                    } else {
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_plz_enable_fields)), Toast.LENGTH_SHORT);
                    }
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_title_empty)), Toast.LENGTH_SHORT);
                }
            } else {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_plz_select_type_image)), Toast.LENGTH_SHORT);
            }
        } else {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_plz_select_type_image)), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Returns true when any feature is switched on. For example, {a:false, b:true} gives true,
     * while all false or an empty map gives false.
     */
    private boolean enableField() {
        if (!visitorTypeRequest.getFeature().isEmpty()) {
            for (Map.Entry<String, Boolean> entry : visitorTypeRequest.getFeature().entrySet()) {
                if (entry.getValue()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A local image (path or uri) is uploaded first and sends nothing yet. The upload callback
     * stores the returned data and calls back here. The save request is sent only from the URL
     * branch, so it fires once the image data carries a URL and no local path or uri.
     */
    private void imageUpload() {
        boolean callRequest = false;
        if (mulImageData.getPath() != null) {
            uploadImageTos3(mulImageData);
        } else if (mulImageData.getUri() != null) {
            uploadImageTos3(mulImageData);
        } else if (mulImageData.getUrl() != null) {
            callRequest = true;
            if (visitorTypeId != null) {
                // Updates send the icon as JSON of the action type and URL; creates send the bare
                // URL. After an upload, the action type is 1.
                visitorTypeRequest.setIcon(new Gson().toJson(new MultiplePicture(mulImageData.getActionType(), mulImageData.getUrl())));
            } else
                visitorTypeRequest.setIcon(mulImageData.getUrl());
        }
        if(callRequest) {
            if (visitorTypeId != null) {
                process(2);
            } else {
                process(0);
            }
        }
    }

    /**
     * Resolves a file path (from the URI if needed) and starts the S3 upload into the
     * "visitor/type" folder. With no path, it closes the wait dialog, and nothing is sent.
     */
    private void uploadImageTos3(final MulImageData data) {
        String path = data.getPath();
        if (path == null && data.getUri() != null) {
            path = Utils.getRealPathFromUri(baseActivity, data.getUri());
        }
        if (path != null) {
            s3uploaderObj.initUpload(path, data, "visitor/type", "image", null);
            s3uploaderObj.setOns3UploadDone(new S3Uploader.S3UploadInterface() {

                @Override
                public void onUploadSuccess(String response, MulImageData data) {
                    // Only a case-insensitive "Success" continues the save. Any other response
                    // string ends the flow and closes the wait dialog.
                    if (response.equalsIgnoreCase("Success")) {
                        mulImageData = data;
                        mulImageData.setActionType(1);
                        imageUpload();
                    } else {
                        baseActivity.dismissPleaseWaitD();
                    }
                }

                @Override
                public void onUploadError(String response, final MulImageData failedData) {
                    // The wait dialog is closed before the retry prompt appears. Retrying reopens
                    // it only when the failed data has a URI.
                    baseActivity.dismissPleaseWaitD();

                    // Dismissing any earlier prompt keeps at most one retry dialog open.
                    if (newFragment != null) {
                        newFragment.dismiss();
                        newFragment = null;
                    }
                    newFragment = ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                        @Override
                        public void onYes() {
                            if (failedData != null && failedData.getUri() != null) {
                                baseActivity.pleaseWaitDialog();
                                uploadImageTos3(failedData);
                            }
                        }

                        @Override
                        public void onNo() {
                        }
                    }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.uploading_failed)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.uploading_again)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.retry)));
                    newFragment.show(baseActivity.getSupportFragmentManager(),Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                }
            });
        } else {
            baseActivity.dismissPleaseWaitD();
        }
    }

    /**
     * Putting by id replaces an entry edited from its chip and appends a new id at the end. The
     * rebuild always uses editable mode, since adding is only offered while the form is editable.
     */
    @Override
    public void addCompany(CompanyData data) {
        companyDataMap.put(data.getId(),data);
        buildCompany(companyDataMap,true);
    }

    @Override
    public Object getEntity(int requestCode) {
        // No entity is supplied for any request code.
        return null;
    }

    /**
     * Logout, network-close and timeout callbacks do nothing, so the loaders shown by process are
     * hidden only through onResponse.
     */
    @Override
    public void onLogOut(int requestCode) {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }
}
