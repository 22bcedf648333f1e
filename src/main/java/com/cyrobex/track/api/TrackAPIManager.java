/*
 * Wraps every backend endpoint as a short method that names a key, an answer type and query pairs,
 * all funnelled through get or post into send. send builds the address, method, headers and JSON
 * body on the caller's thread, runs the exchange on a small pool, and posts the outcome to the
 * main looper. There an optional Listener sees the outcome before the callback does. Shared state
 * is the singleton with its Gson, the remembered application context, and the signed-in user kept
 * as JSON in shared preferences, which init and login keep in step through their listeners.
 */
package com.cyrobex.track.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.ApiURL;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.AssetCreateRequest;
import com.cyrobex.track.model.CommandRequest;
import com.cyrobex.track.model.DeviceAlert;
import com.cyrobex.track.model.DocumentResponse;
import com.cyrobex.track.model.DocumentUploadRequest;
import com.cyrobex.track.model.Notes;
import com.cyrobex.track.model.PlaceCreateRequest;
import com.cyrobex.track.model.Reverse;
import com.cyrobex.track.model.TrackerResponse;
import com.cyrobex.track.model.UpdatePassword;
import com.cyrobex.track.model.User;
import com.cyrobex.track.model.VehicleListingResponse;
import com.cyrobex.track.model.VehicleSpecMetaResponse;
import com.cyrobex.track.request.BroadcastRequest;
import com.cyrobex.track.request.CreateEmpTaskRequest;
import com.cyrobex.track.request.EmpCustomerRequest;
import com.cyrobex.track.request.EmpFormRequest;
import com.cyrobex.track.request.EmpGeneralSettingRequest;
import com.cyrobex.track.request.ExpenseRequest;
import com.cyrobex.track.request.LoginRequest;
import com.cyrobex.track.request.ProductRequest;
import com.cyrobex.track.request.ProfileRequest;
import com.cyrobex.track.request.TagRequest;
import com.cyrobex.track.request.TicketRequestSend;
import com.cyrobex.track.request.VendorRequest;
import com.cyrobex.track.request.visitor.VisitorTypeRequest;
import com.cyrobex.track.response.AssetGroupListResponse;
import com.cyrobex.track.response.AssetListForRouteResponse;
import com.cyrobex.track.response.BroadcastFilterResponse;
import com.cyrobex.track.response.BroadcastGetResponse;
import com.cyrobex.track.response.ConfigResponse;
import com.cyrobex.track.response.CustomerResponse;
import com.cyrobex.track.response.DeviceListResponse;
import com.cyrobex.track.response.EmpCustomerResponse;
import com.cyrobex.track.response.EmpExpenseGetResponse;
import com.cyrobex.track.response.EmpGeneralSettingResponse;
import com.cyrobex.track.response.EmpGetFormResponse;
import com.cyrobex.track.response.EmpManagerResponse;
import com.cyrobex.track.response.EmpTaskDetailResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.GetEmpCustomerResponse;
import com.cyrobex.track.response.GetPassDetailResponse;
import com.cyrobex.track.response.HeartbeatResponse;
import com.cyrobex.track.response.LeaveHolidayListResponse;
import com.cyrobex.track.response.MessageListResponse;
import com.cyrobex.track.response.PlaceSearchResponse;
import com.cyrobex.track.response.PlacesResponse;
import com.cyrobex.track.response.ProductGetResponse;
import com.cyrobex.track.response.RouteDetailResponse;
import com.cyrobex.track.response.RouteListingResponse;
import com.cyrobex.track.response.RowsResponse;
import com.cyrobex.track.response.SignUpGetResponse;
import com.cyrobex.track.response.StageGetResponse;
import com.cyrobex.track.response.TagResponse;
import com.cyrobex.track.response.TaskListResponse;
import com.cyrobex.track.response.TicketCustEmpResponse;
import com.cyrobex.track.response.TicketGetResponse;
import com.cyrobex.track.response.vendor.VendorGetResponse;
import com.cyrobex.track.response.visitor.VisitorTypeGetResponse;
import com.cyrobex.track.util.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Talks to the backend: each call sends its HTTP request (JSON through Gson) on a background
 * thread and answers the callback on the main thread with the parsed body, or an APIError.
 * The server address is the string resource base_url; an endpoint is the ApiURL handed in, else
 * the config's url under the call's key, else that key as a path. The signed-in user's token
 * goes in the Authorization header, the device headers (locale first) with every request.
 */
public class TrackAPIManager {
    /**
     * The preferences file and key under which persistUser keeps the signed-in user as JSON.
     */
    public static final String PREFS_NAME = "TlpLocalPref";
    public static final String USER_PREF_NAME = "userpref_v1";
    private static final String GET = "GET";
    private static final String POST = "POST";

