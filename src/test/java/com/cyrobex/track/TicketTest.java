/*
 * Exercises service requests through TicketListFragment and TicketDialog: creating a request,
 * adding a note, moving it to a new stage, filling its form, changing priority and assignee, and
 * capturing media into form fields. Pickers whose lists come from the server are opened by tapping
 * until a new dialog appears. Screens started for a result, such as the camera, crop, signature
 * pad and audio recorder, are run by answer: it builds the started activity from the recorded
 * intent, lets the test act on it and feeds its result back to the host. Each test checks that its
 * changes were saved by reopening the request from the list with openTicket, which waits for the
 * summary to load and the loader to hide.
 */
package com.cyrobex.track;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrobex.track.dialog.TicketDialog;
import com.cyrobex.track.fragment.employee.TicketListFragment;
import com.cyrobex.track.model.Place;
import com.cyrobex.track.model.SpinnerFakeModel;
import com.androidaudiorecorder.AudioRecorderActivity;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.cyrobex.track.FormsTest.idle;
import static com.cyrobex.track.FormsTest.waitFor;
import static com.cyrobex.track.ExpenseProductSignUpTest.open;
import static com.cyrobex.track.TasksTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A service request is created, noted, moved to the next stage, its form filled in (media fields, several pictures too); priority and assignee change. */
@RunWith(RobolectricTestRunner.class)
public class TicketTest extends AppTestBase {

    /** Taps the view until a new dialog opens (its list arrives from the server first). */
    static void openPicker(final TicketDialog dialog, final int id) throws Exception {
        // before is captured first so that a new dialog can be recognised by identity; a tap made
        // before the list arrives leaves the same dialog on top.
        final Dialog before = ShadowDialog.getLatestDialog();
        waitFor(() -> {
            dialog.findViewById(id).performClick();
            idle();
            return ShadowDialog.getLatestDialog() != before;
        });
    }

    /** Picks the third status in the ticket's stage dialog and confirms it; returns that dialog. */
    static Dialog nextStage(TicketDialog ticket) throws Exception {
        ticket.findViewById(R.id.btn_action).performClick();
        final Dialog stage = ShadowDialog.getLatestDialog();
        // setSelection(2) needs at least three statuses, hence the wait for more than two.
        waitFor(() -> ((Spinner) stage.findViewById(R.id.spn_status)).getCount() > 2);
        ((Spinner) stage.findViewById(R.id.spn_status)).setSelection(2);
        idle();
        // btn_yes confirms the stage. The dialog is returned so callers can wait for it to close.
        stage.findViewById(R.id.btn_yes).performClick();
        return stage;
    }

    @Test
    public void ticketIsCreatedNotedMovedAndFilledIn() throws Exception {
        final BaseActivity base = signIn("admin@example.com", "secret1");
        TicketListFragment tickets = (TicketListFragment) openChannel(base, "employee_service_request");
        final ListView rows = tickets.getView().findViewById(R.id.lv_generic_list);
        // Two requests are listed before creation, so a successful create is expected to make the
        // count three.
        waitFor(() -> rows.getAdapter().getCount() == 2);

        base.findViewById(R.id.iv_create).performClick();
        idle();
        final TicketDialog dialog = (TicketDialog) ShadowDialog.getLatestDialog();
        // An empty create is rejected with a toast, and the dialog stays open.
        dialog.findViewById(R.id.btn_create).performClick();
        assertEquals(base.getString(R.string.pl_enter_details), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_title)).setText("Gas refill");
        dialog.findViewById(R.id.rl_service_type).performClick();
        pick("AC repair");
        // The service type list opens with a single tap. The customer list comes from the server,
        // so it is opened through openPicker.
        openPicker(dialog, R.id.rl_customer);
        pick("Green Mart");
        dialog.findViewById(R.id.btn_create).performClick();
        waitFor(() -> !dialog.isShowing());
        waitFor(() -> rows.getAdapter().getCount() == 3);

