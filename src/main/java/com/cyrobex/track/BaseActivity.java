/*
 * Hosts the main screen: a drawer of configured channels, a header of action icons, and one
 * container where each channel's fragment is swapped in. onMenuItemSelected shows a channel's
 * fragment and then sets which header icons are visible. onClick routes icon taps by comparing the
 * container's fragment with the instances built once in init. Dialogs are kept in fields so a new
 * one replaces the old, and dismiss listeners consume Constants.REFRESH_DATA to decide whether to
 * refresh a list. process and onResponse share request codes 0 (heartbeat), 1 (logout) and 2
 * (customer info), and push actions are colon-separated strings parsed by pushHandleAction.
 */
package com.cyrobex.track;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnCompanyAddListener;
import com.cyrobex.track.api.listeners.OnDomesticType;
import com.cyrobex.track.api.listeners.OnFilterListValue;
import com.cyrobex.track.api.listeners.OnFomMulData;
import com.cyrobex.track.api.listeners.OnFormSelectData;
import com.cyrobex.track.api.listeners.OnGetFormFields;
import com.cyrobex.track.api.listeners.OnGetLocation;
import com.cyrobex.track.api.listeners.OnReportFilterData;
import com.cyrobex.track.api.listeners.OnSerReqCusEmp;
import com.cyrobex.track.api.listeners.OnSuccess;
import com.cyrobex.track.api.listeners.OnVisitorFilter;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.Constants;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.AddAttendanceDialog;
import com.cyrobex.track.dialog.AddDocumentDialog;
import com.cyrobex.track.dialog.AddGeoFenceDialog;
import com.cyrobex.track.dialog.AddUserDialog;
import com.cyrobex.track.dialog.AttendanceDetailDialog;
import com.cyrobex.track.dialog.BroadcastDetailDialog;
import com.cyrobex.track.dialog.BroadcastDialog;
import com.cyrobex.track.dialog.ChatDetailDialog;
import com.cyrobex.track.dialog.ChatUsersDialog;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.dialog.CreateEditAssetDialog;
import com.cyrobex.track.dialog.CreateEmpFormDialog;
import com.cyrobex.track.dialog.CreateProductDialog;
import com.cyrobex.track.dialog.CreateTaskDialog;
import com.cyrobex.track.dialog.EmpCustomerDialog;
import com.cyrobex.track.dialog.ExpenseDetailDialog;
import com.cyrobex.track.dialog.FormMultipleDataDialog;
import com.cyrobex.track.dialog.GenericMapDialog;
import com.cyrobex.track.dialog.GoogleMapDialogFragment;
import com.cyrobex.track.dialog.LeaveDetailDialog;
import com.cyrobex.track.dialog.ListEmployeeDialog;
import com.cyrobex.track.dialog.ListTaskTypeDialog;
import com.cyrobex.track.dialog.LocationSearchMapDialog;
import com.cyrobex.track.dialog.MultiUserDialog;
import com.cyrobex.track.dialog.OrderFormSelectListDialog;
import com.cyrobex.track.dialog.PlaceCreateDialog;
import com.cyrobex.track.dialog.PlaceListDialog;
import com.cyrobex.track.dialog.PlaceNameMapDialog;
import com.cyrobex.track.dialog.PlaceTaskListDialog;
import com.cyrobex.track.dialog.ReportDialog;
import com.cyrobex.track.dialog.ReportSelectFilterDialog;
import com.cyrobex.track.dialog.RingtoneSettingDialog;
import com.cyrobex.track.dialog.SettingPushDialog;
import com.cyrobex.track.dialog.SignUpRequestDialog;
import com.cyrobex.track.dialog.SignUpStatusDialog;
import com.cyrobex.track.dialog.StoppageDialog;
import com.cyrobex.track.dialog.TaskCustomerDialog;
import com.cyrobex.track.dialog.TicketDialog;
import com.cyrobex.track.dialog.TrackerDetailsDialog;
import com.cyrobex.track.dialog.UserResetPassDialog;
import com.cyrobex.track.dialog.WorkFlowDialog;
import com.cyrobex.track.dialog.vendor.GenericMultipleValuesDialog;
import com.cyrobex.track.dialog.vendor.GetPassDetailDialog;
import com.cyrobex.track.dialog.vendor.VendorDialog;
import com.cyrobex.track.dialog.vendor.VendorReviewDialog;
import com.cyrobex.track.dialog.vendor.VendorTypeDialog;
import com.cyrobex.track.dialog.visitor.AddCompanyDialog;
import com.cyrobex.track.dialog.visitor.CreatedRequestDialog;
import com.cyrobex.track.dialog.visitor.VisitorFlatDialog;
import com.cyrobex.track.dialog.visitor.VisitorInDialog;
import com.cyrobex.track.dialog.visitor.VisitorOutDialog;
import com.cyrobex.track.dialog.visitor.VisitorStatusDialog;
import com.cyrobex.track.dialog.visitor.VisitorTypeDialog;
import com.cyrobex.track.fragment.BroadcastListFragment;
import com.cyrobex.track.fragment.ChatFragment;
import com.cyrobex.track.fragment.DocumentFragment;
import com.cyrobex.track.fragment.FeedbackFragment;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.fragment.GeoFenceCreateFragment;
import com.cyrobex.track.fragment.GeoFenceListFragment;
import com.cyrobex.track.fragment.MenuFragment;
import com.cyrobex.track.fragment.MessageFragment;
import com.cyrobex.track.fragment.PlaceListFragment;
import com.cyrobex.track.fragment.PlaceMapCreateFragment;
import com.cyrobex.track.fragment.ReportsFragment;
import com.cyrobex.track.fragment.RouteListingFragment;
import com.cyrobex.track.fragment.RouteMapFragment;
import com.cyrobex.track.fragment.SettingsFragment;
import com.cyrobex.track.fragment.SignUpRequestFragment;
import com.cyrobex.track.fragment.UserListFragment;
import com.cyrobex.track.fragment.WebFragment;
import com.cyrobex.track.fragment.asset.AlertsFragment;
import com.cyrobex.track.fragment.asset.AssetGroupFragment;
import com.cyrobex.track.fragment.asset.AssetListFragment;
import com.cyrobex.track.fragment.asset.DashboardFragment;
import com.cyrobex.track.fragment.asset.FuelSettingFragment;
import com.cyrobex.track.fragment.asset.InsightsFragment;
import com.cyrobex.track.fragment.asset.ReportV2Fragment;
import com.cyrobex.track.fragment.asset.TrackerListFragment;
import com.cyrobex.track.fragment.asset.TripFragment;
import com.cyrobex.track.fragment.employee.EmpAttendanceFragment;
import com.cyrobex.track.fragment.employee.EmpCustomerDetailFragment;
import com.cyrobex.track.fragment.employee.EmpCustomerFragment;
import com.cyrobex.track.fragment.employee.EmpExpenseFragment;
import com.cyrobex.track.fragment.employee.EmpFeedFragment;
import com.cyrobex.track.fragment.employee.EmpFormListFragment;
import com.cyrobex.track.fragment.employee.EmpInsightFragment;
import com.cyrobex.track.fragment.employee.EmpLeaveFragment;
import com.cyrobex.track.fragment.employee.EmpListingFragment;
import com.cyrobex.track.fragment.employee.EmpProductListFragment;
import com.cyrobex.track.fragment.employee.EmpSettingsFragment;
import com.cyrobex.track.fragment.employee.EmpTaskFragment;
import com.cyrobex.track.fragment.employee.EmpWorkFlowFragment;
import com.cyrobex.track.fragment.employee.OrderListFragment;
import com.cyrobex.track.fragment.employee.TicketListFragment;
import com.cyrobex.track.fragment.vendor.VendorEntryFragment;
import com.cyrobex.track.fragment.vendor.VendorsFragment;
import com.cyrobex.track.fragment.visitor.VisitorCompanyFragment;
import com.cyrobex.track.fragment.visitor.VisitorEntryFragment;
import com.cyrobex.track.fragment.visitor.VisitorTypeFragment;
import com.cyrobex.track.fragment.visitor.VisitorsFragment;
import com.cyrobex.track.helper.DatePickerHelper;
import com.cyrobex.track.helper.NotificationDialogHelper;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.BroadcastList;
import com.cyrobex.track.model.ChatList;
import com.cyrobex.track.model.Document;
import com.cyrobex.track.model.EmployeeAttendance;
import com.cyrobex.track.model.EmployeeLeave;
import com.cyrobex.track.model.FormType;
import com.cyrobex.track.model.GeoData;
import com.cyrobex.track.model.GeoTargetResponse;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.MapModel;
import com.cyrobex.track.model.OrderFormOp;
import com.cyrobex.track.model.Place;
import com.cyrobex.track.model.ReportSelectFilter;
import com.cyrobex.track.model.SignUp;
import com.cyrobex.track.model.TagList;
import com.cyrobex.track.model.TaskList;
import com.cyrobex.track.model.Trip;
import com.cyrobex.track.model.UserResponse;
import com.cyrobex.track.model.vendor.GenericSubFilter;
import com.cyrobex.track.model.visitor.CompanyData;
import com.cyrobex.track.model.visitor.VisitorType;
import com.cyrobex.track.response.Account;
import com.cyrobex.track.response.AppChannel;
import com.cyrobex.track.response.ChannelType;
import com.cyrobex.track.response.CustomerResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.GetPassDetailResponse;
import com.cyrobex.track.response.HeartbeatResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.GenericToast;
import com.cyrobex.track.views.TrackOlapActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.zxing.Result;
import com.mobcox.sdk.InAppPushReceiver;
import com.mobcox.sdk.MobcoxSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener, APICallBack, TrackOlapActivity, InAppPushReceiver {

    /**
     * Request code checked in onActivityResult together with DEVICE_DETAIL. A RESULT_OK answer
     * under either code goes to the place-name map dialog if it is attached. Otherwise the
     * answer's action extras are replayed through pushHandleAction.
     */
    public static final int VENDOR_DETAIL = 2;

    /**
     * Request code that pushDevice passes to startActivityForResult when it opens the asset detail
     * screen for a pushed asset.
     */
    public static final int DEVICE_DETAIL = 1;

    /**
     * Permission request codes. onRequestPermissionsResult handles all six the same way, so the
     * value matters only to the PermissionReceiver, which gets it back in onPermissionReceived.
     * Only REQUEST_PERMISSION_LOCATION is raised here, from the create icon on the geofence and
     * place lists.
     */
    public static final int REQUEST_PERMISSION_LOCATION = 1;
    public static final int REQUEST_PERMISSION_VIBRATE = 5;
    public static final int REQUEST_PERMISSION_RECORD = 4;
    public static final int REQUEST_PERMISSION_WRITE = 3;
    public static final int REQUEST_PERMISSION_CAMERA = 2;
    public static final int REQUEST_PERMISSION_LOCATION_QR = 6;
    /**
     * Key, in intent extras and push data, for a colon-separated action: log_out,
     * asset:<assetId>:<customerId> or screen:<channelId>:<customerId>. init removes it from the
     * launch intent after handling it, so a later read of the same intent finds no action.
     */
    public static String ACTION_EXT = "mx-ext";
    /**
     * Companion key naming the record to open once a screen action has selected its channel;
     * showDetailsPage uses it only for expense, task and message channels.
     */
    public static String DETAIL_ID = "detailId";
    /**
     * Static holder of the user id whose chat or broadcast detail dialog is open. It is set when
     * either dialog opens and set back to null in its dismiss listener, so null means neither is
     * showing.
     */
    public static String currentChatUserId;
    /**
     * Set to this in onCreate and used as the Context for dialogs, fragment transactions and API
     * callbacks throughout the class.
     */
    public BaseActivity instance;
    /**
     * Passed to the current list's searchView and then flipped, so successive taps on the search
     * icon alternate between the two states. It is not reset when the channel changes, so a newly
     * shown list gets whatever value the last tap left.
     */
    private boolean searchState = false;
    private RelativeLayout header_home_logo, rl_alert;
    private ImageView im_message, iv_calendar, iv_refresh, iv_create, iv_search, iv_delete, iv_filter, iv_edit;
    private ImageView btnHome, back_button;
    private LinearLayout ll_reff_alert;
    public View header_layout;
    public TextView header_title;
    private DrawerLayout drawerLayout;
    public TrackApplication application;
    private MenuFragment menuFragment;
    private TextView tv_alert_count;
    /**
     * Channel last passed to onMenuItemSelected. Header icon rules, bottom-sheet checks during
     * back handling, and reselection after customer info reloads all read it. It is null until the
     * first selection, which is why many checks test it first.
     */
    private AppChannel currentChannel;
    /**
     * Created lazily by pleaseWaitDialog() and set back to null when dismissed, so the first show
     * after a dismissal builds a fresh Dialog.
     */
    private Dialog pleaseWaitDialog;
    /**
     * Most recent place-name map dialog. updateCustomerNameList dismisses it, and onActivityResult
     * hands DEVICE_DETAIL and VENDOR_DETAIL results to it while it is still attached.
     */
    private PlaceNameMapDialog newFragment;
    private NotificationDialogHelper notificationDialogHelper;
    /**
     * Receiver to notify when a permission request succeeds. onRequestPermissionsResult clears it
     * after one delivery, so it must be set again before each ActivityCompat.requestPermissions
     * call that expects a callback.
     */
    public PermissionReceiver permissionReceived;
    /**
     * Pixel sizes for 1, 2, 5, 10, 20 and 50 dp, computed in onCreate as dp times display density
     * and truncated to int. At a density of 2.625, DP_5 is (int) 13.125 = 13 and DP_50 is (int)
     * 131.25 = 131.
     */
    public int DP_5;
    public int DP_2;
    public int DP_20;
    public int DP_50;
    public int DP_10;
    public int DP_1;
    protected float density;
    /**
     * Set to true by the route list, route map and asset group screens. Nothing in this class sets
     * it back to false, so it stays true for the rest of the activity's life.
     */
    public boolean showNoDataText = false;
    /**
     * Read when the chat users dialog closes. If it is true and the chat fragment is in the
     * container, the chat list is refreshed.
     */
    public boolean chatSyncApi = false;
    /**
     * Private preferences file opened in onCreate. It is public so that screens hosted by this
     * activity can reach it.
     */
    public SharedPreferences usrPref = null;

    /**
     * One field per dialog type. Most show methods dismiss and null the previous instance before
     * building a new one, so each field tracks only the newest dialog. onActivityResult checks
     * these fields to route results to whichever one is showing.
     */
    private AddAttendanceDialog addAttendanceDialog;
    private AddCompanyDialog addCompanyDialog;
    private AddDocumentDialog addDocumentDialog;
    private AddGeoFenceDialog addGeoFenceDialog;
    private AddUserDialog addUserDialog;
    private CreateEditAssetDialog addVehicleDialog;
    private AttendanceDetailDialog attendanceDetailDialog;
    private BroadcastDetailDialog broadcastDetailDialog;
    private BroadcastDialog broadcastDialog;
    private ChatDetailDialog chatDetailDialog;
    private ChatUsersDialog chatUsersDialog;
    private CreateEmpFormDialog createEmpFormDialog;
    private CreateProductDialog createProductDialog;
    private CreateTaskDialog createTaskDialog;
    private CreatedRequestDialog createdRequestDialog;
    private EmpCustomerDialog empCustomerDialog;
    private ListEmployeeDialog employeeListDialog;
    private ExpenseDetailDialog expenseDetailDialog;
    private FormMultipleDataDialog formMultipleDataDialog;
    private GenericMultipleValuesDialog genericMultipleValuesDialog;
    private GetPassDetailDialog getPassDetailDialog;
    private LeaveDetailDialog leaveDetailDialog;
    private MultiUserDialog multiUserDialog;
    private OrderFormSelectListDialog orderFormSelectListDialog;
    private PlaceCreateDialog placeCreateDialog;
    private PlaceListDialog placeListDialog;
    private PlaceTaskListDialog placeTaskListDialog;
    private ReportDialog reportDialog;
    private ReportSelectFilterDialog reportSelectFilterDialog;
    private RingtoneSettingDialog ringtoneSettingDialog;
    private SettingPushDialog settingPushDialog;
    private SignUpRequestDialog signUpRequestDialog;
    private SignUpStatusDialog signUpStatusDialog;
    private StoppageDialog stoppageDialog;
    private TaskCustomerDialog taskCustomerDialog;
    private ListTaskTypeDialog taskTypeListDialog;
    private TicketDialog ticketDialog;
    private TrackerDetailsDialog trackerDetailsDialog;
    private UserResetPassDialog userResetPassDialog;
    private VendorDialog vendorDialog;
    private VendorReviewDialog vendorReviewDialog;
    private VendorTypeDialog vendorTypeDialog;
    private VisitorFlatDialog visitorFlatDialog;
    private VisitorInDialog visitorInDialog;
    private VisitorOutDialog visitorOutDialog;
    private VisitorStatusDialog visitorStatusDialog;
    private VisitorTypeDialog visitorTypeDialog;
    private WorkFlowDialog workFlowDialog;

    /**
     * Fragments built once in init and reused for the life of the activity. Show methods, onClick
     * and onBackPressed find the current screen by comparing the container's fragment with these
     * fields by reference. Swapping in a new instance without updating the field would break that
     * routing.
     */
    private AlertsFragment alertsFragment;
    private AssetGroupFragment assetGroupFragment;
    /**
     * Both are AssetListFragment, created with different type strings. Only reference identity
     * tells them apart when the create, filter and refresh icons are handled.
     */
    private AssetListFragment vehicleListFragment, assetListFragment;
    private EmpAttendanceFragment attendanceFragment;
    private BroadcastListFragment broadcastListFragment;
    private ChatFragment chatFragment;
    private DashboardFragment dashboardFragment;
    private DocumentFragment documentWalletFragment;
    private EmpCustomerFragment empCustomerFragment;
    private EmpExpenseFragment empExpenseFragment;
    /**
     * Four instances of one class, each created with a different form type. onClick uses identity
     * to choose which type string to pass to showCreateFormDialog.
     */
    private EmpFormListFragment empFormFragmentExpense;
    private EmpFormListFragment empFormFragmentOrder;
    private EmpFormListFragment empFormFragmentService;
    private EmpFormListFragment empFormFragmentTask;
    private EmpInsightFragment empInsightFragment;
    private EmpProductListFragment empProductListFragment;
    private EmpTaskFragment empTaskFragment;
    private EmpWorkFlowFragment empWorkFlowFragment;
    public EmpListingFragment employeeListFragment;
    public EmpSettingsFragment employeeSettingsFragment;
    private FeedbackFragment feedbackFragment;
    private EmpFeedFragment feedsFragment;
    private FuelSettingFragment fuelSettingFragment;
    private GeoFenceCreateFragment geoFenceCreateFragment;
    private GeoFenceListFragment geoFenceListFragment;
    private InsightsFragment insightsFragment;
    private EmpLeaveFragment leaveFragment;
    private MessageFragment messageFragment;
    private OrderListFragment orderListFragment;
    private PlaceMapCreateFragment placeMapCreateFragment;
    private PlaceListFragment placesListFragment;
    private ReportV2Fragment reportV2Fragment;
    private ReportsFragment reportsFragment;
    private RouteListingFragment routeListingFragment;
    private RouteMapFragment routeMapFragment;
    private SettingsFragment settingsFragment;
    private SignUpRequestFragment signUpRequestFragment;
    public TicketListFragment ticketListFragment;
    private TrackerListFragment trackerListFragment;
    private TripFragment tripFragment;
    private UserListFragment userListFragment;
    public VendorEntryFragment vendorEntryFragment;
    private VendorsFragment vendorsFragment;
    private VisitorCompanyFragment visitorCompanyFragment;
    /**
     * The in and out visitor screens share a class and differ only by the type string given at
     * creation.
     */
    private VisitorEntryFragment visitorInFragment;
    private VisitorEntryFragment visitorOutFragment;
    private VisitorTypeFragment visitorTypeFragment;
    private VisitorsFragment visitorsFragment;
    private WebFragment webFragment;

    /**
     * Created in onCreate before the loaded() check, so it exists even when init is skipped. The
     * heartbeat posts to it and onPause removes them.
     */
    Handler handler;

    // Sends a heartbeat and schedules the next one
    Runnable heartbeatRunnable = new Runnable() {
        // The finally block reschedules even when process throws, so the loop fires every
        // TrackApplication.heartbeat milliseconds until onPause or onBackPopUp removes it. While
        // loaded() is false, each beat only reschedules without sending a request.
        @Override
        public void run() {
            try {
                if (loaded()) {
                    process(0);
                }
            } finally {
                handler.postDelayed(heartbeatRunnable, TrackApplication.heartbeat);
            }
        }
    };

    /**
     * Runs the first beat at once on the calling thread and leaves later beats to the Handler.
     * Each call starts its own chain of posts, which is why it is paired with removeCallbacks in
     * onPause; removeCallbacks drops every pending post of this runnable.
     */
    void runHeartbeat() {
        heartbeatRunnable.run();
    }

    /**
     * Density sizes, preferences and the Handler are set up before the loaded() check. If there is
     * no current user, or the application reports it has not loaded, handleMemory sends the user
     * back to StartActivity and the layout and init are skipped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        application = (TrackApplication) getApplication();
        density = getResources().getDisplayMetrics().density;
        usrPref = getSharedPreferences("TlpLocalPref", Context.MODE_PRIVATE);
        // Cast to int truncates rather than rounds, so fractional pixel sizes always round down.
        DP_5 = (int) (5 * (density));
        DP_2 = (int) (2 * density);
        DP_1 = (int) (1 * density);
        DP_20 = (int) (20 * (density));
        DP_50 = (int) (50 * (density));
        DP_10 = (int) (10 * (density));
        DP_10 = (int) (10 * (density));
        handler = new Handler();
        // Everything after this point dereferences the current user and config, so it only runs
        // once loaded() confirms both are available.
        if (!loaded()) {
            handleMemory();
            return;
        }

        setContentView(R.layout.activity_base);
        init();
    }


    /**
     * Starts the heartbeat and restarts the chat polling that onPause stopped, so both run only
     * while the screen is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        runHeartbeat();
        startChatTaskIfVisible();
    }

    /**
     * Tells the push SDK that this activity has become visible; onStop reports the reverse.
     */
    @Override
    protected void onStart() {
        super.onStart();
        MobcoxSDK.getInstance(getContext()).onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MobcoxSDK.getInstance(getContext()).onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null)
            handler.removeCallbacks(heartbeatRunnable);
        stopChatAsynIfVisible();
    }

    /**
     * Acts only when the chat fragment is in the container. An open chat detail dialog owns the
     * polling, so only its task is stopped. With no detail dialog and no chat users dialog, the
     * fragment's own task is stopped instead.
     */
    private void stopChatAsynIfVisible() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (chatFragment != null && fragment instanceof ChatFragment) {
            if (chatDetailDialog != null) {
                chatDetailDialog.stopRepeatingTask();
            } else if (chatUsersDialog == null) {
                chatFragment.stopRepeatingTask();
            }
        }
    }

    /**
     * Mirrors the stop method, but the detail dialog must also be showing before its task
     * restarts. If the chat users dialog is open, neither task restarts.
     */
    private void startChatTaskIfVisible() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (chatFragment != null && fragment instanceof ChatFragment) {
            if (chatDetailDialog != null && chatDetailDialog.isShowing()) {
                chatDetailDialog.startRepeatingTask();
            } else if (chatUsersDialog == null) {
                chatFragment.startRepeatingTask();
            }
        }
    }

    /**
     * Binds the header views and their click listeners, colors them from the UI config, wires the
     * drawer menu and builds every channel fragment. The launch intent is handled last:
     * handleIntent selects a channel, which swaps one of these fragments into the container, so
     * they must already exist.
     */
    private void init() {
        header_home_logo = findViewById(R.id.header_home_logo);
        back_button = findViewById(R.id.back_button);
        header_layout = findViewById(R.id.header_layout);
        ll_reff_alert = findViewById(R.id.ll_reff_alert);
        tv_alert_count = findViewById(R.id.tv_alert_count);
        im_message = findViewById(R.id.im_message);
        im_message.setOnClickListener(this);
        iv_calendar = findViewById(R.id.iv_calendar);
        iv_calendar.setOnClickListener(this);
        iv_refresh = findViewById(R.id.iv_refresh);
        iv_refresh.setOnClickListener(this);
        iv_create = findViewById(R.id.iv_create);
        iv_create.setOnClickListener(this);
        iv_delete = findViewById(R.id.iv_delete);
        iv_delete.setOnClickListener(this);
        rl_alert = findViewById(R.id.rl_alert);
        iv_filter = findViewById(R.id.iv_filter);
        iv_filter.setOnClickListener(this);
        iv_search = findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);
        rl_alert.setOnClickListener(this);
        back_button.setOnClickListener(this);
        iv_edit = findViewById(R.id.iv_edit);
        iv_edit.setOnClickListener(this);
        // Header background and title colors come from application.getConfig(), so the config must
        // be loaded here; onCreate guarantees this through loaded().
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), header_layout);
        header_title = (TextView) findViewById(R.id.title);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), header_title);
        findViewById(R.id.header_location).setOnClickListener(this);
        btnHome = (ImageView) findViewById(R.id.btnHome);
        // The drawer menu is declared in the layout, so it already exists once setContentView has
        // run. setUp hands it the drawer and the header logo view.
        menuFragment = (MenuFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        menuFragment.setUp(R.id.navigation_drawer,
                drawerLayout, findViewById(R.id.header_home_logo));
        menuFragment.handleUserProfile();
        webFragment = new WebFragment();
        insightsFragment = new InsightsFragment();
        dashboardFragment = new DashboardFragment();
        // The type string is the only difference between these instances. onClick passes the
        // matching string (VEHICLE, ASSET or EMPLOYEE) to showAddVehicleDialog when the create
        // icon is tapped on each list.
        vehicleListFragment = AssetListFragment.newInstance("VEHICLE");
        assetListFragment = AssetListFragment.newInstance("ASSET");
        employeeListFragment = EmpListingFragment.newInstance("EMPLOYEE");
        settingsFragment = new SettingsFragment();
        feedbackFragment = new FeedbackFragment();
        alertsFragment = new AlertsFragment();
        messageFragment = new MessageFragment();
        tripFragment = new TripFragment();
        placeMapCreateFragment = new PlaceMapCreateFragment();
        placesListFragment = new PlaceListFragment();
        geoFenceListFragment = new GeoFenceListFragment();
        geoFenceCreateFragment = new GeoFenceCreateFragment();
        userListFragment = new UserListFragment(null);
        assetGroupFragment = new AssetGroupFragment();
        reportV2Fragment = new ReportV2Fragment();
        leaveFragment = new EmpLeaveFragment();
        documentWalletFragment = new DocumentFragment();
        routeListingFragment = new RouteListingFragment();
        routeMapFragment = new RouteMapFragment();
        attendanceFragment = new EmpAttendanceFragment();
        employeeSettingsFragment = new EmpSettingsFragment();
        feedsFragment = new EmpFeedFragment();
        empTaskFragment = new EmpTaskFragment();
        // One form list per form type. taskHeaderHandling later matches the same names, ignoring
        // case, to refresh the right instance after a form dialog closes.
        empFormFragmentTask = EmpFormListFragment.newInstance("TASK");
        empFormFragmentExpense = EmpFormListFragment.newInstance("EXPENSE");
        empFormFragmentService = EmpFormListFragment.newInstance("SERVICE");
        empFormFragmentOrder = EmpFormListFragment.newInstance("ORDER");
        empExpenseFragment = new EmpExpenseFragment();
        chatFragment = new ChatFragment();
        fuelSettingFragment = new FuelSettingFragment();
        trackerListFragment = new TrackerListFragment();
        reportsFragment = new ReportsFragment();
        empInsightFragment = new EmpInsightFragment();
        empCustomerFragment = new EmpCustomerFragment();
        empProductListFragment = new EmpProductListFragment();
        orderListFragment = new OrderListFragment(null);
        empWorkFlowFragment = new EmpWorkFlowFragment();
        ticketListFragment = new TicketListFragment(null);
        broadcastListFragment = new BroadcastListFragment();
        signUpRequestFragment = new SignUpRequestFragment();
        vendorEntryFragment = new VendorEntryFragment();
        vendorsFragment = new VendorsFragment();
        visitorCompanyFragment = new VisitorCompanyFragment();
        visitorsFragment = new VisitorsFragment();
        visitorTypeFragment = new VisitorTypeFragment();
        visitorInFragment = VisitorEntryFragment.newInstance("IN");
        visitorOutFragment = VisitorEntryFragment.newInstance("OUT");
        // Every header icon is tinted with the configured slider color. Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse, so that config value must be a
        // valid color.
        Utils.setTaskBarColored(this);
        ((ImageView) findViewById(R.id.btnHome)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        ((ImageView) findViewById(R.id.iv_alert)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        ((ImageView) findViewById(R.id.iv_refresh)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        ((ImageView) findViewById(R.id.iv_create)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        ((ImageView) findViewById(R.id.iv_delete)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        ((ImageView) findViewById(R.id.iv_filter)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        ((ImageView) findViewById(R.id.iv_calendar)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        ((ImageView) findViewById(R.id.iv_search)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        ((ImageView) findViewById(R.id.iv_edit)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        back_button.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        // Opens either the channel named by a push action or the default channel. The action extra
        // is removed afterwards, so reading the same intent again finds no action.
        handleIntent(getIntent());
        getIntent().removeExtra(ACTION_EXT);
    }

    /**
     * Central channel switch. It resets the header, records the channel, shows the channel's
     * screen, and then sets the refresh, calendar, alert, filter and search icons from the channel
     * type. The show method runs first, so its choice for the create icon stands, while the later
     * blocks decide the remaining icons. A type with no case only updates the title and icons.
     */
    public void onMenuItemSelected(AppChannel channel) {
        //set Default Header Controls
        hideBackButton();
        currentChannel = channel;
        header_title.setText(channel.getName());
        iv_delete.setVisibility(View.GONE);
        btnHome.setVisibility(View.VISIBLE);
        // Switching on an enum calls ordinal() on it, so a channel with a null type throws
        // NullPointerException here. Channels reach this point already filtered in
        // notificationShow, which drops null types.
        switch (channel.getChannelType()) {
            case dashboard:
                showDashbaord();
                break;
            case insights:
                showInsightFragment();
                break;
            case messages:
                showMessageFragment();
                break;
            case reportV2:
                showReportV2Fragment();
                break;
            case vehicles:
                showVehicleFragment();
                break;
            case employee:
                showEmployeeFragment();
                break;
            case assets:
                showAssetFragment();
                break;
            case asset_groups:
                showAssetGroupFragment();
                break;
            case alerts:
                showAlertsFragment();
                break;
            // For internal web channels the channel's action string is the URL handed to the web
            // fragment.
            case html_intenal:
                showWeb(channel.getAction());
                break;
            // The store channel calls Utils.openStore and swaps no fragment, so the previous
            // screen stays in the container under the new title.
            case store:
                Utils.openStore(instance);
                break;
            case geofence:
                showGeoFenceListFragment();
                break;
            case documents:
                showDocumentWalletFragment();
                break;
            case feedback:
                showFeedbackFragment();
                break;
            case settings:
                showSettingsFragment();
                break;
            case trips:
                showTripFragment();
                break;
            case places:
                showPlaceListFragment();
                break;
            case admin:
                showListUserFragment();
                break;
            case routes:
                showRouteListingFragment();
                break;
            case employee_attendance:
                showEmployeeAttendanceFragment();
                break;
            case employee_leave:
                showEmployeeLeaveFragment();
                break;
            case employee_settings:
                showEmployeeSettingsFragment();
                break;
            case employee_feed:
                showEmployeeFeedsFragment();
                break;
            case employee_task:
                showEmployeeTaskFragment();
                break;
            case employee_form:
                showEmpFormTaskFragment();
                break;
            case employee_expense:
                showEmpExpenseFragment();
                break;
            case employee_expense_type:
                showEmpFormExpenseFragment();
                break;
            case employee_message:
                showChatFragment();
                break;
            case fuel_setting:
                showFuelSettingFragment();
                break;
            case trackers:
                showTrackerFragment();
                break;
            case reportV3:
                showReportsFragment();
                break;
            case emp_insights:
                showEmpInsightFragment();
                break;
            case employee_customer:
                showEmpCustomerFragment();
                break;
            case employee_service_request_form:
                showEmpFormServiceFragment();
                break;
            case employee_products:
                showProductFragment();
                break;
            case employee_order_form:
                showEmpFormOrderFragment();
                break;
            case employee_orders:
                showOrderFragment();
                break;
            case employee_workflow:
                showWorkFlowFragment();
                break;
            case employee_service_request:
                showServiceRequestFragment();
                break;
            case employee_broadcast:
                showBroadcastFragment();
                break;
            case employee_customer_signup_request:
                showSignUpRequestFragment();
                break;
            case domestic_help_entry:
                showDomesticEntryFragment();
                break;
            case domestic_help:
                showDomesticHelpFragment();
                break;
            case visitor_company:
                showVisitorTypeCompany();
                break;
            case visitor:
                showVisitorsFragment();
                break;
            case visitor_type:
                showVisitorType();
                break;
            case visitor_in:
                showVisitorInFragment();
                break;
            case visitor_out:
                showVisitorOutFragment();
                break;

        }

        // Refresh is offered only on these nine types. Each has a branch in onClick's refresh case
        // that calls the screen's refresh method.
        if (currentChannel.getChannelType() == ChannelType.vehicles || currentChannel.getChannelType() == ChannelType.alerts
                || currentChannel.getChannelType() == ChannelType.trips || currentChannel.getChannelType() == ChannelType.dashboard
                || currentChannel.getChannelType() == ChannelType.assets || currentChannel.getChannelType() == ChannelType.insights
                || currentChannel.getChannelType() == ChannelType.employee || currentChannel.getChannelType() == ChannelType.employee_feed
                || currentChannel.getChannelType() == ChannelType.emp_insights) {
            iv_refresh.setVisibility(View.VISIBLE);
        } else {
            iv_refresh.setVisibility(View.GONE);
        }

        // Every type listed here has a matching branch in onClick's calendar case that opens a
        // date picker for that screen; the two lists must stay in step.
        if (currentChannel.getChannelType() == ChannelType.alerts || currentChannel.getChannelType() == ChannelType.trips
                || currentChannel.getChannelType() == ChannelType.insights || currentChannel.getChannelType() == ChannelType.reportV2
                || currentChannel.getChannelType() == ChannelType.employee_feed
                || currentChannel.getChannelType() == ChannelType.employee_attendance
                || currentChannel.getChannelType() == ChannelType.employee_leave
                || currentChannel.getChannelType() == ChannelType.employee_task
                || currentChannel.getChannelType() == ChannelType.employee_expense
                || currentChannel.getChannelType() == ChannelType.emp_insights) {
            iv_calendar.setVisibility(View.VISIBLE);
        } else {
            iv_calendar.setVisibility(View.GONE);
        }

        // The alert bell is hidden on the alerts and feed screens and shown on every other
        // channel.
        if (currentChannel.getChannelType() == ChannelType.alerts || currentChannel.getChannelType() == ChannelType.employee_feed) {
            rl_alert.setVisibility(View.GONE);
        } else {
            rl_alert.setVisibility(View.VISIBLE);
        }
        // && binds tighter than ||, so each feature flag guards only the channel type just before
        // it. Vehicles, assets, alerts and employee_expense each need a user, an account and their
        // own flag (employee_expense: isFeedsFilter). Every other listed type shows the filter
        // without any feature check.
        if ((currentChannel.getChannelType() == ChannelType.vehicles) && (application.getCurrentUser() != null) && (application.getCurrentUser().getAccount() != null)
                && application.getCurrentUser().getAccount().getFeatures().isVehiclesFilter() || (currentChannel.getChannelType() == ChannelType.assets) && (application.getCurrentUser() != null) && (application.getCurrentUser().getAccount() != null) && (application.getCurrentUser().getAccount().getFeatures().isAssetFilter())
                || (currentChannel.getChannelType() == ChannelType.alerts) && (application.getCurrentUser() != null) && (application.getCurrentUser().getAccount() != null) && (application.getCurrentUser().getAccount().getFeatures().isAlertFilter()) || (currentChannel.getChannelType() == ChannelType.employee)
                || (currentChannel.getChannelType() == ChannelType.employee_feed) || (currentChannel.getChannelType() == ChannelType.employee_task)
                || (currentChannel.getChannelType() == ChannelType.employee_expense) && (application.getCurrentUser() != null) && (application.getCurrentUser().getAccount() != null) && (application.getCurrentUser().getAccount().getFeatures().isFeedsFilter())
                || (currentChannel.getChannelType() == ChannelType.employee_service_request) || (currentChannel.getChannelType() == ChannelType.employee_leave)
                || (currentChannel.getChannelType() == ChannelType.reportV3) || (currentChannel.getChannelType() == ChannelType.employee_products)
                || (currentChannel.getChannelType() == ChannelType.employee_customer_signup_request) || (currentChannel.getChannelType() == ChannelType.domestic_help)
                || (currentChannel.getChannelType() == ChannelType.visitor) || (currentChannel.getChannelType() == ChannelType.visitor_type)) {
            // Leave gets the filter only when the customer config lists at least one leave status;
            // a missing config, customer or status list hides the icon.
            if(currentChannel.getChannelType() == ChannelType.employee_leave){
                if (application.getConfig() != null && application.getConfig().getCustomer() != null && application.getConfig().getCustomer().getLeaveStatus() != null && application.getConfig().getCustomer().getLeaveStatus().size() > 0) {
                    iv_filter.setVisibility(View.VISIBLE);
                } else
                    iv_filter.setVisibility(View.GONE);
            }else
                iv_filter.setVisibility(View.VISIBLE);
        } else {
            iv_filter.setVisibility(View.GONE);
        }
        // Search is offered on three screens only, matching the three branches in onClick's search
        // case.
        if ((currentChannel.getChannelType() == ChannelType.employee_broadcast) || (currentChannel.getChannelType() == ChannelType.employee_workflow)
                || (currentChannel.getChannelType() == ChannelType.employee_customer)) {
            iv_search.setVisibility(View.VISIBLE);
        } else {
            iv_search.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing while the dialog is already showing, so repeated calls do not stack. An
     * existing hidden instance is reused, but its content view is set again. Because it is not
     * cancelable, the back key cannot close it, which leaves dismissPleaseWaitD as the way out.
     */
    public void pleaseWaitDialog() {
        if (pleaseWaitDialog != null && pleaseWaitDialog.isShowing()) {

        } else {
            if (pleaseWaitDialog == null) {
                pleaseWaitDialog = new Dialog(instance);
                pleaseWaitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            }
            pleaseWaitDialog.setContentView(R.layout.dialog_uplaod_images);
            pleaseWaitDialog.show();
            pleaseWaitDialog.setCancelable(false);
            pleaseWaitDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    //Dismiss please wait Dialog
    public void dismissPleaseWaitD() {
        // The field is cleared only after a dismissal that actually happened, so a never-shown
        // instance stays cached for reuse.
        if ((pleaseWaitDialog != null) && pleaseWaitDialog.isShowing()) {
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }
    }

    /**
     * Scans the customer's accounts for the one whose id equals the current user's customer id,
     * ignoring case, and returns that account's traffic flag. The first match decides; if no
     * account matches, the result is false.
     */
    public boolean customerShowTraffic() {
        for (Account account : application.getConfig().getCustomer().getAccounts()) {
            if (account.getCustomerId().equalsIgnoreCase(application.getCurrentUser().getCustomerId())) {
                if (account.getFeatures().isTraffic())
                    return true;
                else
                    return false;
            }
        }
        return false;
    }

    /**
     * The null checks cover calls made before init has built the fragments; after init these
     * fields are always set.
     */
    public void refreshDocumentView() {
        if (documentWalletFragment != null) {
            documentWalletFragment.getDocumentWallet();
        }
    }

    public void refreshAttendanceView() {
        if (attendanceFragment != null) {
            attendanceFragment.getAttendanceReport();
        }
    }

    public void refreshLeaveView() {
        if (leaveFragment != null) {
            leaveFragment.getLeave();
        }
    }

    /**
     * The permission is applied to the create icon only while employee settings is the current
     * channel, so a late call from that screen cannot reveal the icon on another channel.
     */
    public void visibleCreateIcon(String permission) {
        if (currentChannel != null && currentChannel.getChannelType() != null && currentChannel.getChannelType() == ChannelType.employee_settings) {
            createIconVisibility(permission);
        }
    }

    /**
     * The channel's action string is the phone number. After Yes it is trimmed and opened with
     * ACTION_DIAL, which fills in the dialer without placing the call; No does nothing.
     */
    public void setUpCalling(final AppChannel appChannel) {
        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
            @Override
            public void onYes() {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + appChannel.getAction().trim()));
                instance.startActivity(intent);
            }

            @Override
            public void onNo() {

            }
        }, appChannel.getName(), appChannel.getAction(), null).show(getSupportFragmentManager(), Utils.getLocaleValue(instance, getResources().getString(R.string.confirm)));
    }

    /**
     * Replaces any open chat detail dialog and records the other user's id in currentChatUserId
     * while it is open. On dismiss both are cleared, and the chat list is refreshed if the chat
     * fragment is still in the container. chatList may be null, as when a push opens a chat from a
     * user id alone.
     */
    public void showMessageDialog(ChatList chatList, String toUserId) {
        if (chatDetailDialog != null) {
            chatDetailDialog.dismiss();
            chatDetailDialog = null;
        }
        chatDetailDialog = new ChatDetailDialog(this, chatList, toUserId);
        chatDetailDialog.show();
        currentChatUserId = toUserId;
        chatDetailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                currentChatUserId = null;
                chatDetailDialog = null;
                if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof ChatFragment) {
                    chatFragment.refreshView();
                }
            }
        });
    }

    /**
     * Same lifecycle as the chat detail dialog. On dismiss, the broadcast list is refreshed only
     * if the dialog set Constants.REFRESH_DATA, and the flag is reset first so the refresh happens
     * once.
     */
    public void showBroadcastDetailDialog(BroadcastList broadcastList, String toUserId) {
        if (broadcastDetailDialog != null) {
            broadcastDetailDialog.dismiss();
            broadcastDetailDialog = null;
        }
        broadcastDetailDialog = new BroadcastDetailDialog(this, broadcastList, toUserId);
        broadcastDetailDialog.show();
        currentChatUserId = toUserId;
        broadcastDetailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                currentChatUserId = null;
                broadcastDetailDialog = null;
                if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof BroadcastListFragment) {
                    if (Constants.REFRESH_DATA) {
                        Constants.REFRESH_DATA = false;
                        broadcastListFragment.refresh();
                    }
                }
            }
        });
    }

    /**
     * Replaces any open chat users dialog. While this field is non-null, the start and stop chat
     * methods leave the fragment's polling alone; the dismiss listener clears it.
     */
    public void showChatListDialog() {
        if (chatUsersDialog != null) {
            chatUsersDialog.dismiss();
            chatUsersDialog = null;
        }
        chatUsersDialog = new ChatUsersDialog(this);
        chatUsersDialog.show();
        chatUsersDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                chatUsersDialog = null;
                if (chatSyncApi) {
                    if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof ChatFragment) {
                        chatFragment.refreshView();
                    }
                }
            }
        });
    }

    /**
     * Resets the application's multi-user selection flag before opening, so the dialog starts
     * unselected. notificationShow dismisses it after customer info has been reloaded.
     */
    public void showMutliUserDialog() {
        if (multiUserDialog != null) {
            multiUserDialog.dismiss();
            multiUserDialog = null;
        }
        application.setSelectMultiUser(false);
        multiUserDialog = new MultiUserDialog(this, menuFragment, null);
        multiUserDialog.show();
    }

    public void showRingtoneSettingDialog() {
        if (ringtoneSettingDialog != null) {
            ringtoneSettingDialog.dismiss();
            ringtoneSettingDialog = null;
        }
        ringtoneSettingDialog = new RingtoneSettingDialog(this);
        ringtoneSettingDialog.show();
    }

    public void showMultipleValuesDialog(GenericSubFilter subFilter, GenericSubFilter sel, OnFilterListValue filterListValue) {
        if (genericMultipleValuesDialog != null) {
            genericMultipleValuesDialog.dismiss();
            genericMultipleValuesDialog = null;
        }
        genericMultipleValuesDialog = new GenericMultipleValuesDialog(this, subFilter, sel, filterListValue);
        genericMultipleValuesDialog.show();
    }

    public void showUserResetPassDialog(String userId) {
        if (userResetPassDialog != null) {
            userResetPassDialog.dismiss();
            userResetPassDialog = null;
        }
        userResetPassDialog = new UserResetPassDialog(this, userId);
        userResetPassDialog.show();
    }

    /**
     * On close, the sign-up list refreshes only when the dialog set Constants.REFRESH_DATA, and
     * the flag is reset before the refresh so that one change triggers one refresh.
     */
    public void showSignUpRequestDialog(SignUp signUp) {
        if (signUpRequestDialog != null) {
            signUpRequestDialog.dismiss();
            signUpRequestDialog = null;
        }
        signUpRequestDialog = new SignUpRequestDialog(this, signUp);
        signUpRequestDialog.show();
        signUpRequestDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (Constants.REFRESH_DATA) {
                    Constants.REFRESH_DATA = false;
                    signUpRequestFragment.refresh();
                }
            }
        });
    }

    public void showTaskCustomerDialog(OnSerReqCusEmp customer, OrderFormOp form, String type) {
        if (taskCustomerDialog != null) {
            taskCustomerDialog.dismiss();
            taskCustomerDialog = null;
        }
        taskCustomerDialog = new TaskCustomerDialog(this, customer, form, type);
        taskCustomerDialog.show();
    }

    /**
     * onClick hides the create icon when it opens this dialog, so on dismiss the icon is
     * re-evaluated against the attendance-add permission. The attendance page reloads only if the
     * dialog set the refresh flag.
     */
    public void showAddAttendanceDialog() {
        if (addAttendanceDialog != null) {
            addAttendanceDialog.dismiss();
            addAttendanceDialog = null;
        }
        addAttendanceDialog = new AddAttendanceDialog(this);
        addAttendanceDialog.show();
        addAttendanceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                createIconVisibility(getResources().getString(R.string.attendance_add));
                if (Constants.REFRESH_DATA) {
                    Constants.REFRESH_DATA = false;
                    attendanceFragment.refreshPage();
                }
            }
        });
    }

    public void showFormMultipleDataDialog(List<String> options, List<String> values, OnFomMulData onFomMulData) {
        if (formMultipleDataDialog != null) {
            formMultipleDataDialog.dismiss();
            formMultipleDataDialog = null;
        }
        formMultipleDataDialog = new FormMultipleDataDialog(this, options, values, onFomMulData);
        formMultipleDataDialog.show();
    }

    /**
     * Restores the create icon under the broadcast-add permission on close, because the create tap
     * that opened the dialog had hidden it.
     */
    public void showBroadcastDialog(String broadcast) {
        if (broadcastDialog != null) {
            broadcastDialog.dismiss();
            broadcastDialog = null;
        }
        broadcastDialog = new BroadcastDialog(this, broadcast);
        broadcastDialog.show();
        broadcastDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                createIconVisibility(getResources().getString(R.string.broadcast_add));
            }
        });
    }

    /**
     * Unlike most show methods, the old instance is dismissed only while it is showing. A hidden
     * old instance is simply dropped from the field when the new one is assigned.
     */
    public void showVisitorInDialog(List<KeyValue> companys, VisitorType visitorType) {
        if (visitorInDialog != null && visitorInDialog.isShowing()) {
            visitorInDialog.dismiss();
            visitorInDialog = null;
        }
        visitorInDialog = new VisitorInDialog(instance, companys, visitorType);
        visitorInDialog.show();
    }

    /**
     * Same showing-only replacement as the visitor-in dialog. The listener is handed to the
     * dialog, which reports a company back to the caller through it.
     */
    public void showAddVisitorCompanyDialog(OnCompanyAddListener addListener, CompanyData data) {
        if (addCompanyDialog != null && addCompanyDialog.isShowing()) {
            addCompanyDialog.dismiss();
            addCompanyDialog = null;
        }
        addCompanyDialog = new AddCompanyDialog(instance, addListener, data);
        addCompanyDialog.show();
    }

    /**
     * addLocation, place and position are forwarded unchanged to the dialog. This class keeps no
     * state about which place is being edited.
     */
    public void showPlaceCreateDialog(List<TagList> tagLists, LatLng addLocation, Place place, int posation) {
        if (placeCreateDialog != null) {
            placeCreateDialog.dismiss();
            placeCreateDialog = null;
        }
        placeCreateDialog = new PlaceCreateDialog(this, tagLists, addLocation, place, posation);
        placeCreateDialog.show();
    }

    public void showPlaceTaskDialog(String placeId) {
        if (placeTaskListDialog != null) {
            placeTaskListDialog.dismiss();
            placeTaskListDialog = null;
        }
        placeTaskListDialog = new PlaceTaskListDialog(this, placeId);
        placeTaskListDialog.show();
    }

    public void showCreatedRequestDialog(List<VisitorType> visitorTypes) {
        if (createdRequestDialog != null) {
            createdRequestDialog.dismiss();
            createdRequestDialog = null;
        }
        createdRequestDialog = new CreatedRequestDialog(this, visitorTypes);
        createdRequestDialog.show();
    }

    public void showVisitorOutDialog(VisitorType visitorType) {
        if (visitorOutDialog != null) {
            visitorOutDialog.dismiss();
            visitorOutDialog = null;
        }
        visitorOutDialog = new VisitorOutDialog(this, visitorType);
        visitorOutDialog.show();
    }

    public void showVisitorFlatDialog(List<KeyValue> flat, OnVisitorFilter visitorFilter) {
        if (visitorFlatDialog != null) {
            visitorFlatDialog.dismiss();
            visitorFlatDialog = null;
        }
        visitorFlatDialog = new VisitorFlatDialog(this, flat, visitorFilter);
        visitorFlatDialog.show();
    }

    public void showVisitorStatusDialog(List<KeyValue> flat, OnVisitorFilter visitorFilter) {
        if (visitorStatusDialog != null) {
            visitorStatusDialog.dismiss();
            visitorStatusDialog = null;
        }
        visitorStatusDialog = new VisitorStatusDialog(this, flat, visitorFilter);
        visitorStatusDialog.show();
    }

    public void showSignUpStatusDialog(String title, String status, OnSuccess onSuccess) {
        if (signUpStatusDialog != null) {
            signUpStatusDialog.dismiss();
            signUpStatusDialog = null;
        }
        signUpStatusDialog = new SignUpStatusDialog(this, title, status, onSuccess);
        signUpStatusDialog.show();
    }

    public void showGetPassDetailDialog(GetPassDetailResponse detail) {
        if (getPassDetailDialog != null) {
            getPassDetailDialog.dismiss();
            getPassDetailDialog = null;
        }
        getPassDetailDialog = new GetPassDetailDialog(this, detail);
        getPassDetailDialog.show();
        getPassDetailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof VendorEntryFragment) {
                    if (vendorEntryFragment != null) {
                        vendorEntryFragment.resumeQR();
                    }
                }
            }
        });
    }

    /**
     * A null formId marks the create flow started from the header icon, so only then is the create
     * icon restored on dismiss. When the refresh flag is set, the container decides what reloads:
     * the ticket list, or the open customer detail's list when the customer screen is showing.
     */
    public void showServiceReqDialog(String serviceRequestId, final String formId) {
        if (ticketDialog != null) {
            ticketDialog.dismiss();
            ticketDialog = null;
        }
        ticketDialog = new TicketDialog(this, serviceRequestId, formId);
        ticketDialog.show();
        ticketDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (formId == null)
                    createIconVisibility(getResources().getString(R.string.service_request_add));
                if (Constants.REFRESH_DATA) {
                    Constants.REFRESH_DATA = false;
                    Fragment fm = getSupportFragmentManager().findFragmentById(R.id.container);
                    if (fm instanceof TicketListFragment) {
                        ticketListFragment.refresh();
                    } else if (fm instanceof EmpCustomerFragment) {
                        if (empCustomerDetailFragment != null && ticketListFragment != null) {
                            empCustomerDetailFragment.refreshEmpCustDetailsList();
                        }
                    }
                }

            }
        });
    }

    /**
     * customerBack is passed to the dialog and also decides, on dismiss, whether the customer-add
     * icon is restored. When it is true, the icon is left as it was.
     */
    public void showEmpCustomerDialog(String custId, final boolean customerBack) {
        if (empCustomerDialog != null) {
            empCustomerDialog.dismiss();
            empCustomerDialog = null;
        }
        empCustomerDialog = new EmpCustomerDialog(this, custId, customerBack);
        empCustomerDialog.show();
        empCustomerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!customerBack)
                    createIconVisibility(getResources().getString(R.string.customer_add));
            }
        });
    }

    /**
     * The workflow list reloads on every dismiss, whether or not anything changed, and the create
     * icon is re-evaluated against the workflow-add permission.
     */
    public void showWorkFlowDialog(String workFlowId) {
        if (workFlowDialog != null) {
            workFlowDialog.dismiss();
            workFlowDialog = null;
        }
        workFlowDialog = new WorkFlowDialog(this, workFlowId);
        workFlowDialog.show();
        workFlowDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                createIconVisibility(getResources().getString(R.string.workflow_add));
                if (empWorkFlowFragment != null)
                    empWorkFlowFragment.getWorkFlow();
            }
        });
    }

    /**
     * The caller's listener receives the chosen type; this class keeps only the dialog reference
     * so the next call can replace it.
     */
    public void showDomesticTypeDialog(OnDomesticType onDomesticType, List<KeyValue> types) {
        if (vendorTypeDialog != null) {
            vendorTypeDialog.dismiss();
            vendorTypeDialog = null;
        }
        vendorTypeDialog = new VendorTypeDialog(this, onDomesticType, types);
        vendorTypeDialog.show();
    }

    public void showOrderFSelectDialog(List<OrderFormOp> orderFormOps, OnFormSelectData onFormSelectData, OnSerReqCusEmp onSerReqCusEmp, int position) {
        if (orderFormSelectListDialog != null) {
            orderFormSelectListDialog.dismiss();
            orderFormSelectListDialog = null;
        }
        orderFormSelectListDialog = new OrderFormSelectListDialog(this, orderFormOps, onFormSelectData, onSerReqCusEmp, position);
        orderFormSelectListDialog.show();
    }

    public void showProductDialog(String product) {
        if (createProductDialog != null) {
            createProductDialog.dismiss();
            createProductDialog = null;
        }
        createProductDialog = new CreateProductDialog(this, product);
        createProductDialog.show();
        createProductDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    /**
     * On close, the create icon is re-evaluated under the report-add permission, and the reports
     * list refreshes only if the refresh flag was set.
     */
    public void showReportDialog(String reportV2, Boolean trip) {
        if (reportDialog != null) {
            reportDialog.dismiss();
            reportDialog = null;
        }
        reportDialog = new ReportDialog(this, reportV2, trip);
        reportDialog.show();
        reportDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                createIconVisibility(getResources().getString(R.string.report_add));
                if (Constants.REFRESH_DATA) {
                    Constants.REFRESH_DATA = false;
                    reportsFragment.refreshView();
                }
            }
        });
    }

    /**
     * Argument order differs from the dialog's constructor: reportId is passed last when the
     * dialog is built.
     */
    public void showReportFilterDialog(String reportId, List<ReportSelectFilter> selectFilters, OnReportFilterData filterData) {
        if (reportSelectFilterDialog != null) {
            reportSelectFilterDialog.dismiss();
            reportSelectFilterDialog = null;
        }
        reportSelectFilterDialog = new ReportSelectFilterDialog(this, selectFilters, filterData, reportId);
        reportSelectFilterDialog.show();
    }

    public void showTrackerDetailsDialog(String trackerId) {
        if (trackerDetailsDialog != null) {
            trackerDetailsDialog.dismiss();
            trackerDetailsDialog = null;
        }
        trackerDetailsDialog = new TrackerDetailsDialog(this, trackerId);
        trackerDetailsDialog.show();
    }

    public void showSettingPushDialog(String settingsId, int status) {
        if (settingPushDialog != null) {
            settingPushDialog.dismiss();
            settingPushDialog = null;
        }
        settingPushDialog = new SettingPushDialog(this, settingsId, status);
        settingPushDialog.show();
    }

    public void showStoppageDialog() {
        if (stoppageDialog != null) {
            stoppageDialog.dismiss();
            stoppageDialog = null;
        }
        stoppageDialog = new StoppageDialog(this);
        stoppageDialog.show();
    }

    public void showExpenseDetails(String expenseId) {
        if (expenseDetailDialog != null) {
            expenseDetailDialog.dismiss();
            expenseDetailDialog = null;
        }
        expenseDetailDialog = new ExpenseDetailDialog(instance, expenseId);
        expenseDetailDialog.show();
        expenseDetailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (empExpenseFragment != null) {
                    empExpenseFragment.refreshView();
                }
            }
        });
    }

    public void showVendorReviewDialog(String vendorId, String cust) {
        if (vendorReviewDialog != null) {
            vendorReviewDialog.dismiss();
            vendorReviewDialog = null;
        }
        vendorReviewDialog = new VendorReviewDialog(this, vendorId, cust);
        vendorReviewDialog.show();
    }

    /**
     * Posts to the UI thread so callers on other threads can use it. A new dialog is created each
     * time, so isAdded is false at that point; the reference is kept for updateCustomerNameList
     * and onActivityResult.
     */
    public void showPlaceNameMap() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                newFragment = PlaceNameMapDialog.newInstance();
                if (!newFragment.isAdded()) {
                    newFragment.show(getSupportFragmentManager(), "gmap");
                }
            }
        });
    }

    public void showPlaceListDialog(OnGetFormFields onGetPlace, Place place) {
        if (placeListDialog != null) {
            placeListDialog.dismiss();
            placeListDialog = null;
        }
        placeListDialog = new PlaceListDialog(instance, onGetPlace, place);
        placeListDialog.show();
    }

    /**
     * Opening by id passes a null TaskList, so the dialog starts from the id alone; this is the
     * path taken by task push notifications.
     */
    public void showTaskDetail(String taskId) {
        showCreateTaskDialog(null, taskId);
    }

    public void showCreateTaskDialog(TaskList taskList) {
        showCreateTaskDialog(taskList, null);
    }

    /**
     * The task fragment is handed to the dialog so that it can report back to the list. On
     * dismiss, the calendar icon is shown again and the create icon is re-evaluated under the
     * task-add permission.
     */
    public void showCreateTaskDialog(TaskList taskList, String taskId) {
        if (createTaskDialog != null) {
            createTaskDialog.dismiss();
            createTaskDialog = null;
        }
        createTaskDialog = new CreateTaskDialog(instance, taskList, taskId, empTaskFragment);
        createTaskDialog.show();
        createTaskDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                iv_calendar.setVisibility(View.VISIBLE);
                createIconVisibility(getResources().getString(R.string.task_add));
            }
        });
    }

    public void showEmployeeListDialog(OnGetFormFields onGetFormFields, Asset asset) {
        if (employeeListDialog != null) {
            employeeListDialog.dismiss();
            employeeListDialog = null;
        }
        employeeListDialog = new ListEmployeeDialog(instance, onGetFormFields, asset);
        employeeListDialog.show();
    }

    /**
     * Closes the place-name map if it is attached, then asks the open place list dialog to fetch
     * places again, so a newly created place appears in it.
     */
    public void updateCustomerNameList() {
        if (newFragment != null && newFragment.isAdded()) {
            newFragment.dismiss();
        }
        if (placeListDialog != null) {
            placeListDialog.getPlace();
        }
    }

    /**
     * The create icon is made visible again on close without a permission check, matching
     * showDocumentWalletFragment, which also shows it unconditionally.
     */
    public void showAddDocumentDialog(Document document) {
        if (addDocumentDialog != null) {
            addDocumentDialog.dismiss();
            addDocumentDialog = null;
        }
        addDocumentDialog = new AddDocumentDialog(this, document);
        addDocumentDialog.show();
        addDocumentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                iv_create.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Replaces only a showing old instance. On dismiss it restores the create icon and refreshes
     * the visitor type list if the refresh flag was set.
     */
    public void showVisitorTypeDialog(String vistorId) {
        if (visitorTypeDialog != null && visitorTypeDialog.isShowing()) {
            visitorTypeDialog.dismiss();
            visitorTypeDialog = null;
        }
        visitorTypeDialog = new VisitorTypeDialog(this, vistorId);
        visitorTypeDialog.show();
        visitorTypeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                iv_create.setVisibility(View.VISIBLE);
                if (Constants.REFRESH_DATA) {
                    Constants.REFRESH_DATA = false;
                    visitorTypeFragment.refresh();
                }
            }
        });
    }

    public void showTaskTypeListDialog(OnGetFormFields onGetFormFields, FormType type, String assetId, String title) {
        if (taskTypeListDialog != null) {
            taskTypeListDialog.dismiss();
            taskTypeListDialog = null;
        }
        taskTypeListDialog = new ListTaskTypeDialog(this, onGetFormFields, type, assetId, title);
        taskTypeListDialog.show();
    }

    /**
     * Opened with no vendor, which is the create path from the domestic help list's create icon;
     * the icon is shown again on close.
     */
    public void showCreateDomesticDialog() {
        if (vendorDialog != null) {
            vendorDialog.dismiss();
            vendorDialog = null;
        }
        vendorDialog = new VendorDialog(this, null);
        vendorDialog.show();
        vendorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                iv_create.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The form type is kept final so the dismiss listener can pass it to taskHeaderHandling, which
     * restores the right header state and reloads the matching form list.
     */
    public void showCreateFormDialog(String formId, final String formType) {
        if (createEmpFormDialog != null) {
            createEmpFormDialog.dismiss();
            createEmpFormDialog = null;
        }
        createEmpFormDialog = new CreateEmpFormDialog(this, formId, formType);
        createEmpFormDialog.show();
        createEmpFormDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                taskHeaderHandling(formType);
            }
        });
    }

    /**
     * Matches the form type ignoring case, so the upper-case TASK passed by onClick selects the
     * task branch. The order branch only reloads and leaves the create icon as it is. formType
     * must be non-null, because equalsIgnoreCase is called on it.
     */
    private void taskHeaderHandling(String formType) {
        if (formType.equalsIgnoreCase("task") && empFormFragmentTask != null) {
            createIconVisibility(getResources().getString(R.string.task_type_add));
            if (Constants.REFRESH_DATA) {
                Constants.REFRESH_DATA = false;
                empFormFragmentTask.process(0);
            }
        } else if (formType.equalsIgnoreCase("expense") && empFormFragmentExpense != null) {
            createIconVisibility(getResources().getString(R.string.expense_type_add));
            if (Constants.REFRESH_DATA) {
                Constants.REFRESH_DATA = false;
                empFormFragmentExpense.process(0);
            }
        } else if (formType.equalsIgnoreCase("order") && empFormFragmentOrder != null) {
            if (Constants.REFRESH_DATA) {
                Constants.REFRESH_DATA = false;
                empFormFragmentOrder.process(0);
            }
        } else if (formType.equalsIgnoreCase("service") && empFormFragmentService != null) {
            createIconVisibility(getResources().getString(R.string.service_request_type_add));
            if (Constants.REFRESH_DATA) {
                Constants.REFRESH_DATA = false;
                empFormFragmentService.process(0);
            }
        }
    }

    /**
     * assetType is one of VEHICLE, ASSET or EMPLOYEE when it comes from the create icon. All three
     * restore the icon under the same asset-add permission.
     */
    public void showAddVehicleDialog(Asset asset, String assetType) {
        if (addVehicleDialog != null) {
            addVehicleDialog.dismiss();
            addVehicleDialog = null;
        }
        addVehicleDialog = new CreateEditAssetDialog(this, asset, assetType);
        addVehicleDialog.show();
        addVehicleDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                createIconVisibility(getResources().getString(R.string.asset_add));
            }
        });
    }

    /**
     * A non-null customerId means the dialog adds a user for a customer, so that permission
     * governs the icon afterwards; otherwise the general user-add permission does.
     */
    public void showAddUserDialog(UserResponse userResponse, final String customerId) {
        if (addUserDialog != null) {
            addUserDialog.dismiss();
            addUserDialog = null;
        }
        addUserDialog = new AddUserDialog(this, userResponse, customerId);
        addUserDialog.show();
        addUserDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (customerId != null)
                    createIconVisibility(getResources().getString(R.string.customer_user_add));
                else
                    createIconVisibility(getResources().getString(R.string.user_add));
            }
        });
    }

    /**
     * Shows the message icon and the alert bell only if the customer's channels include those
     * types. The surrounding bar is shown if at least one of them is present, and hidden when
     * neither is.
     */
    private void setMenuItemVisibilty() {
        im_message.setVisibility(View.GONE);
        rl_alert.setVisibility(View.GONE);
        boolean flag = false;
        for (AppChannel appChannel : application.getConfig().getCustomer().getChannels()) {
            if (appChannel.getChannelType() == ChannelType.messages) {
                im_message.setVisibility(View.VISIBLE);
                flag = true;
            }
            if (appChannel.getChannelType() == ChannelType.alerts) {
                rl_alert.setVisibility(View.VISIBLE);
                flag = true;
            }
        }
        if (flag) {
            ll_reff_alert.setVisibility(View.VISIBLE);
        } else {
            ll_reff_alert.setVisibility(View.GONE);
        }
    }

    /**
     * After confirmation, shows a progress indicator and sends the logout request as code 1.
     * onResponse hides the progress and completes the logout when the answer arrives.
     */
    public void logoutAction() {
        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
            @Override
            public void onYes() {
                Utils.showProgress(Utils.getLocaleValue(instance, getResources().getString(R.string.loading)), false, instance);
                process(1);
            }

            @Override
            public void onNo() {

            }
        }, Utils.getLocaleValue(instance, getResources().getString(R.string.are_sure)), Utils.getLocaleValue(instance,
                getResources().getString(R.string.please_log_out)), null).show(getSupportFragmentManager(), Utils.getLocaleValue(instance, getResources().getString(R.string.confirm)));

    }

    /**
     * Every show-fragment method follows this pattern: clear the back stack, set the create icon,
     * and then either replace the container's fragment with the target or, if the target is
     * already shown, refresh it in place. commitAllowingStateLoss lets the switch go through even
     * after the activity state has been saved.
     */
    public void showChatFragment() {
        clearBackStack();
        iv_create.setVisibility(View.GONE);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != chatFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, chatFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((ChatFragment) fragment).refresh();
        }
    }

    /**
     * Closes the broadcast detail dialog before its list is swapped in, so a stale detail does not
     * sit over a reloaded list.
     */
    private void dismissBroadcastDetail() {
        if (broadcastDetailDialog != null && broadcastDetailDialog.isShowing()) {
            broadcastDetailDialog.dismiss();
            broadcastDetailDialog = null;
        }
    }

    /**
     * A null permission hides the icon. Otherwise Utils turns the permission into a visibility
     * value, so users without it do not see the create icon.
     */
    public void createIconVisibility(String permission) {
        if (permission != null) {
            iv_create.setVisibility(Utils.getPermissionVisibility(instance, permission));
        } else {
            iv_create.setVisibility(View.GONE);
        }
    }

    public void showBroadcastFragment() {
        dismissBroadcastDetail();
        clearBackStack();
        createIconVisibility(getResources().getString(R.string.broadcast_add));
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != broadcastListFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, broadcastListFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((BroadcastListFragment) fragment).refresh();
        }
    }

    public void showDomesticEntryFragment() {
        clearBackStack();
        iv_create.setVisibility(View.GONE);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != vendorEntryFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, vendorEntryFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((VendorEntryFragment) fragment).refresh();
        }
    }

    public void showEmpFormServiceFragment() {
        clearBackStack();
        createIconVisibility(getResources().getString(R.string.service_request_type_add));
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != empFormFragmentService) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, empFormFragmentService);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((EmpFormListFragment) fragment).refresh();
        }
    }

    public void showVisitorOutFragment() {
        clearBackStack();
        iv_create.setVisibility(View.GONE);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != visitorOutFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, visitorOutFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((VisitorEntryFragment) fragment).refresh();
        }
    }

    public void showVisitorInFragment() {
        clearBackStack();
        iv_create.setVisibility(View.GONE);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != visitorInFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, visitorInFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((VisitorEntryFragment) fragment).refresh();
        }
    }

    public void showOrderFragment() {
        clearBackStack();
        iv_create.setVisibility(View.GONE);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != orderListFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, orderListFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((OrderListFragment) fragment).refresh();
        }
    }

    public void showVisitorTypeCompany() {
        clearBackStack();
        createIconVisibility(getResources().getString(R.string.domestic_help_add));
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != visitorCompanyFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, visitorCompanyFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((VisitorCompanyFragment) fragment).refresh();
        }
    }

    public void showVisitorsFragment() {
        clearBackStack();
        iv_create.setVisibility(View.GONE);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != visitorsFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, visitorsFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((VisitorsFragment) fragment).refresh();
        }
    }

    public void showVisitorType() {
        clearBackStack();
        createIconVisibility(getResources().getString(R.string.visitor_type_add));
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != visitorTypeFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, visitorTypeFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((VisitorTypeFragment) fragment).refresh();
        }
    }

    public void showDomesticHelpFragment() {
        clearBackStack();
        createIconVisibility(getResources().getString(R.string.domestic_help_add));
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != vendorsFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, vendorsFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((VendorsFragment) fragment).refresh();
        }
    }

    public void showEmpCustomerFragment() {
        clearBackStack();
        createIconVisibility(getResources().getString(R.string.customer_add));
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != empCustomerFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, empCustomerFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((EmpCustomerFragment) fragment).refresh();
        }
    }

    public void showWorkFlowFragment() {
        clearBackStack();
        createIconVisibility(getResources().getString(R.string.workflow_add));
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != empWorkFlowFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, empWorkFlowFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((EmpWorkFlowFragment) fragment).refresh();
        }
    }

    public void showServiceRequestFragment() {
        clearBackStack();
        createIconVisibility(getResources().getString(R.string.service_request_add));
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != ticketListFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, ticketListFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((TicketListFragment) fragment).refresh();
        }
    }

    /**
     * The product list shows the create icon without a permission check, unlike most lists, which
     * go through createIconVisibility.
     */
    public void showProductFragment() {
        clearBackStack();
        iv_create.setVisibility(View.VISIBLE);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != empProductListFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, empProductListFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((EmpProductListFragment) fragment).refresh();
        }
    }

    public void showReportsFragment() {
        clearBackStack();
        createIconVisibility(getResources().getString(R.string.report_add));
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != reportsFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, reportsFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((ReportsFragment) fragment).refresh();
        }
    }

    public void showSignUpRequestFragment() {
        clearBackStack();
        iv_create.setVisibility(View.GONE);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != signUpRequestFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, signUpRequestFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((SignUpRequestFragment) fragment).refresh();
        }
    }

    public void showTrackerFragment() {
        clearBackStack();
        iv_create.setVisibility(View.GONE);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != trackerListFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, trackerListFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((TrackerListFragment) fragment).refresh();
        }
    }

    public void showFuelSettingFragment() {
        clearBackStack();
        iv_create.setVisibility(View.GONE);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != fuelSettingFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, fuelSettingFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((FuelSettingFragment) fragment).refresh();
        }

    }

    public void showReportV2Fragment() {
        clearBackStack();
        iv_create.setVisibility(View.GONE);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != reportV2Fragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, reportV2Fragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((ReportV2Fragment) fragment).refresh();
        }

    }

    public void showEmployeeSettingsFragment() {
        clearBackStack();
        iv_create.setVisibility(View.GONE);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != employeeSettingsFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
               fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, employeeSettingsFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((EmpSettingsFragment) fragment).refresh();
        }
    }

    public void showEmployeeTaskFragment() {
        clearBackStack();
        createIconVisibility(getResources().getString(R.string.task_add));
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != empTaskFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, empTaskFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((EmpTaskFragment) fragment).refresh();
        }
    }

    public void showEmpExpenseFragment() {
        clearBackStack();
        iv_create.setVisibility(View.GONE);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != empExpenseFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, empExpenseFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((EmpExpenseFragment) fragment).refresh();
        }
    }

    public void showEmpFormTaskFragment() {
        clearBackStack();
        createIconVisibility(getResources().getString(R.string.task_type_add));
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != empFormFragmentTask) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null) {
               fragmentTransaction.remove(fragment);
            }
            fragmentTransaction.replace(R.id.container, empFormFragmentTask);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((EmpFormListFragment) fragment).refresh();
        }
    }

    public void showEmpFormExpenseFragment() {
        clearBackStack();
        createIconVisibility(getResources().getString(R.string.expense_type_add));
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != empFormFragmentExpense) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null) {
                fragmentTransaction.remove(fragment);
            }
            fragmentTransaction.replace(R.id.container, empFormFragmentExpense);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((EmpFormListFragment) fragment).refresh();
        }
    }

    public void showEmpFormOrderFragment() {
        clearBackStack();
        iv_create.setVisibility(View.VISIBLE);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != empFormFragmentOrder) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null) {
                fragmentTransaction.remove(fragment);

            }
            fragmentTransaction.replace(R.id.container, empFormFragmentOrder);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((EmpFormListFragment) fragment).refresh();
        }
    }

    public void showEmployeeFeedsFragment() {
        clearBackStack();
        iv_create.setVisibility(View.GONE);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != feedsFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, feedsFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((EmpFeedFragment) fragment).refresh();
        }
    }


    /**
     * The document list shows the create icon without a permission check. Its tabSelected argument
     * is set only on the branch where the fragment is not in the container.
     */
    public void showDocumentWalletFragment() {
        clearBackStack();
        iv_create.setVisibility(View.VISIBLE);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != documentWalletFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            Bundle bundle = new Bundle();
            bundle.putBoolean("tabSelected", true);
            documentWalletFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.container, documentWalletFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((DocumentFragment) fragment).refresh();
        }
    }

    public void showVehicleFragment() {
        clearBackStack();
        createIconVisibility(getResources().getString(R.string.asset_add));
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != vehicleListFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, vehicleListFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((AssetListFragment) fragment).refresh();
        }
    }

    public void showAssetFragment() {
        clearBackStack();
        createIconVisibility(getResources().getString(R.string.asset_add));
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != assetListFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, assetListFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((AssetListFragment) fragment).refresh();
        }
    }

    /**
     * The employee list uses the asset-add permission for its create icon, the same permission as
     * vehicles and assets.
     */
    public void showEmployeeFragment() {
        clearBackStack();
        createIconVisibility(getResources().getString(R.string.asset_add));
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != employeeListFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, employeeListFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((EmpListingFragment) fragment).refresh();
        }
    }

    public void showEmpInsightFragment() {
        clearBackStack();
        iv_create.setVisibility(View.GONE);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != empInsightFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, empInsightFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((EmpInsightFragment) fragment).refresh();
        }
    }

    /**
     * Also sets showNoDataText, which stays true afterwards.
     */
    public void showRouteListingFragment() {
        clearBackStack();
        showNoDataText = true;
        iv_create.setVisibility(View.GONE);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != routeListingFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, routeListingFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((RouteListingFragment) fragment).refresh();
        }
    }

    public void showEmployeeAttendanceFragment() {
        clearBackStack();
        createIconVisibility(getResources().getString(R.string.attendance_add));
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != attendanceFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, attendanceFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((EmpAttendanceFragment) fragment).refresh();
        }
    }

    /**
     * Unlike its siblings, the refresh branch calls the field directly instead of casting the
     * container's fragment; both refer to the same instance here.
     */
    public void showEmployeeLeaveFragment() {
        clearBackStack();
        iv_create.setVisibility(View.GONE);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != leaveFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, leaveFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            leaveFragment.refresh();
        }
    }

    /**
     * Does not clear the back stack, and it adds this transaction to it, so back returns to the
     * route list. onBackPressed restores the channel title when leaving this screen. The route id
     * travels as the id argument.
     */
    public void showRouteMapFragment(String id) {
        iv_create.setVisibility(View.GONE);
        showNoDataText = true;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != routeMapFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            routeMapFragment.setArguments(bundle);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.replace(R.id.container, routeMapFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((RouteMapFragment) fragment).refresh();
        }
    }

    public void showPlaceListFragment() {
        clearBackStack();
        createIconVisibility(getResources().getString(R.string.place_add));
        iv_delete.setVisibility(View.GONE);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != placesListFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, placesListFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((PlaceListFragment) fragment).refresh();
        }
    }

    public void showAssetGroupFragment() {
        clearBackStack();
        createIconVisibility(getResources().getString(R.string.group_add));
        showNoDataText = true;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != assetGroupFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, assetGroupFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((AssetGroupFragment) fragment).refresh();
        }
    }

    public void showInsightFragment() {
        clearBackStack();
        iv_create.setVisibility(View.GONE);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != insightsFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, insightsFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((InsightsFragment) fragment).refresh();
        }
    }

    /**
     * The URL is set before the identity check, so if the web fragment is already shown, its
     * refresh runs with the new URL.
     */
    public void showWeb(String url) {
        clearBackStack();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        webFragment.setUrl(url);
        if (fragment != webFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, webFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((WebFragment) fragment).refresh();
        }
    }


    public void showListUserFragment() {
        clearBackStack();
        createIconVisibility(getResources().getString(R.string.user_add));
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != userListFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, userListFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((UserListFragment) fragment).refresh();
        }
    }

    public void showAddGeoFenceDialog(GeoTargetResponse geoTargetResponse, boolean isEdit) {
        if (addGeoFenceDialog != null) {
            addGeoFenceDialog.dismiss();
            addGeoFenceDialog = null;
        }
        addGeoFenceDialog = new AddGeoFenceDialog(instance, geoTargetResponse, isEdit);
        addGeoFenceDialog.show();
    }

    /**
     * Searches only top-level channels and stops at the first geofence one, selecting it through
     * the drawer with its index in that list. A geofence channel nested under a parent is not
     * found.
     */
    public void selectGeoFenceViaPlace() {
        for (int i = 0; i < application.getConfig().getCustomer().getChannels().size(); i++) {
            if (application.getConfig().getCustomer().getChannels().get(i).getChannelType() == ChannelType.geofence) {
                if (menuFragment != null) {
                    menuFragment.selectItem(application.getConfig().getCustomer().getChannels().get(i), i, false);
                }
                break;
            }
        }
    }

    /**
     * Unlike most show methods, a new request is ignored while a leave detail dialog is showing,
     * instead of replacing it.
     */
    public void showLeaveDialog(EmployeeLeave leaveReport) {
        if (leaveDetailDialog != null && leaveDetailDialog.isShowing()) {

        } else {
            leaveDetailDialog = new LeaveDetailDialog(this, leaveReport);
            leaveDetailDialog.show();
        }
    }

    /**
     * Same rule as the leave dialog: while an attendance detail is showing, further calls do
     * nothing.
     */
    public void showAttendanceDialog(EmployeeAttendance attendance) {
        if (attendanceDetailDialog != null && attendanceDetailDialog.isShowing()) {

        } else {
            attendanceDetailDialog = new AttendanceDetailDialog(this, attendance);
            attendanceDetailDialog.show();
        }
    }

    public void showGeoFenceListFragment() {
        clearBackStack();
        createIconVisibility(getResources().getString(R.string.geofence_add));
        iv_delete.setVisibility(View.GONE);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != geoFenceListFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, geoFenceListFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((GeoFenceListFragment) fragment).refresh();
        }
    }

    /**
     * Pushed onto the back stack with the back arrow shown, so onBackPressed restores the list
     * header. When editing, the existing geofence is serialized to JSON with Gson under the data
     * argument, and the delete icon follows the place-delete permission.
     */
    public void showGeoFenceCreateFragment(int geoType, GeoTargetResponse geoTargetResponse) {
        iv_create.setVisibility(View.GONE);
        visibleBackButton();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != geoFenceCreateFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            Bundle bundle = new Bundle();
            bundle.putInt("type", geoType);
            if (geoTargetResponse != null) {
                iv_delete.setVisibility(Utils.getPermissionVisibility(instance, getResources().getString(R.string.place_delete)));
                bundle.putString("data", new Gson().toJson(geoTargetResponse));
            }
            geoFenceCreateFragment.setArguments(bundle);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.replace(R.id.container, geoFenceCreateFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((GeoFenceCreateFragment) fragment).refresh();
        }
    }

    /**
     * Pushed onto the back stack like the geofence screen. The title reflects the mode: create for
     * a null id, update when the user has the update permission, and detail (read-only) when that
     * permission's visibility is GONE.
     */
    public void showPlaceCreateFragment(String id) {
        iv_create.setVisibility(View.GONE);
        visibleBackButton();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != placeMapCreateFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            Bundle bundle = new Bundle();
            bundle.putString("placeId", id);
            if (id != null) {
                iv_delete.setVisibility(Utils.getPermissionVisibility(instance, getResources().getString(R.string.place_delete)));
                if (Utils.getPermissionVisibility(instance, getResources().getString(R.string.place_update)) == View.GONE) {
                    header_title.setText(Utils.getLocaleValue(instance, getResources().getString(R.string.place_detail)));
                } else {
                    header_title.setText(Utils.getLocaleValue(instance, getResources().getString(R.string.update_place)));
                }
            } else {
                header_title.setText(Utils.getLocaleValue(instance, getResources().getString(R.string.place_create)));
            }
            placeMapCreateFragment.setArguments(bundle);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.replace(R.id.container, placeMapCreateFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((PlaceMapCreateFragment) fragment).refresh();
        }
    }

    /**
     * Swaps the drawer logo for the back arrow; hideBackButton below is its reverse.
     */
    private void visibleBackButton() {
        header_home_logo.setVisibility(View.GONE);
        back_button.setVisibility(View.VISIBLE);
    }

    private void hideBackButton() {
        header_home_logo.setVisibility(View.VISIBLE);
        back_button.setVisibility(View.GONE);
    }

    public void showDashbaord() {
        clearBackStack();
        iv_create.setVisibility(View.GONE);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != dashboardFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, dashboardFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((DashboardFragment) fragment).refresh();
        }
    }

    public void showSettingsFragment() {
        clearBackStack();
        iv_create.setVisibility(View.GONE);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != settingsFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, settingsFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((GenericFragment) fragment).refresh();
        }
    }

    public void showFeedbackFragment() {
        clearBackStack();
        iv_create.setVisibility(View.GONE);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != feedbackFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, feedbackFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((GenericFragment) fragment).refresh();
        }
    }

    public void showAlertsFragment() {
        clearBackStack();
        iv_create.setVisibility(View.GONE);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != alertsFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, alertsFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((GenericFragment) fragment).refresh();
        }
    }

    private void showTripFragment() {
        clearBackStack();
        iv_create.setVisibility(View.GONE);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != tripFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, tripFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((GenericFragment) fragment).refresh();
        }
    }

    public void showMessageFragment() {
        clearBackStack();
        iv_create.setVisibility(View.GONE);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != messageFragment) {
            FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.replace(R.id.container, messageFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((GenericFragment) fragment).refresh();
        }
    }

    /**
     * Each branch casts the container's fragment to the type that matches currentChannel, so the
     * container must hold that channel's fragment, or the cast throws ClassCastException. Only the
     * first open sheet found is closed. The task and expense branches check fragment identity
     * first, so their casts run only when that fragment is shown.
     */
    public void closeBottomSheet() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if ((currentChannel != null) && currentChannel.getChannelType() == ChannelType.dashboard && ((DashboardFragment) getSupportFragmentManager().findFragmentById(R.id.container)).isBottomSheetOpened()) {
            ((DashboardFragment) getSupportFragmentManager().findFragmentById(R.id.container)).closeBottomSheet(false);
        } else if ((currentChannel != null) && currentChannel.getChannelType() == ChannelType.alerts && ((AlertsFragment) getSupportFragmentManager().findFragmentById(R.id.container)).isBottomSheetOpened()) {
            ((AlertsFragment) getSupportFragmentManager().findFragmentById(R.id.container)).closeBottomSheet(false);
        } else if ((currentChannel != null) && currentChannel.getChannelType() == ChannelType.trips && ((TripFragment) getSupportFragmentManager().findFragmentById(R.id.container)).isBottomSheetOpened()) {
            ((TripFragment) getSupportFragmentManager().findFragmentById(R.id.container)).closeBottomSheet(false);
        } else if ((currentChannel != null) && currentChannel.getChannelType() == ChannelType.insights && ((InsightsFragment) getSupportFragmentManager().findFragmentById(R.id.container)).isBottomSheetOpened()) {
            ((InsightsFragment) getSupportFragmentManager().findFragmentById(R.id.container)).closeBottomSheet(false);
        } else if ((currentChannel != null) && currentChannel.getChannelType() == ChannelType.reportV2 && ((ReportV2Fragment) getSupportFragmentManager().findFragmentById(R.id.container)).isBottomSheetOpened()) {
            ((ReportV2Fragment) getSupportFragmentManager().findFragmentById(R.id.container)).closeBottomSheet(false);
        } else if ((currentChannel != null) && currentChannel.getChannelType() == ChannelType.documents && ((DocumentFragment) getSupportFragmentManager().findFragmentById(R.id.container)).isBottomSheetOpened()) {
            ((DocumentFragment) getSupportFragmentManager().findFragmentById(R.id.container)).closeBottomSheet(false);
        } else if ((currentChannel != null) && currentChannel.getChannelType() == ChannelType.employee_feed && ((EmpFeedFragment) getSupportFragmentManager().findFragmentById(R.id.container)).isBottomSheetOpened()) {
            ((EmpFeedFragment) getSupportFragmentManager().findFragmentById(R.id.container)).closeBottomSheet(false);
        } else if ((currentChannel != null) && currentChannel.getChannelType() == ChannelType.employee_attendance && ((EmpAttendanceFragment) getSupportFragmentManager().findFragmentById(R.id.container)).isBottomSheetOpened()) {
            ((EmpAttendanceFragment) getSupportFragmentManager().findFragmentById(R.id.container)).closeBottomSheet(false);
        } else if ((currentChannel != null) && currentChannel.getChannelType() == ChannelType.employee_leave && ((EmpLeaveFragment) getSupportFragmentManager().findFragmentById(R.id.container)).isBottomSheetOpened()) {
            ((EmpLeaveFragment) getSupportFragmentManager().findFragmentById(R.id.container)).closeBottomSheet(false);
        } else if (fragment == empTaskFragment) {
            if ((currentChannel != null) && currentChannel.getChannelType() == ChannelType.employee_task && ((EmpTaskFragment) getSupportFragmentManager().findFragmentById(R.id.container)).isBottomSheetOpened()) {
                ((EmpTaskFragment) getSupportFragmentManager().findFragmentById(R.id.container)).closeBottomSheet(false);
            }
        } else if (fragment == empExpenseFragment) {
            if ((currentChannel != null) && currentChannel.getChannelType() == ChannelType.employee_expense && ((EmpExpenseFragment) getSupportFragmentManager().findFragmentById(R.id.container)).isBottomSheetOpened()) {
                ((EmpExpenseFragment) getSupportFragmentManager().findFragmentById(R.id.container)).closeBottomSheet(false);
            }
        } else if ((currentChannel != null) && currentChannel.getChannelType() == ChannelType.employee_service_request && ((TicketListFragment) getSupportFragmentManager().findFragmentById(R.id.container)).isBottomSheetOpened()) {
            ((TicketListFragment) getSupportFragmentManager().findFragmentById(R.id.container)).closeBottomSheet(false);
        }
    }

    /**
     * All header taps arrive here. Most cases look up the container's fragment and dispatch by
     * reference comparison with the fields built in init, so a tap on a screen with no branch does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            // Selects the first top-level messages channel through the drawer menu, passing its
            // index in the channel list.
            case R.id.im_message:
                for (int i = 0; i < application.getConfig().getCustomer().getChannels().size(); i++) {
                    if (application.getConfig().getCustomer().getChannels().get(i).getChannelType() == ChannelType.messages) {
                        if (menuFragment != null) {
                            menuFragment.selectItem(application.getConfig().getCustomer().getChannels().get(i), i, false);
                        }
                        break;
                    }
                }
                break;
            // Opens a date picker bound to the current screen. For screens whose selectTodayDate
            // flag is set, filter_type is set to 7 before the picker receives it. The helper is
            // built only for what its constructor does, and the instance is not kept.
            case R.id.iv_calendar:
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragment == alertsFragment) {
                    if (alertsFragment.selectTodayDate) {
                        alertsFragment.filter_type = 7;
                    }
                    DatePickerHelper datePickerHelper = new DatePickerHelper(instance, TrackApplication.background, true, alertsFragment, alertsFragment.filter_type);
                } else if (fragment == feedsFragment) {
                    if (feedsFragment.selectTodayDate) {
                        feedsFragment.filter_type = 7;
                    }
                    DatePickerHelper datePickerHelper = new DatePickerHelper(instance, TrackApplication.background, true, feedsFragment, feedsFragment.filter_type);
                } else if (fragment == tripFragment) {
                    if (tripFragment.selectTodayDate) {
                        tripFragment.filter_type = 7;
                    }
                    DatePickerHelper datePickerHelper = new DatePickerHelper(instance, TrackApplication.background, true, tripFragment, tripFragment.filter_type);
                } else if (fragment == insightsFragment) {
                    DatePickerHelper datePickerHelper = new DatePickerHelper(instance, TrackApplication.background, insightsFragment, insightsFragment.filter_type, false);
                } else if (fragment == reportV2Fragment) {
                    DatePickerHelper datePickerHelper = new DatePickerHelper(instance, TrackApplication.background, reportV2Fragment, reportV2Fragment.filter_type, false);
                } else if (fragment == attendanceFragment) {
                    if (attendanceFragment.selectTodayDate) {
                        attendanceFragment.filter_type = 7;
                    }
                    DatePickerHelper datePickerHelper = new DatePickerHelper(instance, TrackApplication.background, true, attendanceFragment, attendanceFragment.filter_type);
                } else if (fragment == leaveFragment) {
                    if (leaveFragment.selectTodayDate) {
                        leaveFragment.filter_type = 7;
                    }
                    DatePickerHelper datePickerHelper = new DatePickerHelper(instance, TrackApplication.background, true, leaveFragment, false, leaveFragment.filter_type);
                } else if (fragment == empTaskFragment) {
                    if (empTaskFragment.selectTodayDate) {
                        empTaskFragment.filter_type = 7;
                    }
                    DatePickerHelper datePickerHelper = new DatePickerHelper(instance, TrackApplication.background, true, empTaskFragment, false, empTaskFragment.filter_type);
                } else if (fragment == empExpenseFragment) {
                    if (empExpenseFragment.selectTodayDate) {
                        empExpenseFragment.filter_type = 7;
                    }
                    DatePickerHelper datePickerHelper = new DatePickerHelper(instance, TrackApplication.background, true, empExpenseFragment, empExpenseFragment.filter_type);
                } else if (fragment == empInsightFragment) {
                    DatePickerHelper datePickerHelper = new DatePickerHelper(instance, TrackApplication.background, empInsightFragment, empInsightFragment.filter_type, false);
                }
                // After the picker is opened, any bottom sheet of the current channel is closed.
                // The casts assume the container holds the channel's own fragment.
                if ((currentChannel != null) && currentChannel.getChannelType() == ChannelType.dashboard && ((DashboardFragment) getSupportFragmentManager().findFragmentById(R.id.container)).isBottomSheetOpened()) {
                    ((DashboardFragment) getSupportFragmentManager().findFragmentById(R.id.container)).closeBottomSheet(false);
                } else if ((currentChannel != null) && currentChannel.getChannelType() == ChannelType.alerts && ((AlertsFragment) getSupportFragmentManager().findFragmentById(R.id.container)).isBottomSheetOpened()) {
                    ((AlertsFragment) getSupportFragmentManager().findFragmentById(R.id.container)).closeBottomSheet(false);
                } else if ((currentChannel != null) && currentChannel.getChannelType() == ChannelType.trips && ((TripFragment) getSupportFragmentManager().findFragmentById(R.id.container)).isBottomSheetOpened()) {
                    ((TripFragment) getSupportFragmentManager().findFragmentById(R.id.container)).closeBottomSheet(false);
                } else if ((currentChannel != null) && currentChannel.getChannelType() == ChannelType.insights && ((InsightsFragment) getSupportFragmentManager().findFragmentById(R.id.container)).isBottomSheetOpened()) {
                    ((InsightsFragment) getSupportFragmentManager().findFragmentById(R.id.container)).closeBottomSheet(false);
                } else if ((currentChannel != null) && currentChannel.getChannelType() == ChannelType.reportV2 && ((ReportV2Fragment) getSupportFragmentManager().findFragmentById(R.id.container)).isBottomSheetOpened()) {
                    ((ReportV2Fragment) getSupportFragmentManager().findFragmentById(R.id.container)).closeBottomSheet(false);
                } else if ((currentChannel != null) && currentChannel.getChannelType() == ChannelType.employee_feed && ((EmpFeedFragment) getSupportFragmentManager().findFragmentById(R.id.container)).isBottomSheetOpened()) {
                    ((EmpFeedFragment) getSupportFragmentManager().findFragmentById(R.id.container)).closeBottomSheet(false);
                } else if ((currentChannel != null) && currentChannel.getChannelType() == ChannelType.employee_attendance && ((EmpAttendanceFragment) getSupportFragmentManager().findFragmentById(R.id.container)).isBottomSheetOpened()) {
                    ((EmpAttendanceFragment) getSupportFragmentManager().findFragmentById(R.id.container)).closeBottomSheet(false);
                } else if ((currentChannel != null) && currentChannel.getChannelType() == ChannelType.employee_leave && ((EmpLeaveFragment) getSupportFragmentManager().findFragmentById(R.id.container)).isBottomSheetOpened()) {
                    ((EmpLeaveFragment) getSupportFragmentManager().findFragmentById(R.id.container)).closeBottomSheet(false);
                } else if ((currentChannel != null) && currentChannel.getChannelType() == ChannelType.employee_task && ((EmpTaskFragment) getSupportFragmentManager().findFragmentById(R.id.container)).isBottomSheetOpened()) {
                    ((EmpTaskFragment) getSupportFragmentManager().findFragmentById(R.id.container)).closeBottomSheet(false);
                } else if ((currentChannel != null) && currentChannel.getChannelType() == ChannelType.employee_task && ((EmpTaskFragment) getSupportFragmentManager().findFragmentById(R.id.container)).isBottomSheetOpened()) {
                    ((EmpTaskFragment) getSupportFragmentManager().findFragmentById(R.id.container)).closeBottomSheet(false);
                } else if ((currentChannel != null) && currentChannel.getChannelType() == ChannelType.employee_expense && ((EmpExpenseFragment) getSupportFragmentManager().findFragmentById(R.id.container)).isBottomSheetOpened()) {
                    ((EmpExpenseFragment) getSupportFragmentManager().findFragmentById(R.id.container)).closeBottomSheet(false);
                } else if ((currentChannel != null) && currentChannel.getChannelType() == ChannelType.emp_insights && ((EmpInsightFragment) getSupportFragmentManager().findFragmentById(R.id.container)).isBottomSheetOpened()) {
                    ((EmpInsightFragment) getSupportFragmentManager().findFragmentById(R.id.container)).closeBottomSheet(false);
                }
                break;
            // Both icons are hidden at once. The dialog or screen that opens restores the create
            // icon on dismiss, and geoPlaceCreateIcon restores it when location checks stop the
            // flow.
            case R.id.iv_create:
                iv_create.setVisibility(View.GONE);
                iv_delete.setVisibility(View.GONE);
                Fragment fragments = getSupportFragmentManager().findFragmentById(R.id.container);
                // The geofence and place lists need location before creating. The list becomes the
                // permission receiver first, so a permission grant can resume creation there.
                if (fragments == geoFenceListFragment || fragments == placesListFragment) {
                    if (fragments == geoFenceListFragment) {
                        permissionReceived = geoFenceListFragment;
                    } else {
                        permissionReceived = placesListFragment;
                    }
                    // Mode 0 shows the location-disabled message and mode 2 the battery-mode
                    // message; both restore the create icon and stop. Mode -1 asks for fine
                    // location. Any other value opens the create screen directly: a new place with
                    // a null id, or a geofence with type 1.
                    int mode = Utils.getLocationMode(instance);
                    if (mode == 0) {
                        Utils.buildMapNoGps(Utils.getLocaleValue(instance, getResources().getString(R.string.location_disabled)), instance);
                        geoPlaceCreateIcon(fragments);
                    } else if (mode == 2) {
                        Utils.buildMapNoGps(Utils.getLocaleValue(instance, getResources().getString(R.string.GPS_battery_mode)), instance);
                        geoPlaceCreateIcon(fragments);
                    } else if (mode == -1) {
                        // The answer arrives in onRequestPermissionsResult and reaches the receiver
                        // set just above.
                        ActivityCompat.requestPermissions(instance,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                REQUEST_PERMISSION_LOCATION);
                        geoPlaceCreateIcon(fragments);
                    } else if (fragments == placesListFragment) {
                        showPlaceCreateFragment(null);
                    } else {
                        showGeoFenceCreateFragment(1, null);
                    }
                } else if (fragments == userListFragment) {
                    showAddUserDialog(null, null);
                } else if (fragments == vehicleListFragment) {
                    showAddVehicleDialog(null, "VEHICLE");
                } else if (fragments == assetListFragment) {
                    showAddVehicleDialog(null, "ASSET");
                } else if (fragments == employeeListFragment) {
                    showAddVehicleDialog(null, "EMPLOYEE");
                } else if (fragments == assetGroupFragment) {
                    // Asset groups are created inside their own fragment, not through a dialog;
                    // all three arguments are empty for a new group.
                    assetGroupFragment.CreateAssetGroup(null, null, false);
                } else if (fragments == documentWalletFragment) {
                    // An open document bottom sheet is closed before the add dialog appears over
                    // it.
                    if ((currentChannel != null) && currentChannel.getChannelType() == ChannelType.documents && ((DocumentFragment) getSupportFragmentManager().findFragmentById(R.id.container)).isBottomSheetOpened()) {
                        ((DocumentFragment) getSupportFragmentManager().findFragmentById(R.id.container)).closeBottomSheet(false);
                    }
                    showAddDocumentDialog(null);
                } else if (fragments == employeeSettingsFragment) {
                    employeeSettingsFragment.showEmpSettingDialog();
                } else if (fragments == empFormFragmentTask) {
                    showCreateFormDialog(null, "TASK");
                } else if (fragments == empFormFragmentExpense) {
                    showCreateFormDialog(null, "EXPENSE");
                } else if (fragments == empFormFragmentService) {
                    showCreateFormDialog(null, "SERVICE");
                } else if (fragments == empTaskFragment) {
                    showCreateTaskDialog(null);
                } else if (fragments == reportsFragment) {
                    showReportDialog(null, null);
                } else if (fragments == empFormFragmentOrder) {
                    showCreateFormDialog(null, "ORDER");
                } else if (fragments == empProductListFragment) {
                    showProductDialog(null);
                } else if (fragments == empWorkFlowFragment) {
                    showWorkFlowDialog(null);
                } else if (fragments == visitorTypeFragment) {
                    showVisitorTypeDialog(null);
                } else if (fragments == ticketListFragment) {
                    if ((currentChannel != null) && currentChannel.getChannelType() == ChannelType.employee_service_request && ((TicketListFragment) getSupportFragmentManager().findFragmentById(R.id.container)).isBottomSheetOpened()) {
                        ((TicketListFragment) getSupportFragmentManager().findFragmentById(R.id.container)).closeBottomSheet(false);
                    }
                    showServiceReqDialog(null, null);
                } else if (fragments == empCustomerFragment) {
                    // When a customer detail is open, create adds a user to that customer;
                    // otherwise it opens the new-customer dialog.
                    if (empCustomerDetailFragment != null) {
                        empCustomerDetailFragment.createEmpCustUser();
                    } else {
                        showEmpCustomerDialog(null, false);
                    }
                } else if (fragments == broadcastListFragment) {
                    showBroadcastDialog(null);
                } else if (fragments == attendanceFragment) {
                    showAddAttendanceDialog();
                } else if (fragments == vendorsFragment) {
                    showCreateDomesticDialog();
                }
                break;
            // Delete is handled only on the geofence and place create screens, the only places
            // that make the icon visible.
            case R.id.iv_delete:
                Fragment getFragments = getSupportFragmentManager().findFragmentById(R.id.container);
                if (getFragments == geoFenceCreateFragment) {
                    geoFenceCreateFragment.geoFenceDelete();
                } else if (getFragments == placeMapCreateFragment) {
                    placeMapCreateFragment.placeDelete();
                }
                break;
            // Acts only while a customer detail is open. Its filter is closed before editing
            // starts.
            case R.id.iv_edit:
                if (empCustomerDetailFragment != null) {
                    if (empCustomerDetailFragment.getEmpFilterOpen()) {
                        empCustomerDetailFragment.dismissEmpFilter();
                    }
                    empCustomerDetailFragment.empCustEditable();
                }
                break;
            // Opens the current screen's filter. On the customer screen this works only while a
            // detail is open, and it closes that detail's existing filter before showing the
            // status filter.
            case R.id.iv_filter:
                Fragment getFilters = getSupportFragmentManager().findFragmentById(R.id.container);
                if (getFilters == alertsFragment) {
                    alertsFragment.showFilter();
                } else if (getFilters == vehicleListFragment) {
                    vehicleListFragment.showVehicleFilterDialog();
                } else if (getFilters == assetListFragment) {
                    assetListFragment.showVehicleFilterDialog();
                } else if (getFilters == employeeListFragment) {
                    employeeListFragment.showVehicleFilterDialog();
                } else if (getFilters == feedsFragment) {
                    feedsFragment.showFilter();
                } else if (getFilters == empTaskFragment) {
                    empTaskFragment.showTaskFormFilterDialog();
                } else if (getFilters == empExpenseFragment) {
                    empExpenseFragment.showExpenseFilterDialog();
                } else if (getFilters == leaveFragment) {
                    leaveFragment.showFilter();
                } else if (getFilters == reportsFragment) {
                    reportsFragment.showReportFilterDialog();
                } else if (getFilters == empCustomerFragment) {
                    if (empCustomerDetailFragment != null) {
                        if (empCustomerDetailFragment.getEmpFilterOpen()) {
                            empCustomerDetailFragment.dismissEmpFilter();
                        }
                        empCustomerDetailFragment.statusFilter();
                    }
                } else if (getFilters == empProductListFragment) {
                    empProductListFragment.showFilter();
                } else if (getFilters == ticketListFragment) {
                    ticketListFragment.showTaskFormFilterDialog(true);
                } else if (getFilters == signUpRequestFragment) {
                    signUpRequestFragment.showFilterDialog();
                } else if (getFilters == vendorsFragment) {
                    vendorsFragment.showFilter();
                } else if (getFilters == visitorTypeFragment) {
                    visitorTypeFragment.showFilter();
                } else if (getFilters == visitorsFragment) {
                    visitorsFragment.showVisitorFilterDialog();
                }
                // An open alerts or service-request bottom sheet is closed after the filter is
                // requested.
                if ((currentChannel != null) && currentChannel.getChannelType() == ChannelType.alerts && ((AlertsFragment) getSupportFragmentManager().findFragmentById(R.id.container)).isBottomSheetOpened()) {
                    ((AlertsFragment) getSupportFragmentManager().findFragmentById(R.id.container)).closeBottomSheet(false);
                } else if ((currentChannel != null) && currentChannel.getChannelType() == ChannelType.employee_service_request && ((TicketListFragment) getSupportFragmentManager().findFragmentById(R.id.container)).isBottomSheetOpened()) {
                    ((TicketListFragment) getSupportFragmentManager().findFragmentById(R.id.container)).closeBottomSheet(false);
                }
                break;
            // Vehicle, asset and employee lists call refreshFragment; the map and insight screens
            // call their no-change refresh variants.
            case R.id.iv_refresh:
                Fragment getRefresh = getSupportFragmentManager().findFragmentById(R.id.container);
                if (getRefresh == vehicleListFragment) {
                    vehicleListFragment.refreshFragment();
                } else if (getRefresh == dashboardFragment) {
                    dashboardFragment.refreshFragmentNoChange();
                } else if (getRefresh == alertsFragment) {
                    alertsFragment.refreshFragmentNoChange();
                } else if (getRefresh == tripFragment) {
                    tripFragment.refreshFragmentNoChange();
                } else if (getRefresh == assetListFragment) {
                    assetListFragment.refreshFragment();
                } else if (getRefresh == insightsFragment) {
                    insightsFragment.refreshFragmentWithNoChange();
                } else if (getRefresh == employeeListFragment) {
                    employeeListFragment.refreshFragment();
                } else if (getRefresh == feedsFragment) {
                    feedsFragment.refreshFragmentNoChange();
                } else if (getRefresh == empInsightFragment) {
                    empInsightFragment.refreshFragmentWithNoChange();
                }
                break;
            // Each supported list receives the current state and the flag is then flipped, so taps
            // alternate; on other screens the flag is not touched.
            case R.id.iv_search:
                Fragment getSearch = getSupportFragmentManager().findFragmentById(R.id.container);
                if (getSearch == broadcastListFragment) {
                    broadcastListFragment.searchView(searchState);
                    searchState = !searchState;
                } else if (getSearch == empWorkFlowFragment) {
                    empWorkFlowFragment.searchView(searchState);
                    searchState = !searchState;
                } else if (getSearch == empCustomerFragment) {
                    empCustomerFragment.searchView(searchState);
                    searchState = !searchState;
                }
                break;
            // Jumps to the first top-level alerts channel and hides the unread badge at once,
            // without waiting for the next heartbeat.
            case R.id.rl_alert:
                for (int i = 0; i < application.getConfig().getCustomer().getChannels().size(); i++) {
                    if (application.getConfig().getCustomer().getChannels().get(i).getChannelType() == ChannelType.alerts) {
                        if (menuFragment != null) {
                            menuFragment.selectItem(application.getConfig().getCustomer().getChannels().get(i), i, false);
                        }
                        break;
                    }
                }
                tv_alert_count.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Restores the create icon under the permission that belongs to the list still shown, after a
     * location check has stopped the create flow.
     */
    private void geoPlaceCreateIcon(Fragment fragments) {
        if (fragments == geoFenceListFragment) {
            createIconVisibility(getResources().getString(R.string.geofence_add));
        } else if (fragments == placesListFragment) {
            createIconVisibility(getResources().getString(R.string.place_add));
        }
    }


    /**
     * Handles back in priority order: close the drawer; close the current channel's open bottom
     * sheet; at the root of the back stack, ask before exiting; on the customer screen, step back
     * out of the detail; otherwise restore the list header and let the system pop the back stack.
     */
    @Override
    public void onBackPressed() {
        Fragment fm = getSupportFragmentManager().findFragmentById(R.id.container);
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if ((currentChannel != null) && currentChannel.getChannelType() == ChannelType.dashboard && ((DashboardFragment) getSupportFragmentManager().findFragmentById(R.id.container)).isBottomSheetOpened()) {
            ((DashboardFragment) getSupportFragmentManager().findFragmentById(R.id.container)).closeBottomSheet(false);
        } else if ((currentChannel != null) && currentChannel.getChannelType() == ChannelType.alerts && ((AlertsFragment) getSupportFragmentManager().findFragmentById(R.id.container)).isBottomSheetOpened()) {
            ((AlertsFragment) getSupportFragmentManager().findFragmentById(R.id.container)).closeBottomSheet(false);
        } else if ((currentChannel != null) && currentChannel.getChannelType() == ChannelType.trips && ((TripFragment) getSupportFragmentManager().findFragmentById(R.id.container)).isBottomSheetOpened()) {
            ((TripFragment) getSupportFragmentManager().findFragmentById(R.id.container)).closeBottomSheet(false);
        } else if ((currentChannel != null) && currentChannel.getChannelType() == ChannelType.insights && ((InsightsFragment) getSupportFragmentManager().findFragmentById(R.id.container)).isBottomSheetOpened()) {
            ((InsightsFragment) getSupportFragmentManager().findFragmentById(R.id.container)).closeBottomSheet(false);
        } else if ((currentChannel != null) && currentChannel.getChannelType() == ChannelType.reportV2 && ((ReportV2Fragment) getSupportFragmentManager().findFragmentById(R.id.container)).isBottomSheetOpened()) {
            ((ReportV2Fragment) getSupportFragmentManager().findFragmentById(R.id.container)).closeBottomSheet(false);
        } else if ((currentChannel != null) && currentChannel.getChannelType() == ChannelType.documents && ((DocumentFragment) getSupportFragmentManager().findFragmentById(R.id.container)).isBottomSheetOpened()) {
            ((DocumentFragment) getSupportFragmentManager().findFragmentById(R.id.container)).closeBottomSheet(false);
        } else if ((currentChannel != null) && currentChannel.getChannelType() == ChannelType.employee_feed && ((EmpFeedFragment) getSupportFragmentManager().findFragmentById(R.id.container)).isBottomSheetOpened()) {
            ((EmpFeedFragment) getSupportFragmentManager().findFragmentById(R.id.container)).closeBottomSheet(false);
        } else if ((currentChannel != null) && currentChannel.getChannelType() == ChannelType.employee_attendance && ((EmpAttendanceFragment) getSupportFragmentManager().findFragmentById(R.id.container)).isBottomSheetOpened()) {
            ((EmpAttendanceFragment) getSupportFragmentManager().findFragmentById(R.id.container)).closeBottomSheet(false);
        } else if ((currentChannel != null) && currentChannel.getChannelType() == ChannelType.employee_leave && ((EmpLeaveFragment) getSupportFragmentManager().findFragmentById(R.id.container)).isBottomSheetOpened()) {
            ((EmpLeaveFragment) getSupportFragmentManager().findFragmentById(R.id.container)).closeBottomSheet(false);
        } else if ((currentChannel != null) && currentChannel.getChannelType() == ChannelType.emp_insights && ((EmpInsightFragment) getSupportFragmentManager().findFragmentById(R.id.container)).isBottomSheetOpened()) {
            ((EmpInsightFragment) getSupportFragmentManager().findFragmentById(R.id.container)).closeBottomSheet(false);
        } else if (getSupportFragmentManager().getBackStackEntryCount() < 1) {
            // Task and expense sheets are checked only at the root, so an open sheet there is
            // closed instead of the exit prompt appearing.
            if (fm == empTaskFragment) {
                if (empTaskFragment.isBottomSheetOpened()) {
                    if ((currentChannel != null) && currentChannel.getChannelType() == ChannelType.employee_task && ((EmpTaskFragment) getSupportFragmentManager().findFragmentById(R.id.container)).isBottomSheetOpened()) {
                        ((EmpTaskFragment) getSupportFragmentManager().findFragmentById(R.id.container)).closeBottomSheet(false);
                    }
                } else {
                    onBackPopUp();
                }
            } else if (fm == empExpenseFragment) {
                if (empExpenseFragment.isBottomSheetOpened()) {
                    if ((currentChannel != null) && currentChannel.getChannelType() == ChannelType.employee_expense && ((EmpExpenseFragment) getSupportFragmentManager().findFragmentById(R.id.container)).isBottomSheetOpened()) {
                        ((EmpExpenseFragment) getSupportFragmentManager().findFragmentById(R.id.container)).closeBottomSheet(false);
                    }
                } else {
                    onBackPopUp();
                }
            } else if ((currentChannel != null) && currentChannel.getChannelType() == ChannelType.employee_service_request && ((TicketListFragment) getSupportFragmentManager().findFragmentById(R.id.container)).isBottomSheetOpened()) {
                ((TicketListFragment) getSupportFragmentManager().findFragmentById(R.id.container)).closeBottomSheet(false);
            } else {
                onBackPopUp();
            }
        } else if (fm != null && fm == empCustomerFragment) {
            if ((currentChannel != null) && currentChannel.getChannelType() == ChannelType.employee_customer && empCustomerDetailFragment != null && empCustomerDetailFragment.getEmpFilterOpen()) {
                empCustomerDetailFragment.dismissEmpFilter();
            } else {
                hideHeaderIcon();
            }

        } else {
            // The create screens and the route map were pushed with their own header state, so the
            // channel title, delete icon and create icon are restored before the pop removes them.
            Fragment fragments = getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragments != null && (fragments == geoFenceCreateFragment || fragments == placeMapCreateFragment)) {
                header_title.setText(currentChannel.getName());
                iv_delete.setVisibility(View.GONE);
                if (fragments == geoFenceCreateFragment)
                    createIconVisibility(getResources().getString(R.string.geofence_add));
                else if (fragments == placeMapCreateFragment)
                    createIconVisibility(getResources().getString(R.string.place_add));
                hideBackButton();
            }
            if (fragments != null && fragments == routeMapFragment) {
                header_title.setText(currentChannel.getName());
            }
            super.onBackPressed();
        }
    }


    /**
     * Confirms before closing. On Yes the heartbeat posts are removed before finish, so none are
     * left queued for a finishing activity.
     */
    private void onBackPopUp() {
        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
            @Override
            public void onYes() {
                if (handler != null)
                    handler.removeCallbacks(heartbeatRunnable);
                finish();
            }

            @Override
            public void onNo() {

            }
        }, Utils.getLocaleValue(instance, getResources().getString(R.string.are_sure)), Utils.getLocaleValue(instance,
                getResources().getString(R.string.Please_close_app)), null).show(getSupportFragmentManager(), Utils.getLocaleValue(instance, getResources().getString(R.string.confirm)));
    }

    /**
     * Called when the user or application data is missing. It restarts at StartActivity and
     * finishes this activity.
     */
    @Override
    public void handleMemory() {
        Intent intent = new Intent(instance, StartActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Popping the first entry with POP_BACK_STACK_INCLUSIVE removes every entry above it as well.
     * The pop is queued rather than run immediately, and an empty stack is left as it is.
     */
    private void clearBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Clears the stored user and the in-memory user, then opens login in a new task with the old
     * task cleared, so back cannot return to this screen.
     */
    @Override
    public void logout() {
        TrackAPIManager.getInstance().removeUserFromPref(this);
        application.setUser(null);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * True only when a user is signed in and the application reports its data as loaded. Both the
     * heartbeat and onCreate depend on it.
     */
    @Override
    public boolean loaded() {
        return application.getCurrentUser() != null && application.loaded();
    }

    /**
     * A push tap delivered to the running activity takes the same path as the launch intent. The
     * action extra is not removed on this path.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Answers are dispatched by the same request codes process used. Each case continues only if
     * Utils.handleResponse accepts the answer; the boolean arguments differ only for the logout
     * case.
     */
    @Override
    public void onResponse(GenericResponse genericResponse, APIError apiError, int requestCode) {
        switch (requestCode) {
            case 0:
                if (Utils.handleResponse(this, apiError, genericResponse,
                        instance, false, false, true, requestCode, false, null)) {
                    HeartbeatResponse response = (HeartbeatResponse) genericResponse;
                    if (response != null && tv_alert_count != null) {
                        // The badge shows the count up to 99 and 99+ above that, so 150 displays
                        // as 99+. Zero or fewer alerts hide it, and each positive count replays
                        // the scale animation.
                        int alertsCount = response.getAlerts();
                        if (alertsCount > 0) {
                            tv_alert_count.setVisibility(View.VISIBLE);
                            if (alertsCount > 99) {
                                tv_alert_count.setText("99+");
                            } else {
                                tv_alert_count.setText("" + alertsCount);
                            }
                            animationAlert();
                        } else {
                            tv_alert_count.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            case 1:
                if (Utils.handleResponse(this, apiError, genericResponse, instance, false, false, true, requestCode, true, null)) {
                    Utils.hideProgress(instance);
                    // Proceeds only while a user is still set. logout() clears it, so a second
                    // logout answer does nothing.
                    if (application.getCurrentUser() != null) {
                        logout();
                        application.setUser(null);
                        GenericToast.getInstance(instance).show(Utils.getLocaleValue(instance, instance.getResources().getString(R.string.logged_out)), 0);
                        instance.finish();
                    }
                }
                break;
            case 2:
                if (Utils.handleResponse(this, apiError, genericResponse,
                        instance, false, false, true, requestCode, false, null)) {
                    // If the customer info carries a notification, it is shown in a dialog;
                    // otherwise the new channel config is applied straight away.
                    CustomerResponse customerResponse = (CustomerResponse) genericResponse;
                    if (customerResponse != null) {
                        if (customerResponse.getNotification() != null) {
                            showNotificationDialog(customerResponse, null);
                        } else {
                            notificationShow(customerResponse);
                        }
                    }
                }
                break;

        }
    }

    /**
     * Replaces any open notification dialog with a new one built from the response and message.
     */
    public void showNotificationDialog(CustomerResponse customerResponse, String msg) {
        if (notificationDialogHelper != null) {
            notificationDialogHelper.dismiss();
            notificationDialogHelper = null;
        }
        notificationDialogHelper = new NotificationDialogHelper(this, customerResponse, null, msg);
        notificationDialogHelper.show();
    }

    /**
     * Applies reloaded customer info. It keeps channels with a type, and inside parent channels
     * keeps only typed sub-channels. It sorts the result, stores it, updates the user's account,
     * then reselects the current channel by type or falls back to the default. It finishes by
     * sending a heartbeat.
     */
    public void notificationShow(CustomerResponse customerResponse) {
        boolean isGotVisibleChannels = false;
        List<AppChannel> notEmptyChannels = new ArrayList<>();
        for (AppChannel appChannel2 : customerResponse.getChannels()) {
            // Reassigned on every pass, so it reflects only the channel being examined. Non-parent
            // channels are stored with an empty sub-channel list.
            isGotVisibleChannels = appChannel2.getChannelType() != null;
            List<AppChannel> subChannels = new ArrayList<>();
            if (appChannel2.getChannelType() == ChannelType.parent && isGotVisibleChannels) {
                for (AppChannel sub : appChannel2.getSubChannels()) {
                    if (sub.getChannelType() != null) {
                        subChannels.add(sub);
                    }
                }
            }
            if (isGotVisibleChannels) {
                appChannel2.setSubChannel(subChannels);
                notEmptyChannels.add(appChannel2);
            }
        }
        // Sorting follows AppChannel's own ordering, so the positions found below are positions in
        // the sorted list.
        Collections.sort(notEmptyChannels);
        customerResponse.setChannels(notEmptyChannels);
        application.getConfig().setCustomer(customerResponse);
        // The account whose customer id equals the user's becomes the current account; the filter
        // icon rules in onMenuItemSelected read its features.
        for (Account account : customerResponse.getAccounts()) {
            if (application.getCurrentUser().getCustomerId().equals(account.getCustomerId())) {
                application.getCurrentUser().setAccount(account);
            }
        }
        if (menuFragment != null) {
            menuFragment.refreshFragment();
        }
        boolean openChannel = false;
        int channelPos = 0;
        // channelPos counts channels until the first one whose type matches the current channel.
        // For example, a match in the third channel gives position 2, which is the index passed to
        // the menu.
        if (currentChannel != null) {
            for (AppChannel mChannel : application.getConfig().getCustomer().getChannels()) {
                openChannel = mChannel.getChannelType() == currentChannel.getChannelType();
                if (openChannel) {
                    break;
                }
                channelPos++;
            }
        }
        // The current channel is reselected only if its type still exists and a fragment is on
        // screen; a parent channel with sub-channels is selected in its expanded form. Otherwise
        // the default channel is selected at position 0.
        if (openChannel) {
            if (getSupportFragmentManager().findFragmentById(R.id.container) != null) {
                if (menuFragment != null) {
                    menuFragment.refreshFragment();
                    if (currentChannel.getSubChannels() != null && currentChannel.getSubChannels().size() > 0) {
                        menuFragment.selectItem(currentChannel, channelPos, true);
                    } else {
                        menuFragment.selectItem(currentChannel, channelPos, false);
                    }
                }
            } else {
                menuFragment.selectItem(getDefaultMenu(), 0, false);
            }
        } else {
            menuFragment.selectItem(getDefaultMenu(), 0, false);
        }
        if (multiUserDialog != null && multiUserDialog.isShowing()) {
            multiUserDialog.dismiss();
            multiUserDialog = null;
        }
        process(0);
    }

    /**
     * Switches the user to another customer, saves the change, and requests customer info (code
     * 2); notificationShow then rebuilds the menu for that customer.
     */
    private void switchCustId(String custId) {
        application.getCurrentUser().setCustomerId(custId);
        TrackAPIManager.getInstance().persistUser(this, application.getCurrentUser());
        refreshCurrentFragmenet();
    }


    /**
     * Request codes must match the cases in onResponse. Heartbeat and logout take their URLs from
     * the config's urls map; info does not. Any other code is ignored.
     */
    @Override
    public void process(int requestType) {
        switch (requestType) {
            case 0:
                TrackAPIManager.getInstance().heartbeat(instance, application.getConfig().getUrls().get("heartbeat"), application.getCurrentUser(), requestType);
                break;

            case 1:
                TrackAPIManager.getInstance().logout(instance, application.getConfig().getUrls().get("logout"), application.getCurrentUser(), requestType);
                break;

            case 2:
                TrackAPIManager.getInstance().info(instance, application.getCurrentUser(), requestType);
                break;
        }
    }

    /**
     * API callbacks check this, so answers arriving after finish() are not applied.
     */
    @Override
    public boolean isAvailable() {
        return !isFinishing();
    }

    public void animationAlert() {
        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.scale_up);
        tv_alert_count.startAnimation(myAnim);
    }

    /**
     * Posts to the UI thread so callers on other threads can use it. A new map dialog is built
     * each time, with the trip fragment passed along, and shown under the gmap tag.
     */
    public void showMap(final Trip trip) {
        runOnUiThread(new Runnable() {
            public void run() {
                // Create and show the dialog.
                GoogleMapDialogFragment mapFragment = GoogleMapDialogFragment.newInstance(trip, tripFragment, null);
                if (!mapFragment.isAdded()) {
                    mapFragment.show(getSupportFragmentManager(), "gmap");
                }
            }
        });
    }

    /**
     * Builds a new generic map dialog for the model each time, shown under the genMap tag.
     */
    public void showOnMap(final MapModel mapModel) {
        runOnUiThread(new Runnable() {
            public void run() {
                // Create and show the dialog.
                GenericMapDialog newFragment = GenericMapDialog.newInstance(mapModel);
                if (!newFragment.isAdded()) {
                    newFragment.show(getSupportFragmentManager(), "genMap");
                }
            }
        });
    }

    /**
     * Same as showOnMap, but the location search dialog reports the picked location through
     * getLocation.
     */
    public void showOnLocMap(final GeoData mapModel, final OnGetLocation getLocation) {
        runOnUiThread(new Runnable() {
            public void run() {
                // Create and show the dialog.
                LocationSearchMapDialog newFragment = LocationSearchMapDialog.newInstance(mapModel, getLocation);
                if (!newFragment.isAdded()) {
                    newFragment.show(getSupportFragmentManager(), "genMap");
                }
            }
        });
    }

    /**
     * Variant that also gives the map the icon types to use for the markers.
     */
    public void showOnMapTracker(final MapModel mapModel, final List<KeyValue> iconTypes) {
        runOnUiThread(new Runnable() {
            public void run() {
                // Create and show the dialog.
                GenericMapDialog newFragment = GenericMapDialog.newInstance(mapModel, iconTypes);
                if (!newFragment.isAdded()) {
                    newFragment.show(getSupportFragmentManager(), "genMap");
                }
            }
        });
    }

    /**
     * Reloads customer info instead of refreshing a fragment directly. notificationShow then
     * reselects the current channel, which refreshes its screen.
     */
    public void refreshCurrentFragmenet() {
        process(2);
    }

    /**
     * The API layer calls this when a request requires the user to sign in again; it runs the same
     * logout as the log_out push action.
     */
    @Override
    public void onLogOut(int requestCode) {
        logout();
    }

    /**
     * With no extras or no action, the default channel opens. With an action, the push handler
     * decides; if the screen action names no known channel, pushScreen falls back to the default
     * itself.
     */
    private void handleIntent(Intent intent) {
        Bundle b = intent.getExtras();
        if (b == null || b.getString(ACTION_EXT, null) == null) {
            onMenuItemSelected(getDefaultMenu());
            return;
        }
        String extAction = b.getString(ACTION_EXT, null);
        String detailId = b.getString(DETAIL_ID, null);
        pushHandleAction(extAction, detailId);
    }

    /**
     * Returns the first channel, or the first sub-channel of a parent that has sub-channels. It
     * returns null when there are no channels, and onMenuItemSelected cannot accept null, so
     * callers rely on at least one configured channel.
     */
    private AppChannel getDefaultMenu() {
        AppChannel defaultMenu = null;
        if (application.getConfig().getCustomer().getChannels() != null && application.getConfig().getCustomer().getChannels().size() > 0) {
            defaultMenu = application.getConfig().getCustomer().getChannels().get(0);
            if (defaultMenu.getChannelType() == ChannelType.parent && defaultMenu.getSubChannels() != null && defaultMenu.getSubChannels().size() > 0) {
                defaultMenu = defaultMenu.getSubChannels().get(0);
            }
        }
        return defaultMenu;
    }

    /**
     * Splits on colons and dispatches on the first part. For example, asset:123:c9 becomes
     * pushDevice("123", "c9"). Asset and screen actions with fewer than three parts, and unknown
     * verbs, are ignored; parts beyond the third are dropped. action must be non-null, because
     * split is called on it.
     */
    private void pushHandleAction(String action, String detailId) {
        String[] vars = action.split(":");
        if (vars[0].equals("log_out")) {
            logout();
        } else if (vars[0].equals("asset") && vars.length > 2) {
            pushDevice(vars[1], vars[2]);
        } else if (vars[0].equals("screen") && vars.length > 2) {
            pushScreen(vars[1], vars[2], detailId);
        }
    }

    /**
     * The push is honored when it is for the user's current customer or one of the user's other
     * accounts; the latter also switches customer first. If no fragment is on screen yet, this
     * activity finishes before the asset detail starts.
     */
    private void pushDevice(String assetId, String custId) {
        if (assetId == null || custId == null) {
            return;
        }
        boolean notify = false;
        if (application.getCurrentUser().getCustomerId().equals(custId)) {
            notify = true;
        } else {
            for (Account account : application.getCurrentUser().getAccounts()) {
                if (account.getCustomerId().equals(custId)) {
                    notify = true;
                    switchCustId(custId);
                    break;
                }
            }
        }
        if (notify) {
            Intent intent = new Intent(this, AssetDetailActivity.class);
            intent.putExtra("data", assetId);
            boolean isAppStarted = getSupportFragmentManager().findFragmentById(R.id.container) != null;
            if (!isAppStarted) {
                finish();
            }
            startActivityForResult(intent, DEVICE_DETAIL);
        }
    }

    /**
     * Looks for the channel id among top-level channels, then among each parent's sub-channels. It
     * selects the first match through the drawer using the top-level index i, plus the sub index
     * ii for sub-channels. If nothing matches, the default channel opens.
     */
    private void pushScreen(String screenId, String custId, String detailId) {
        if (screenId == null || custId == null) {
            return;
        }
        boolean notify = false;
        if (application.getCurrentUser().getCustomerId().equals(custId)) {
            notify = true;
        } else {
            for (Account account : application.getCurrentUser().getAccounts()) {
                if (account.getCustomerId().equals(custId)) {
                    notify = true;
                    switchCustId(custId);
                    break;
                }
            }
        }
        if (notify) {
            boolean showing = false;
            int i = 0;
            for (AppChannel channel : application.getConfig().getCustomer().getChannels()) {
                if (channel.getId().equals(screenId)) {
                    showing = true;
                    if (channel.getSubChannels() != null && channel.getSubChannels().size() > 0) {
                        menuFragment.selectItem(channel, i, true);
                    } else {
                        menuFragment.selectItem(channel, i, false);
                    }
                    showDetailsPage(detailId, channel);
                    break;
                }
                if (channel.getSubChannels() != null && !channel.getSubChannels().isEmpty()) {
                    int ii = 0;
                    for (AppChannel subChannel : channel.getSubChannels()) {
                        if (subChannel.getId().equals(screenId)) {
                            menuFragment.selectItem(subChannel, i, ii, true);
                            showing = true;
                            showDetailsPage(detailId, subChannel);
                            break;
                        }
                        ii++;
                    }
                    if (showing) {
                        break;
                    }
                }
                i++;
            }
            if (!showing) {
                onMenuItemSelected(getDefaultMenu());
            }
        }
    }

    /**
     * Only expense, task and message channels have a detail view; for any other channel, or a
     * missing id, nothing more opens after the channel is selected.
     */
    private void showDetailsPage(String detailId, AppChannel channel) {
        if (channel == null || detailId == null || channel.getChannelType() == null) {
            return;
        }
        if (channel.getChannelType().equals(ChannelType.employee_expense)) {
            showExpenseDetails(detailId);
        } else if (channel.getChannelType().equals(ChannelType.employee_task)) {
            showTaskDetail(detailId);
        } else if (channel.getChannelType().equals(ChannelType.employee_message)) {
            showMessageDialog(null, detailId);
        }
    }

    /**
     * In-app push messages go through the same action parser as notification taps; a message
     * without the action key is ignored.
     */
    @Override
    public void onMessageReceive(Map messageData) {
        if (messageData != null && messageData.get(ACTION_EXT) != null) {
            pushHandleAction((String) messageData.get(ACTION_EXT), (String) messageData.get(DETAIL_ID));
        }
    }

    /**
     * Switches the header into detail mode: edit and back are shown, and create, filter, search
     * and the drawer button are hidden. The drawer is locked closed, because the second lock call
     * replaces the first. The ticket list gets its filter back, and the customer user list gets
     * create under the customer-user-add permission.
     */
    public void visibleHeaderIcon(Fragment fr, String title) {
        iv_edit.setVisibility(View.VISIBLE);
        iv_create.setVisibility(View.GONE);
        btnHome.setVisibility(View.GONE);
        back_button.setVisibility(View.VISIBLE);
        iv_filter.setVisibility(View.GONE);
        iv_search.setVisibility(View.GONE);
        if (Utils.isNotEmpty(title))
            header_title.setText(title);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        if (fr instanceof TicketListFragment) {
            iv_filter.setVisibility(View.VISIBLE);
        } else if (fr instanceof UserListFragment) {
            iv_create.setVisibility(Utils.getPermissionVisibility(instance, getResources().getString(R.string.customer_user_add)));
        }
    }

    /**
     * Leaves detail mode. On the customer channel it reruns onMenuItemSelected to rebuild the
     * header, unlocks the drawer, and drops the detail reference that create, edit, filter and
     * back consult.
     */
    public void hideHeaderIcon() {
        iv_edit.setVisibility(View.GONE);
        if (currentChannel != null && currentChannel.getChannelType() != null && currentChannel.getChannelType() ==
                ChannelType.employee_customer) {
            onMenuItemSelected(currentChannel);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            empCustomerDetailFragment = null;
        }

    }

    /**
     * Non-null while a customer detail is open; create, edit, filter and back then act on the
     * detail instead of the list. Nothing in this class assigns it a non-null value, and
     * hideHeaderIcon clears it.
     */
    public EmpCustomerDetailFragment empCustomerDetailFragment;


    /**
     * Detail-screen results are handled here. Every other result goes to the first showing dialog,
     * checked in a fixed order, so only one dialog ever receives it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DEVICE_DETAIL || requestCode == VENDOR_DETAIL) {
            Utils.hideProgress(this);
            if (resultCode == RESULT_OK) {
                if (newFragment != null && newFragment.isAdded()) {
                    newFragment.onActivityResult(requestCode, resultCode, data);
                } else {
                    pushHandleAction(data.getStringExtra(ACTION_EXT), data.getStringExtra(DETAIL_ID));
                }
            }
        } else {
            if (addDocumentDialog != null && addDocumentDialog.isShowing()) {
                addDocumentDialog.onActivityResult(requestCode, resultCode, data);
            } else if (addVehicleDialog != null && addVehicleDialog.isShowing()) {
                addVehicleDialog.onActivityResult(requestCode, resultCode, data);
            } else if (chatDetailDialog != null && chatDetailDialog.isShowing()) {
                chatDetailDialog.onActivityResult(requestCode, resultCode, data);
            } else if (empCustomerDialog != null && empCustomerDialog.isShowing()) {
                empCustomerDialog.onActivityResult(requestCode, resultCode, data);
            } else if (createProductDialog != null && createProductDialog.isShowing()) {
                createProductDialog.onActivityResult(requestCode, resultCode, data);
            } else if (ticketDialog != null && ticketDialog.isShowing()) {
                ticketDialog.onActivityResult(requestCode, resultCode, data);
            } else if (broadcastDialog != null && broadcastDialog.isShowing()) {
                broadcastDialog.onActivityResult(requestCode, resultCode, data);
            } else if (broadcastDetailDialog != null && broadcastDetailDialog.isShowing()) {
                broadcastDetailDialog.onActivityResult(requestCode, resultCode, data);
            } else if (addCompanyDialog != null && addCompanyDialog.isShowing()) {
                addCompanyDialog.onActivityResult(requestCode, resultCode, data);
            } else if (vendorDialog != null && vendorDialog.isShowing()) {
                vendorDialog.onActivityResult(requestCode, resultCode, data);
            } else if (visitorTypeDialog != null && visitorTypeDialog.isShowing()) {
                visitorTypeDialog.onActivityResult(requestCode, resultCode, data);
            } else if (visitorInDialog != null && visitorInDialog.isShowing()) {
                visitorInDialog.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    public void refreshMenuUser() {
        menuFragment.handleUserProfile();
    }

    public AppChannel getCurrentChannel() {
        return currentChannel;
    }

    /**
     * Handles all six request codes alike. A single denial opens the go-to-settings prompt and
     * stops. Full approval notifies the waiting receiver once, or shows a retry toast if none was
     * set.
     */
    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_LOCATION:
            case REQUEST_PERMISSION_LOCATION_QR:
            case REQUEST_PERMISSION_RECORD:
            case REQUEST_PERMISSION_CAMERA:
            case REQUEST_PERMISSION_WRITE:
            case REQUEST_PERMISSION_VIBRATE:
                // Android delivers empty arrays when a permission request is interrupted. The loop
                // then does not run and isGranted stays false.
                int len = permissions.length;
                boolean isGranted = len > 0;
                for (int i = 0; i < len; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        String message = Utils.getLocaleValue(instance,
                                getResources().getString(R.string.open_settings));
                        openDialogIfPermissionFailed(message);
                        isGranted = false;
                        break;
                    }
                }
                if (isGranted) {
                    if (permissionReceived != null) {
                        permissionReceived.onPermissionReceived(requestCode);
                        permissionReceived = null;
                    } else {
                        GenericToast.getInstance(getContext()).show("Permission received!! Please try now", 0);
                    }
                }
                break;
        }
    }

    /**
     * Yes opens this app's system settings page, built from the package name, so the user can
     * grant the permission there; Cancel only closes the prompt.
     */
    private void openDialogIfPermissionFailed(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setPositiveButton(Utils.getLocaleValue(this, getResources().getString(R.string.yes)), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        }).setNegativeButton(Utils.getLocaleValue(this, getResources().getString(R.string.cncl)), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }


    /**
     * Scanned codes are delivered only while the vendor entry screen is in the container;
     * otherwise the result is dropped.
     */
    public void handleDecode(Result rawResult) {
        if ((getSupportFragmentManager().findFragmentById(R.id.container) instanceof VendorEntryFragment) ) {
            vendorEntryFragment.handleDecode(rawResult);
        }
    }

    /**
     * The scanner gets the vendor entry screen's handler only while that screen is shown, and null
     * otherwise.
     */
    public Handler getCaptureActivityHandler() {
        if((getSupportFragmentManager().findFragmentById(R.id.container) instanceof VendorEntryFragment)){
            return vendorEntryFragment.getCaptureActivityHandler();
        }
        return null;
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * No entity is provided for any type; callers always receive null.
     */
    @Override
    public Object getEntity(int type) {
        return null;
    }

    /**
     * Both network callbacks are deliberately empty, so timeouts and network error dialogs cause
     * no action at this level.
     */
    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }
}