    private static TrackAPIManager instance;
    /**
     * At most four requests run at once and later ones wait in the queue; the threads are daemons,
     * so they do not keep the process alive on their own.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "api");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Used for both request bodies and answers from several pool threads; a Gson instance can be
     * shared between threads.
     */
    private final Gson gson = new Gson();
    /**
     * The last application context seen, used when a callback yields none.
     */
    private Context context;

    /**
     * Synchronized so that two threads asking at the same time cannot create two managers.
     */
    public static synchronized TrackAPIManager getInstance() {
        if (instance == null) {
            instance = new TrackAPIManager();
        }
        return instance;
    }

    // Session, config and the stored user

    /**
     * Restores the stored user (its token tells the server who is signed in), then asks for the
     * config. A config that no longer sees the user signed in drops the stored one.
     */
    public void init(final APICallBack cb) {
        Context ctx = context(cb);
        final TrackApplication application = (TrackApplication) ctx.getApplicationContext();
        // A user already in memory is kept; only an empty slot is filled from preferences, which
        // may also be empty.
        if (application.getCurrentUser() == null) {
            application.setUser(Utils.readUserFromPref(ctx));
        }
        // The config request carries the restored user's token, so the answer reflects that
        // session.
        send(cb, GET, null, "config", application.getCurrentUser(), null, ConfigResponse.class, 0, new Listener() {
            @Override
            public void done(GenericResponse response) {
                // A failed call (null answer) leaves the user alone. Because listeners run before
                // the callback, the caller already sees the cleared user when onResponse arrives.
                if (response != null && !((ConfigResponse) response).isLoggedIn() && application.getCurrentUser() != null) {
                    removeUserFromPref(application);
                    application.setUser(null);
                }
            }
        });
    }

    /**
     * On success the signed-in user is stored, so the next start stays signed in.
     */
    public void login(APICallBack cb, LoginRequest loginRequest, ApiURL url) {
        // Taken now, while the callback still yields a context, for the listener that runs later.
        final Context ctx = context(cb);
        send(cb, POST, url, "login", null, loginRequest, CustomerResponse.class, 0, new Listener() {
            @Override
            public void done(GenericResponse response) {
                if (response != null && response.isS()) {
                    // The stored user is built from the answer, not from the request.
                    persistUser(ctx, new User((CustomerResponse) response));
                }
            }
        });
    }

    public void forgetPassword(APICallBack cb, String emailOrMobile, ApiURL url, int req) {
        // The username is sent as the JSON body {"username": ...}, not in the query.
        Map<String, String> body = new HashMap<>();
        body.put("username", emailOrMobile);
        post(cb, url, "forget_password", null, body, GenericResponse.class, req);
    }

    public void logout(APICallBack cb, ApiURL url, User user, int req) {
        post(cb, url, "logout", user, null, GenericResponse.class, req);
    }

    public void heartbeat(APICallBack cb, ApiURL url, User user, int req) {
        get(cb, url, "heartbeat", user, HeartbeatResponse.class, req);
    }

    /**
     * A null user leaves out the customerId pair and sends no token.
     */
    public void info(APICallBack cb, User user, int req) {
        get(cb, null, "info", user, CustomerResponse.class, req, "customerId", user != null ? user.getCustomerId() : null);
    }