        // The new request is expected at row 0. open comes from ExpenseProductSignUpTest.
        final TicketDialog ticket = (TicketDialog) open(rows, 0);
        // The notes container is captured before the note is added, so its child count shows the
        // note arriving.
        final LinearLayout notes = ticket.findViewById(R.id.ll_comments);
        waitFor(() -> "Gas refill".equals(((TextView) ticket.findViewById(R.id.et_summary)).getText().toString()));
        assertEquals("Green Mart", ((TextView) ticket.findViewById(R.id.tv_customer)).getText().toString());
        ticket.findViewById(R.id.iv_notes).performClick();
        Dialog note = ShadowDialog.getLatestDialog();
        // An empty note is refused with a toast.
        note.findViewById(R.id.ll_submit).performClick();
        assertEquals(base.getString(R.string.plz_enter_note), ShadowToast.getTextOfLatestToast());
        ((EditText) note.findViewById(R.id.et_comment)).setText("Customer called twice");
        note.findViewById(R.id.ll_submit).performClick();
        waitFor(() -> notes.getChildCount() == 1);

        final Dialog stage = nextStage(ticket);
        // The status label sits inside rl_status, so it is looked up through that row; it shows
        // the third status chosen in nextStage.
        waitFor(() -> "In progress".equals(((TextView) ticket.findViewById(R.id.rl_status).findViewById(R.id.tv_status)).getText().toString()));

