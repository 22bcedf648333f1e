/*
 * Shared constants for the app: path-like keys, form field type names, status values, request
 * codes, display labels and date formatters, all public static finals with no behaviour of their
 * own.
 */
package com.cyrobex.track.helper;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Constants {

    public static final String SERVICE_REQUEST = "service/request";
    public static final String VISITOR_COMPANY = "visitor/company";
    public static final String VISITOR_PROFILE = "visitor/profile";
    public static final String VISITOR_TYPE = "visitor/type";
    public static final String DOMESTIC_HELP = "DOMESTIC_HELP";
    public static final String CUSTOMER = "CUSTOMER";
    /**
     * Lower-case field type names; they differ from the upper-case TEXT_C, NUMBER_C and LIST_C
     * below, so they are not interchangeable in a case-sensitive comparison.
     */
    public static final String IMAGE = "image";
    public static final String TIME = "time";
    public static final String DATE = "date";
    public static final String DATE_TIME = "date_time";
    public static final String SELFIE = "selfie";
    public static final String SIGNATURE = "signature";
    public static final String MOBILE = "mobile";
    public static final String TEXT = "text";
    public static final String TEXTAREA = "textarea";
    public static final String NUMBER = "number";
    public static final String LOCATION = "location";
    public static final String EMAIL = "email";
    public static final String LIST = "list";
    public static final String DATE_RANGE = "date_range";
    public static final String BOOLEAN_TYPE = "boolean_type";
    public static final String GEO = "geo";
    public static final String DAY = "day";
    public static final String MULTIPLE_SELECTION = "multiple_selection";
    public static final String RATING = "rating";
    public static final String SOUND = "sound";
    public static final String PICTURE = "picture";
    public static final String PICTURES = "pictures";
    /**
     * Activity request codes; each must stay distinct from any other code handled by the same
     * screen so its result can be told apart.
     */
    public static final int REQUEST_RECORD_AUDIO = 108;

    /**
     * Upper-case status values, kept separate from the mixed-case labels such as Open and Close
     * further down.
     */
    public static final String APPROVED = "APPROVED";
    public static final String REJECTED = "REJECTED";
    public static final String PENDING = "PENDING";

    public static final String DOMESTIC_HELP_PROFILE = "domestic_help/profile";
    public static final String DOMESTIC_HELP_DOCUMENT = "domestic_help/document";
    /**
     * Passed by TagSupport to ObjectTypeAdapter when it fills a tag spinner.
     */
    public static final String TAG_CLASS = "TAG_CLASS";
    public static final String ALL = "All";
    public static final String YES = "Yes";
    public static final String NO = "No";
    public static final String OPEN = "Open";
    public static final String CLOSE = "Close";
    public static final String BOTH = "Both";
    /**
     * TagSupport compares tag types against these three with case-sensitive equals, so a tag typed
     * "text" matches none of them and gets no input view.
     */
    public static final String TEXT_C = "TEXT";
    public static final String NUMBER_C = "NUMBER";
    public static final String LIST_C = "LIST";
    /**
     * Request code for a camera result, distinct from REQUEST_RECORD_AUDIO above.
     */
    public static final int CAMERA_CODE = 101;
    public static final String FORM = "FORM";
    public static final String EXPENSE = "EXPENSE";
    public static final String TYPE = "TYPE";
    public static final String TASK = "TASK";
    public static final String ORDER = "ORDER";
    public static final String PLACE = "PLACE";
    public static final String SERVICE = "SERVICE";
    public static final String BROADCAST = "broadcast";
    /**
     * hh is the 12-hour field (01–12) and aaa adds the AM/PM marker, so 14:07 prints as 02:07 PM.
     * Locale.ENGLISH keeps the marker and digits the same whatever the device locale is.
     */
    public static final SimpleDateFormat date_time = new SimpleDateFormat("dd/MM/yyyy" + " " + "hh:mm" + " " + "aaa", Locale.ENGLISH);
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm" + " " + "aaa", Locale.ENGLISH);
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
    public static final String STARTED = "STARTED";
    public static final String COMPLETED = "COMPLETED";
    public static final String PUBLISHED = "PUBLISHED";
    public static final String PDF = "PDF";
    public static final String START = "START";
    public static final String INPROGRESS = "INPROGRESS";
    public static final String END = "END";
    public static final String COMMENT = "COMMENT";
}