    public void persistUser(Context ctx, User user) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(USER_PREF_NAME, gson.toJson(user));
        // commit writes synchronously, so a read right after this call finds the new value.
        editor.commit();
    }

    public void removeUserFromPref(Context ctx) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.remove(USER_PREF_NAME);
        editor.commit();
    }

    // Settings

    public void updatePassword(APICallBack cb, UpdatePassword body, ApiURL url, User user, int req) {
        post(cb, url, "update_password", user, body, GenericResponse.class, req);
    }

    public void updateProfile(APICallBack cb, ProfileRequest body, ApiURL url, User user, int req) {
        post(cb, url, "update_profile", user, body, CustomerResponse.class, req);
    }

    public void updateSettings(APICallBack cb, Map<String, Object> body, ApiURL url, User user, int req) {
        // The body is the caller's map of setting names to values; the answer is parsed as a
        // CustomerResponse.
        post(cb, url, "update_settings", user, body, CustomerResponse.class, req);
    }

    // Places

    public void placeList(APICallBack cb, ApiURL url, User user, int pn, int total, boolean flag, String search, int req) {
        get(cb, url, "place/list", user, PlacesResponse.class, req, "pn", pn, "total", total, "search", search);
    }

    /**
     * The caller supplies the key, so one method serves any endpoint that returns rows.
     */
    public void rows(APICallBack cb, ApiURL url, String key, User user, int pn, int total, String search) {
        get(cb, url, key, user, RowsResponse.class, 0, "pn", pn, "total", total, "search", search);
    }

    /**
     * The service requests' list page; with a customer's id, that customer's requests only.
     */
    public void ticketList(APICallBack cb, ApiURL url, User user, int pn, int total, String search, String empCustomerId) {
        get(cb, url, "ticket/list", user, PlacesResponse.class, 0, "pn", pn, "total", total, "search", search, "empCustomerId", empCustomerId);
    }

    public void placeCreate(APICallBack cb, PlaceCreateRequest body, ApiURL url, User user, int req) {
        post(cb, url, "place/create", user, body, GenericResponse.class, req);
    }

    /**
     * The place id travels as an id pair in the query, next to the JSON body.
     */
    public void placeEdit(APICallBack cb, PlaceCreateRequest body, ApiURL url, User user, String placeId, int req) {
        post(cb, url, "place/update", user, body, GenericResponse.class, req, "id", placeId);
    }

    public void placeDelete(APICallBack cb, ApiURL url, User user, String placeId, int req) {
        post(cb, url, "place/delete", user, null, GenericResponse.class, req, "id", placeId);
    }

    /**
     * Reuses the list endpoint, narrowed by an id pair; the answer is a list page.
     */
    public void getPlace(APICallBack cb, User user, String placeId, int req) {
        get(cb, null, "place/list", user, PlacesResponse.class, req, "id", placeId);
    }

    /**
     * Doubles go through String.valueOf, so 12.5 and 77.25 become lat=12.5&lng=77.25.
     */
    public void placeReverse(APICallBack cb, ApiURL url, User user, double lat, double lng, int req) {
        get(cb, url, "reverse", user, Reverse.class, req, "lat", lat, "lng", lng);
    }

    public void getAddress(APICallBack cb, User user, String query, int req) {
        get(cb, null, "place/search", user, PlaceSearchResponse.class, req, "q", query);
    }

    // Tags

    public void tagSearchList(APICallBack cb, User user, String entity, int req) {
        get(cb, null, "tag/search", user, TagResponse.class, req, "entity", entity);
    }

    public void tagList(APICallBack cb, User user, int pn, int total, boolean flag, int req) {
        get(cb, null, "tag/list", user, TagResponse.class, req, "pn", pn, "total", total);
    }

    public void createTag(APICallBack cb, TagRequest body, User user, int req) {
        post(cb, null, "tag/create", user, body, GenericResponse.class, req);
    }

    public void updateTag(APICallBack cb, TagRequest body, User user, String tagId, int req) {
        post(cb, null, "tag/update", user, body, GenericResponse.class, req, "id", tagId);
    }

    // Routes

    public void routeList(APICallBack cb, User user, int pn, int total, int req, boolean flag) {
        get(cb, null, "route/list", user, RouteListingResponse.class, req, "pn", pn, "total", total);
    }

    public void getRoute(APICallBack cb, User user, String routeId, int req) {
        get(cb, null, "route/get", user, RouteDetailResponse.class, req, "id", routeId);
    }

    public void routeVehicleAttach(APICallBack cb, User user, String assetId, String routeId, int req) {
        // Both ids travel in the query; the POST has no body.
        post(cb, null, "route/attach", user, null, GenericResponse.class, req, "assetId", assetId, "routeId", routeId);
    }

    public void routeVehicleDetach(APICallBack cb, User user, String assetId, String routeId, int req) {
        post(cb, null, "route/detach", user, null, GenericResponse.class, req, "assetId", assetId, "routeId", routeId);
    }

    public void routeVehicleList(APICallBack cb, User user, int req) {
        get(cb, null, "route/vehicle/list", user, AssetListForRouteResponse.class, req);
    }

    // Asset settings

    public void updateDeviceSettings(APICallBack cb, DeviceAlert body, User user, String assetId, int req) {
        // The answer is parsed as an Asset rather than as a generic response.
        post(cb, null, "asset/settings", user, body, Asset.class, req, "id", assetId);
    }

    public void command(APICallBack cb, CommandRequest body, ApiURL url, User user, int req) {
        post(cb, url, "command", user, body, GenericResponse.class, req);
    }

    public void trackers(APICallBack cb, User user, int req, String assetId) {
        get(cb, null, "tracker/list", user, TrackerResponse.class, req, "assetId", assetId);
    }

    public void attach(APICallBack cb, User user, int req, String trackerId, String assetId) {
        post(cb, null, "tracker/attach", user, null, GenericResponse.class, req, "trackerId", trackerId, "assetId", assetId);
    }

    public void deattach(APICallBack cb, User user, int req, String trackerId, String assetId) {
        post(cb, null, "tracker/detach", user, null, GenericResponse.class, req, "trackerId", trackerId, "assetId", assetId);
    }

    /**
     * Turns the asset's live link on or off; expires is the end in milliseconds or null.
     */
    public void share(APICallBack cb, User user, int req, String assetId, Object expires, Boolean enable) {
        Map<String, Object> body = new HashMap<>();
        body.put("expires", expires);
        body.put("enable", enable);
        // The body always holds both keys; the asset id goes in the query.
        post(cb, null, "asset/share", user, body, GenericResponse.class, req, "id", assetId);
    }

    // Assets

    public void getVehicleSpec(APICallBack cb, User user, int req) {
        get(cb, null, "vehicle/specs", user, VehicleSpecMetaResponse.class, req);
    }

    public void createAsset(APICallBack cb, AssetCreateRequest body, User user, int req) {
        post(cb, null, "asset/create", user, body, GenericResponse.class, req);
    }

    /**
     * Sends only the changed fields; the asset is the one being edited.
     */
    public void updateAsset(APICallBack cb, Map<String, String> fields, AssetCreateRequest asset, User user, int req) {
        // The body is the map of changed fields; only the asset's id is taken from the request
        // object.
        post(cb, null, "asset/update", user, fields, GenericResponse.class, req, "id", asset.getId());
    }

    public void assetGroupList(APICallBack cb, ApiURL url, User user, int pn, int total, boolean flag, int req) {
        get(cb, url, "asset/group/list", user, AssetGroupListResponse.class, req, "pn", pn, "total", total);
    }

    public void deleteAsset(APICallBack cb, ApiURL url, User user, String assetId, int req) {
        post(cb, url, "asset/delete", user, null, GenericResponse.class, req, "id", assetId);
    }

    public void empManagers(APICallBack cb, User user, int req) {
        get(cb, null, "emp/managers", user, EmpManagerResponse.class, req);
    }

    /**
     * Null type, search, group and status are dropped from the query, so assets(cb, user, null, 0,
     * 0, 0, null, null, false, null) asks for ?pn=0&total=0.
     */
    public void assets(APICallBack cb, User user, String assetType, int req, int pn, int total, String search, String groupId, boolean flag, String status) {
        get(cb, null, "asset/list", user, DeviceListResponse.class, req, "type", assetType, "pn", pn, "total", total,
                "search", search, "groupId", groupId, "status", status);
    }

    // Documents

    public void getDocuments(APICallBack cb, ApiURL url, User user, int pn, int total, List<String> assetIds, String search, int req) {
        get(cb, url, "document/list", user, DocumentResponse.class, req, "pn", pn, "total", total,
                "assetIds", assetIds != null && !assetIds.isEmpty() ? join(assetIds) : null, "search", search);
    }

    public void documentDelete(APICallBack cb, ApiURL url, User user, String documentId, int req) {
        post(cb, url, "document/delete", user, null, GenericResponse.class, req, "id", documentId);
    }

    public void documentVehicleList(APICallBack cb, ApiURL url, User user, int req) {
        get(cb, url, "document/vehicle/list", user, VehicleListingResponse.class, req);
    }

    /**
     * Creates the document, or updates it when documentId is given (url is then the update one).
     */
    public void uploadDocument(APICallBack cb, DocumentUploadRequest body, ApiURL url, User user, int req, String documentId) {
        // Without a documentId the create key is used and the null id pair is dropped; with one,
        // both the key and the id pair change.
        post(cb, url, documentId == null ? "document/create" : "document/update", user, body, GenericResponse.class, req, "id", documentId);
    }

    // Messages

    public void messages(APICallBack cb, ApiURL url, User user, int pn, int total) {
        get(cb, url, "messages", user, MessageListResponse.class, 0, "pn", pn, "total", total);
    }

    // Employee customers

    public void empCustomerList(APICallBack cb, User user, int pn, int total, String search, List<String> statuses, int req) {
        get(cb, null, "emp/customer/list", user, EmpCustomerResponse.class, req, "pn", pn, "total", total, "search", search,
                "status", statuses != null && !statuses.isEmpty() ? join(statuses) : null);
    }

    public void getEmpCustomer(APICallBack cb, User user, String empCustomerId, int req) {
        get(cb, null, "emp/customer/get", user, GetEmpCustomerResponse.class, req, "id", empCustomerId);
    }

    public void empCustomerCreate(APICallBack cb, EmpCustomerRequest body, User user, int req) {
        post(cb, null, "emp/customer/create", user, body, GenericResponse.class, req);
    }

    public void empCustomerUpdate(APICallBack cb, EmpCustomerRequest body, User user, String empCustomerId, int req) {
        post(cb, null, "emp/customer/update", user, body, GenericResponse.class, req, "id", empCustomerId);
    }

    public void empCustDelete(APICallBack cb, User user, String empCustomerId, String status, int req) {
        // Posts the id and the new status in the query, with no body.
        post(cb, null, "emp/customer/status", user, null, GenericResponse.class, req, "id", empCustomerId, "status", status);
    }

    // Forms and tasks

    public void empCreateForm(APICallBack cb, EmpFormRequest body, User user, int req) {
        post(cb, null, "emp/form/create", user, body, GenericResponse.class, req);
    }

    public void empGetForm(APICallBack cb, User user, String formId, int req) {
        get(cb, null, "emp/form/get", user, EmpGetFormResponse.class, req, "id", formId);
    }

    public void formInit(APICallBack cb, User user, String formKind, int req) {
        get(cb, null, "emp/form/init", user, BroadcastFilterResponse.class, req, "type", formKind);
    }

    public void formUpdateStatus(APICallBack cb, User user, String formId, String status, int req) {
        post(cb, null, "emp/form/status", user, null, GenericResponse.class, req, "id", formId, "status", status);
    }

    public void formWorkflowAttach(APICallBack cb, User user, String formId, String workflowId, int req) {
        post(cb, null, "emp/form/workflow", user, null, GenericResponse.class, req, "id", formId, "workflowId", workflowId);
    }

    public void empCreateTask(APICallBack cb, CreateEmpTaskRequest body, User user, int req) {
        post(cb, null, "emp/task/create", user, body, GenericResponse.class, req);
    }

    public void empUpdateTask(APICallBack cb, CreateEmpTaskRequest body, User user, String taskId, int req) {
        post(cb, null, "emp/task/update", user, body, GenericResponse.class, req, "id", taskId);
    }

    public void empTaskDetail(APICallBack cb, User user, String taskId, String formId, int req) {
        get(cb, null, "emp/task/detail", user, EmpTaskDetailResponse.class, req, "id", taskId, "formId", formId);
    }

    public void empTaskGet(APICallBack cb, User user, String taskId, int req) {
        get(cb, null, "emp/task/list", user, TaskListResponse.class, req, "id", taskId);
    }

    public void ticketCustEmp(APICallBack cb, User user, String formId, int req) {
        // The same request without a search term, so no search pair is sent.
        ticketCustEmp(cb, user, formId, null, req);
    }

    public void ticketCustEmp(APICallBack cb, User user, String formId, String search, int req) {
        get(cb, null, "ticket/custemp", user, TicketCustEmpResponse.class, req, "formId", formId, "search", search);
    }

    // Service tickets

    public void ticketsCreate(APICallBack cb, TicketRequestSend body, User user, int req) {
        post(cb, null, "ticket/create", user, body, GenericResponse.class, req);
    }

    public void getTickets(APICallBack cb, User user, String ticketId, int req) {
        get(cb, null, "ticket/get", user, TicketGetResponse.class, req, "id", ticketId);
    }

    public void ticketStageUp(APICallBack cb, User user, String ticketId, String stageId, String remarks, int req) {
        post(cb, null, "ticket/stage", user, null, GenericResponse.class, req, "id", ticketId, "stageId", stageId, "remarks", remarks);
    }

    public void ticketUpdate(APICallBack cb, TicketRequestSend body, User user, String ticketId, int req) {
        post(cb, null, "ticket/update", user, body, GenericResponse.class, req, "id", ticketId);
    }

    public void ticketNotes(APICallBack cb, Notes body, User user, String ticketId, int req) {
        post(cb, null, "ticket/notes", user, body, GenericResponse.class, req, "id", ticketId);
    }

    public void ticketGetStage(APICallBack cb, User user, String ticketId, int req) {
        get(cb, null, "ticket/stages", user, StageGetResponse.class, req, "id", ticketId);
    }

    public void ticketPriorityUpdate(APICallBack cb, User user, String ticketId, String priority, String remarks, int req) {
        post(cb, null, "ticket/priority", user, null, GenericResponse.class, req, "id", ticketId, "priority", priority, "remarks", remarks);
    }

    public void ticketReassign(APICallBack cb, User user, String ticketId, String employeeId, String remarks, int req) {
        // The id, employee and remarks all go in the query; a null remark is left out.
        post(cb, null, "ticket/reassign", user, null, GenericResponse.class, req, "id", ticketId, "employeeId", employeeId, "remarks", remarks);
    }

    // Broadcasts

    public void broadcastTags(APICallBack cb, User user, int req) {
        get(cb, null, "broadcast/tags", user, BroadcastFilterResponse.class, req);
    }

    public void createBroadcast(APICallBack cb, BroadcastRequest body, User user, int req) {
        post(cb, null, "broadcast/create", user, body, GenericResponse.class, req);
    }

    public void getBroadcast(APICallBack cb, User user, String broadcastId, int req) {
        get(cb, null, "broadcast/get", user, BroadcastGetResponse.class, req, "id", broadcastId);
    }

    public void updateBroadcast(APICallBack cb, BroadcastRequest body, User user, String broadcastId, int req) {
        post(cb, null, "broadcast/update", user, body, GenericResponse.class, req, "id", broadcastId);
    }

    // Products

    public void productGet(APICallBack cb, User user, String productId, int req) {
        get(cb, null, "product/get", user, ProductGetResponse.class, req, "id", productId);
    }

    public void productCreate(APICallBack cb, ProductRequest body, User user, int req) {
        post(cb, null, "product/create", user, body, GenericResponse.class, req);
    }

    public void productUpdate(APICallBack cb, ProductRequest body, User user, String productId, int req) {
        post(cb, null, "product/update", user, body, GenericResponse.class, req, "id", productId);
    }

    public void productStatusUpdate(APICallBack cb, User user, String productId, String status, int req) {
        post(cb, null, "product/status", user, null, GenericResponse.class, req, "id", productId, "status", status);
    }

    // Leave types, holidays and non-working days

    public void leaveHolidayList(APICallBack cb, User user, String type, int pageNo) {
        get(cb, null, "emp/settings/leaveholiday/list", user, LeaveHolidayListResponse.class, 0, "type", type, "pn", pageNo);
    }

    public void nonWorkingLeaveList(APICallBack cb, User user, int pageNo) {
        get(cb, null, "emp/settings/nonworking/list", user, LeaveHolidayListResponse.class, 0, "pn", pageNo);
    }

    public void createLeaveHoliday(APICallBack cb, Map<String, String> body, User user, String path, int req) {
        // The caller supplies the whole endpoint path; the body is its map of fields.
        post(cb, null, path, user, body, GenericResponse.class, req);
    }

    /**
     * query is already "name=value" (the item id), or null.
     */
    public void updateLeaveHoliday(APICallBack cb, Map<String, String> body, User user, String path, String query, int req) {
        // For path "p" and query "id=5" the key becomes "p?id=5", and with no further pairs send
        // appends nothing. The whole string, query included, is also the key that is looked up
        // among the configured urls.
        post(cb, null, query != null ? path + "?" + query : path, user, body, GenericResponse.class, req);
    }

    public void deleteLeaveType(APICallBack cb, User user, String id, int req) {
        // This endpoint names its id pair leave_type_id rather than id.
        post(cb, null, "emp/settings/leavetype/delete", user, null, GenericResponse.class, req, "leave_type_id", id);
    }

    public void deleteHoliday(APICallBack cb, User user, String id, int req) {
        post(cb, null, "emp/settings/holiday/delete", user, null, GenericResponse.class, req, "holiday_id", id);
    }

    public void createNonWorkingHoliday(APICallBack cb, Map<String, String> body, User user, int req) {
        post(cb, null, "emp/settings/nonworking/create", user, body, GenericResponse.class, req);
    }

    public void updateNonWorkingHoliday(APICallBack cb, Map<String, String> body, User user, String id, int req) {
        post(cb, null, "emp/settings/nonworking/update", user, body, GenericResponse.class, req, "id", id);
    }

    public void deleteNonWorkingHoliday(APICallBack cb, User user, String id, int req) {
        post(cb, null, "emp/settings/nonworking/delete", user, null, GenericResponse.class, req, "id", id);
    }

    // Organisation settings

    public void getEmpSetting(APICallBack cb, User user, int req) {
        get(cb, null, "emp/settings/general", user, EmpGeneralSettingResponse.class, req);
    }

    public void postEmpSetting(APICallBack cb, EmpGeneralSettingRequest body, User user, int req) {
        post(cb, null, "emp/settings/general/update", user, body, GenericResponse.class, req);
    }

    // Expenses

    public void getExpense(APICallBack cb, String expenseId, User user, int req) {
        get(cb, null, "emp/expense/detail", user, EmpExpenseGetResponse.class, req, "id", expenseId);
    }

    public void updateExpense(APICallBack cb, ExpenseRequest body, String expenseId, User user, int req) {
        post(cb, null, "emp/expense/update", user, body, GenericResponse.class, req, "id", expenseId);
    }

    // Sign-up requests

    public void getSignUpRequest(APICallBack cb, User user, String signUpId, int req) {
        get(cb, null, "signup/get", user, SignUpGetResponse.class, req, "id", signUpId);
    }

    /**
     * Sets a sign-up request's status (the action's key), with the remark.
     */
    public void signUpStatus(APICallBack cb, User user, String signUpId, String status, String remarks, int req) {
        post(cb, null, "signup/status", user, null, GenericResponse.class, req, "id", signUpId, "status", status, "remarks", remarks);
    }

    // Domestic help

    public void createVendor(APICallBack cb, VendorRequest body, User user, int req) {
        post(cb, null, "domestic_help/create", user, body, GenericResponse.class, req);
    }

    public void updateVendor(APICallBack cb, VendorRequest body, User user, String vendorId, int req) {
        post(cb, null, "domestic_help/update", user, body, GenericResponse.class, req, "id", vendorId);
    }

    public void getVendorDetail(APICallBack cb, User user, String vendorId, int req) {
        get(cb, null, "domestic_help/get", user, VendorGetResponse.class, req, "id", vendorId);
    }

    public void getPassDetails(APICallBack cb, User user, String passCode, int req) {
        get(cb, null, "domestic_help/pass", user, GetPassDetailResponse.class, req, "code", passCode);
    }

    public void qrCodeScan(APICallBack cb, User user, String code, int req) {
        // A POST whose answer is parsed as pass details, with the scanned code in the query.
        post(cb, null, "domestic_help/scan", user, null, GetPassDetailResponse.class, req, "code", code);
    }

    // Visitor types

    public void createVisitorType(APICallBack cb, VisitorTypeRequest body, User user, int req) {
        post(cb, null, "visitor/type/create", user, body, GenericResponse.class, req);
    }

    public void visitorTypeGet(APICallBack cb, User user, String visitorTypeId, int req) {
        get(cb, null, "visitor/type/get", user, VisitorTypeGetResponse.class, req, "id", visitorTypeId);
    }

    public void visitorTypeUpdate(APICallBack cb, VisitorTypeRequest body, User user, String visitorTypeId, int req) {
        post(cb, null, "visitor/type/update", user, body, GenericResponse.class, req, "id", visitorTypeId);
    }

    // Transport

    /**
     * Runs on the main thread with the parsed answer before the callback gets it.
     */
    private interface Listener {
        /**
         * Lets a method act on the answer before the callback sees it, even when the calling
         * screen is gone; it receives null on any failure.
         */
        void done(GenericResponse response);
    }

    private void get(APICallBack cb, ApiURL url, String key, User user, Class<? extends GenericResponse> type, int req, Object... query) {
        // A GET never carries a body.
        send(cb, GET, url, key, user, null, type, req, null, query);
    }

    private void post(APICallBack cb, ApiURL url, String key, User user, Object body, Class<? extends GenericResponse> type, int req, Object... query) {
        // A null body sends the request without content and without a Content-Type header.
        send(cb, POST, url, key, user, body, type, req, null, query);
    }

    private Context context(APICallBack cb) {
        // When the callback yields a context, its application context is kept for later calls;
        // otherwise the remembered one is returned, which is null until some call has found one.
        Context ctx = Utils.getContext(cb);
        if (ctx != null) {
            context = ctx.getApplicationContext();
        }
        return context;
    }

    /**
     * The full address: an absolute url as it is, a path after the base_url setting.
     */
    private String address(Context ctx, ApiURL url, String key) {
        // An ApiURL handed in wins; its url may still be null, which falls through to the config.
        String path = url != null ? url.getUrl() : null;
        if (path == null && ctx.getApplicationContext() instanceof TrackApplication) {
            TrackApplication application = (TrackApplication) ctx.getApplicationContext();
            // The config may not be loaded yet, as during init; the key itself is then used.
            ApiURL configured = application.getConfig() != null ? application.getConfig().getUrls().get(key) : null;
            if (configured != null) {
                path = configured.getUrl();
            }
        }
        if (path == null) {
            path = key;
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        // Example: the key "asset/list" with no url configured becomes base_url + "/asset/list"; a
        // configured "/x" gets no second slash.
        return ctx.getString(R.string.base_url) + (path.startsWith("/") ? "" : "/") + path;
    }

    private void send(final APICallBack cb, String method, ApiURL url, String key, User user, Object body,
                      final Class<? extends GenericResponse> type, final int req, final Listener listener, Object... query) {
        final Context ctx = context(cb);
        final String path = address(ctx, url, key), parameters = queryString(query);
        // If the path already has a query, the leading ? of the new pairs becomes &: "a?id=5" with
        // "?pn=1" gives "a?id=5&pn=1". Only that leading ? is replaced, because URLEncoder turns
        // any ? inside a value into %3F.
        final String address = path.contains("?") ? path + parameters.replace('?', '&') : path + parameters;
        // A method set on the ApiURL overrides the GET or POST the endpoint chose.
        final String httpMethod = url != null && url.getMethod() != null ? url.getMethod() : method;
        // Built on the caller's thread, where the context is at hand.
        final Map<String, String> headers = AndroidUtils.buildDeviceHeader(ctx);
        if (user != null && user.getToken() != null) {
            // The token is sent as the raw header value, with no scheme in front.
            headers.put("Authorization", user.getToken());
        }
        // Serialised before the hand-off, so changes the caller makes to the body afterwards do
        // not reach the request.
        final String json = body != null ? gson.toJson(body) : null;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                GenericResponse response = null;
                APIError error = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(address).openConnection();
                    // 15 seconds to connect and 30 to wait for data; either expiry ends in a
                    // TIMEOUT error.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    connection.setRequestMethod(httpMethod);
                    connection.setRequestProperty("Accept", "application/json");
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        // Headers without a value are left out rather than sent empty.
                        if (header.getValue() != null) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    if (json != null) {
                        // Only requests with a body open an output stream, and the body goes out
                        // as UTF-8.
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                        OutputStream out = connection.getOutputStream();
                        try {
                            out.write(json.getBytes("UTF-8"));
                        } finally {
                            out.close();
                        }
                    }
                    // Asking for the code completes the exchange and waits for the answer's status
                    // line.
                    int code = connection.getResponseCode();
                    String status = connection.getResponseMessage();
                    // Codes from 400 up are read from the error stream, which can be null; read
                    // then yields an empty string.
                    String text = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
                    // Only 2xx answers are parsed as the requested type; anything else, 3xx
                    // included, becomes an APIError with that code.
                    if (code >= 200 && code < 300) {
                        response = gson.fromJson(text, type);
                    } else {
                        GenericResponse refusal = parse(text);
                        // The server's msg is preferred over the status text: a 404 whose body is
                        // {"msg":"No asset"} gives that message, and an HTML error page gives the
                        // status line's text.
                        error = new APIError(code, refusal != null && refusal.getMsg() != null ? refusal.getMsg() : status);
                    }
                } catch (SocketTimeoutException e) {
                    error = new APIError(APIError.TIMEOUT, e.getMessage());
                } catch (IOException e) {
                    error = new APIError(APIError.NETWORK, e.getMessage());
                } catch (JsonSyntaxException e) {
                    // A success body that is not valid JSON for the type becomes an error with
                    // code 200 and no message.
                    error = new APIError(HttpURLConnection.HTTP_OK, null);
                } finally {
                    if (connection != null) {
                        // Disconnect runs in every case, including after an exception.
                        connection.disconnect();
                    }
                }
                final GenericResponse result = response;
                final APIError failure = error;
                // The listener and the callback always run on the main thread, in that order.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener runs even when the screen has gone, so session changes such
                        // as dropping the stored user still happen.
                        if (listener != null) {
                            listener.done(result);
                        }
                        // An unavailable callback, such as a finishing activity, receives nothing.
                        if (cb.isAvailable()) {
                            cb.onResponse(result, failure, req);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads an error body for its msg; anything unparseable gives null, and the caller falls back
     * to the status text.
     */
    private GenericResponse parse(String text) {
        try {
            return gson.fromJson(text, GenericResponse.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * Builds ?k=v&k=v from alternating keys and values and skips pairs with a null value: ("pn",
     * 1, "search", null, "id", "a b") gives ?pn=1&id=a+b. When no pairs are left, the result is an
     * empty string.
     */
    private static String queryString(Object... pairs) {
        StringBuilder query = new StringBuilder();
        try {
            // A trailing key without a value is ignored.
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                if (pairs[i + 1] != null) {
                    query.append(query.length() == 0 ? "?" : "&").append(pairs[i]).append('=')
                            .append(URLEncoder.encode(String.valueOf(pairs[i + 1]), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch only marks an impossible case.
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    /**
     * Comma-joins the values in order: [a, b] gives "a,b", which the query then encodes as a%2Cb.
     * Callers pass null instead of an empty list so that the pair is left out.
     */
    private static String join(List<String> values) {
        StringBuilder joined = new StringBuilder();
        for (String value : values) {
            joined.append(joined.length() == 0 ? "" : ",").append(value);
        }
        return joined.toString();
    }

    private static String read(InputStream in) throws IOException {
        // A missing stream, which is possible for the error stream, reads as an empty body.
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies in 8 KB chunks until the stream ends, then closes the stream whatever happens.
        byte[] buffer = new byte[8192];
        int count;
        try {
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        // Decodes as UTF-8, whatever charset the server declares.
        return out.toString("UTF-8");
    }
}