        // The form's children follow its field order: child 0 is a text field and child 1 a
        // spinner whose option at index 2 should read back as "Window".
        LinearLayout form = ticket.findViewById(R.id.ll_form_details);
        ((EditText) form.getChildAt(0).findViewById(R.id.et_right_text)).setText("Compressor noise");
        ((Spinner) form.getChildAt(1).findViewById(R.id.spn_data)).setSelection(2);
        idle();
        ticket.findViewById(R.id.btn_create).performClick();
        // Saving the form closes the ticket without adding a row, so the count stays at three.
        waitFor(() -> !ticket.isShowing() && rows.getAdapter().getCount() == 3);
        final TicketDialog filled = (TicketDialog) open(rows, 0);
        final LinearLayout values = filled.findViewById(R.id.ll_form_details);
        waitFor(() -> values.getChildCount() == 2);
        assertEquals("Compressor noise", ((EditText) values.getChildAt(0).findViewById(R.id.et_right_text)).getText().toString());
        assertEquals("Window", ((Spinner) values.getChildAt(1).findViewById(R.id.spn_data)).getSelectedItem().toString());
    }

    /** Opens the request of that title from the list, once it has loaded. */
    static TicketDialog openTicket(final ListView rows, final String title) throws Exception {
        waitFor(() -> indexOf(rows, title) >= 0);
        final TicketDialog ticket = (TicketDialog) open(rows, indexOf(rows, title));
        // The request counts as ready only once the summary matches and pb_loader is GONE, so
        // later reads see loaded values rather than blanks.
        waitFor(() -> title.equals(text(ticket, R.id.et_summary)) && ticket.findViewById(R.id.pb_loader).getVisibility() == View.GONE);
        return ticket;
    }

    /**
     * Same search as TasksTest.indexOf, but it compares Place.getTitle of each item; any item that
     * is not a Place makes the cast throw.
     */
    static int indexOf(ListView rows, String title) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (title.equals(((Place) rows.getAdapter().getItem(i)).getTitle())) return i;
        }
        return -1;
    }

    /**
     * Takes either a Dialog or a View, since both offer findViewById but share no type; any other
     * parent fails the View cast, and the found view must be a TextView.
     */
    static String text(Object parent, int id) {
        View v = parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    @Test
    public void priorityAndAssigneeChangeWithRemarksShownInTheHistory() throws Exception {
        final BaseActivity base = signIn("admin@example.com", "secret1");
        final ListView rows = ((TicketListFragment) openChannel(base, "employee_service_request")).getView().findViewById(R.id.lv_generic_list);
        final TicketDialog ticket = openTicket(rows, "AC not cooling");
        Spinner priority = ticket.findViewById(R.id.spn_priority);
        // Priority items are SpinnerFakeModel and are compared by getValue; the selected position
        // 3 later reads back as "High".
        assertEquals("Medium", ((SpinnerFakeModel) priority.getSelectedItem()).getValue());
        // Changing the priority opens a remark dialog, and idle lets it appear before it is
        // fetched.
        priority.setSelection(3);
        idle();
        final Dialog remark = ShadowDialog.getLatestDialog();
        ((EditText) remark.findViewById(R.id.et_comment)).setText("Customer escalated");
        remark.findViewById(R.id.ll_submit).performClick();
        waitFor(() -> !remark.isShowing() && ticket.findViewById(R.id.pb_loader).getVisibility() == View.GONE);
        final Dialog stage = nextStage(ticket);
        waitFor(() -> !stage.isShowing() && ticket.findViewById(R.id.pb_loader).getVisibility() == View.GONE);
        openPicker(ticket, R.id.rl_assign_to);
        pick("Ravi Kumar");
        // Picking the assignee opens one more dialog, whose submit applies the reassignment.
        final Dialog reassign = ShadowDialog.getLatestDialog();
        reassign.findViewById(R.id.ll_submit).performClick();
        waitFor(() -> !reassign.isShowing() && ticket.findViewById(R.id.pb_loader).getVisibility() == View.GONE);
        // The ticket is closed and reopened so that the checks read saved values, not the state
        // still on screen.
        ticket.dismiss();

        final TicketDialog again = openTicket(rows, "AC not cooling");
        assertEquals("Ravi Kumar", text(again, R.id.tv_assign_to));
        assertEquals("High", ((SpinnerFakeModel) ((Spinner) again.findViewById(R.id.spn_priority)).getSelectedItem()).getValue());
        again.findViewById(R.id.rl_timeline_box).performClick();
        LinearLayout history = ShadowDialog.getLatestDialog().findViewById(R.id.ll_stages);
        // Four history rows are expected: row 1 is the priority change with its remark, row 2 the
        // stage change and row 3 the reassignment.
        assertEquals(4, history.getChildCount());
        assertEquals("Priority changed to High", text(history.getChildAt(1), R.id.tv_message));
        assertEquals("Remark : Customer escalated", text(history.getChildAt(1), R.id.tv_remark));
        // the stage change with no comment carries no earlier remark
        assertEquals(View.GONE, history.getChildAt(2).findViewById(R.id.tv_remark).getVisibility());
        assertEquals("Reassigned to Ravi Kumar", text(history.getChildAt(3), R.id.tv_message));
        assertEquals(View.GONE, history.getChildAt(3).findViewById(R.id.tv_remark).getVisibility());
    }

    /** Runs the screen that the host started for a result, acted on, and hands its result back; returns that result. */
    static Intent answer(Activity host, Class<? extends Activity> type, java.util.function.Consumer<Activity> act) {
        // getNextStartedActivityForResult takes the oldest start not yet read, so each call
        // handles one started screen, in start order.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        // setup runs the lifecycle up to resume, so act can use the screen's views.
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        act.accept(screen);
        // receiveResult passes the screen's result code and intent back to the host's
        // onActivityResult for the original intent.
        shadowOf(host).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
        // The result intent is returned so callers can read extras such as the recorder's file
        // path.
        return shadowOf(screen).getResultIntent();
    }

    static ViewGroup content(Activity screen) {
        // The first child of the content frame is the root of the layout the screen set.
        return (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Takes a photo through the field's camera button (the camera app writes it) and crops it. */
    static void shoot(Activity host, View button) throws Exception {
        button.performClick();
        Intent shot = shadowOf(host).getNextStartedActivityForResult().intent;
        // The test acts as the camera app: it writes a 1200 by 600 PNG to the EXTRA_OUTPUT uri the
        // app supplied, then reports RESULT_OK with an empty intent, because the picture is
        // already at that uri.
        OutputStream photo = host.getContentResolver().openOutputStream((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        Bitmap.createBitmap(1200, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        photo.close();
        shadowOf(host).receiveResult(shot, Activity.RESULT_OK, new Intent());
        // The host next starts UCropActivity, which is run with no changes and its result handed
        // back.
        answer(host, UCropActivity.class, crop -> { });
    }

    @Test
    public void mediaFieldsAreCapturedUploadedAndShownAgain() throws Exception {
        final BaseActivity base = signIn("admin@example.com", "secret1");
        Application app = base.getApplication();
        // Every permission is granted up front, so no capture or location step stops at a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Location is switched on in high-accuracy mode so the location field can look up an
        // address.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Shoot";
        // Registers an activity for ACTION_IMAGE_CAPTURE so the app finds a camera to start.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // External storage is rooted at DCIM's parent, and DCIM/Camera is created so the capture
        // file has a folder to go in.
        ShadowEnvironment.setExternalStorageDirectory(dcim.getParentFile().toPath());
        new File(dcim, "Camera").mkdirs();
        final ListView rows = ((TicketListFragment) openChannel(base, "employee_service_request")).getView().findViewById(R.id.lv_generic_list);
        final TicketDialog ticket = openTicket(rows, "New split AC");
        LinearLayout form = ticket.findViewById(R.id.ll_form_details);
        // Submitting before any media is captured names the first required field in a toast.
        ticket.findViewById(R.id.btn_create).performClick();
        assertEquals("Please select Site photo", ShadowToast.getTextOfLatestToast());

        shoot(base, form.getChildAt(0).findViewById(R.id.rl_middle_container));

        form.getChildAt(1).findViewById(R.id.rl_middle_container).performClick();
        answer(base, CaptureSignatureActivity.class, pad -> {
            View sign = content(pad).getChildAt(0);
            // Down, move and up events along one line give the pad a stroke; times 0, 1 and 2 keep
            // the events in order.
            sign.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            sign.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 90, 60, 0));
            sign.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, 90, 60, 0));
            ((ViewGroup) content(pad).getChildAt(1)).getChildAt(1).performClick();
        });

        form.getChildAt(2).findViewById(R.id.iv_record).performClick();
        // The recorder is stopped through its fourth content child, and its result carries the
        // file path.
        Intent voice = answer(base, AudioRecorderActivity.class, recorder -> content(recorder).getChildAt(3).performClick());
        // Three bytes are written to that path so the file exists with content when the form
        // uploads it.
        FileOutputStream sound = new FileOutputStream(voice.getStringExtra("filePath"));
        sound.write(new byte[]{1, 2, 3});
        sound.close();

        form.getChildAt(3).findViewById(R.id.iv_location).performClick();
        idle();
        // The location button opens the map as a DialogFragment tagged "genMap".
        View map = ((DialogFragment) base.getSupportFragmentManager().findFragmentByTag("genMap")).getView();
        ((EditText) map.findViewById(R.id.et_search)).setText("koramangala");
        ((EditText) map.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The address search finishes asynchronously, so the wait checks the start of the returned
        // address.
        waitFor(() -> text(map, R.id.tv_address).startsWith("80 Feet Road"));
        map.findViewById(R.id.rl_done).performClick();
        assertEquals("80 Feet Road, Koramangala, Bengaluru 560034", text(form.getChildAt(3), R.id.tv_address));
        // Field 4 holds several pictures: the first is taken through rl_middle_container and the
        // second through iv_add_document.
        shoot(base, form.getChildAt(4).findViewById(R.id.rl_middle_container));
        shoot(base, form.getChildAt(4).findViewById(R.id.iv_add_document));

        ticket.findViewById(R.id.btn_create).performClick();
        // Uploads run in started services, so each poll runs them before checking whether the
        // ticket has closed.
        waitFor(() -> {
            runStartedServices();
            return !ticket.isShowing();
        });
        final TicketDialog again = openTicket(rows, "New split AC");
        LinearLayout values = again.findViewById(R.id.ll_form_details);
        ViewGroup pictures = values.getChildAt(4).findViewById(R.id.ll_parent_images);
        assertEquals(2, pictures.getChildCount());
        for (View picture : new View[]{values.getChildAt(0).findViewById(R.id.iv_picture_fake), values.getChildAt(1).findViewById(R.id.iv_picture_fake),
                pictures.getChildAt(0).findViewById(R.id.iv_uploaded_file), pictures.getChildAt(1).findViewById(R.id.iv_uploaded_file)}) {
            picture.performClick();
            // Each picture tap starts a viewer whose "data" extra must be a PNG URL under /s3/,
            // which shows the upload reached storage.
            String shown = shadowOf(base).getNextStartedActivity().getStringExtra("data");
            assertTrue(shown, shown.contains("/s3/") && shown.endsWith(".png"));
        }
        assertEquals("80 Feet Road, Koramangala, Bengaluru 560034", text(values.getChildAt(3), R.id.tv_address));
        values.getChildAt(2).findViewById(R.id.iv_record).performClick();
        // The recording plays from an /s3/ URL ending in .aac, so the three-byte file was uploaded
        // as well.
        String played = shadowOf(base).getNextStartedActivityForResult().intent.getStringExtra("url");
        assertTrue(played, played.contains("/s3/") && played.endsWith(".aac"));
    }
}
