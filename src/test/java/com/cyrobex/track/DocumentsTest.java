/*
 * Robolectric tests of the documents channel and the documents tab of an asset, against a stub
 * backend restarted before each test. The tests cover listing, delayed search, the no-result
 * state, filtering by vehicle, deletion, and editing that keeps the stored picture. The last test
 * walks the add-document dialog rule by rule, with each refused save naming the next missing
 * field, and then saves with a picked and cropped picture. The static helpers type, titles and
 * pickPicture are shared. pickPicture plays the host's part in the gallery and crop steps.
 */
package com.cyrobex.track;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrobex.track.dialog.AddDocumentDialog;
import com.cyrobex.track.fragment.DocumentFragment;
import com.cyrobex.track.fragment.asset.AssetDocumentFragment;
import com.cyrobex.track.model.Document;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static com.cyrobex.track.AssetDetailTest.answer;
import static com.cyrobex.track.AssetDetailTest.assetIntent;
import static com.cyrobex.track.AssetDetailTest.field;
import static com.cyrobex.track.AssetDetailTest.openAsset;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The documents of one asset and the documents channel. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest extends AppTestBase {

    /** Each test starts from the seed's documents. */
    @org.junit.Before
    public void freshRecords() throws Exception {
        server.stop();
        // Restarting at the same default port keeps the address the app already uses valid.
        server = stub.server.BackendServer.start(stub.server.BackendServer.DEFAULT_PORT);
    }

    static void type(EditText search, String text) {
        search.setText(text);
        // Advances the main looper 3.1 seconds so a search scheduled after typing, with a delay up
        // to that long, has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
    }

    static String titles(ListView list) {
        StringBuilder out = new StringBuilder();
        // Joins the titles in adapter order, each followed by ';'. For example, two documents give
        // "A;B;" and an empty list gives "".
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.append(((Document) list.getAdapter().getItem(i)).getTitle()).append(';');
        return out.toString();
    }

    @Test
    public void walletListsSearchesFiltersByVehicleAndDeletes() throws Exception {
        BaseActivity base = signIn("admin@example.com", "secret1");
        final DocumentFragment wallet = (DocumentFragment) openChannel(base, "documents");
        final View root = wallet.getView();
        final ListView list = root.findViewById(R.id.lv_document_wallet);
        // The seed holds three documents in the wallet.
        assertTrue(waitUntil(() -> list.getAdapter().getCount() == 3));
        assertEquals("All assets", ((TextView) root.findViewById(R.id.tv_device_selected_name)).getText().toString());

        EditText search = root.findViewById(R.id.et_ast_gr_search);
        type(search, "pollution");
        assertTrue(waitUntil(() -> titles(list).equals("Pollution certificate;")));
        type(search, "no such paper");
        // An unmatched search shows the no-data panel with the no_result_founds message.
        assertTrue(waitUntil(() -> root.findViewById(R.id.rl_no_data).getVisibility() == View.VISIBLE));
        assertEquals(base.getString(R.string.no_result_founds), ((TextView) root.findViewById(R.id.tv_sub_err_msg)).getText().toString());
        type(search, "");
        assertTrue(waitUntil(() -> list.getAdapter().getCount() == 3));

        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_reff_selector).getVisibility());
        root.findViewById(R.id.tv_select_device).performClick();
        RecyclerView vehicles = root.findViewById(R.id.rv_layout);
        // One holder of view type 0 is reused, bound to each position in turn to read its checkbox
        // label. The holder bound to "Maruti Eeco" is clicked while that position is bound.
        RecyclerView.ViewHolder row = vehicles.getAdapter().createViewHolder(vehicles, 0);
        for (int i = 0; i < vehicles.getAdapter().getItemCount(); i++) {
            vehicles.getAdapter().bindViewHolder(row, i);
            if (((CheckBox) row.itemView).getText().toString().equals("Maruti Eeco")) row.itemView.performClick();
        }
        // Confirming the selection reloads the list with only that vehicle's documents, and the
        // header names it.
        root.findViewById(R.id.tv_selected).performClick();
        assertTrue(waitUntil(() -> titles(list).equals("Pollution certificate;")));
        assertEquals("Maruti Eeco " + base.getString(R.string.is_selected), ((TextView) root.findViewById(R.id.tv_device_selected_name)).getText().toString());

        // Deletes the one document left after filtering, so the list becomes empty.
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_delete_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitUntil(() -> root.findViewById(R.id.rl_no_data).getVisibility() == View.VISIBLE));

        root.findViewById(R.id.rl_add_doc).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AddDocumentDialog);
    }

    @Test
    public void assetDocumentsListSearchEditAndDelete() throws Exception {
        signIn("admin@example.com", "secret1");
        AssetDetailActivity detail = openAsset(assetIntent("a1"));
        AssetDocumentFragment tab = field(detail, "assetDocumentFragment");
        final View root = tab.getView();
        final ListView list = root.findViewById(R.id.lv_document_wallet);
        // Asset a1 owns two documents, in this order.
        assertTrue(waitUntil(() -> titles(list).equals("Insurance policy 2025;Registration certificate;")));

        type((EditText) root.findViewById(R.id.et_ast_gr_search), "registration");
        assertTrue(waitUntil(() -> titles(list).equals("Registration certificate;")));

        // Clicking a row opens the edit dialog filled with that document.
        list.getAdapter().getView(0, null, list).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText title = edit.findViewById(R.id.et_title);
        assertEquals("Registration certificate", title.getText().toString());
        title.setText("Registration certificate (renewed)");
        edit.findViewById(R.id.iv_done).performClick();
        assertTrue(waitUntil(() -> titles(list).equals("Registration certificate (renewed);")));
        // Edited twice, the document keeps its stored picture.
        list.getAdapter().getView(0, null, list).performClick();
        edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_title)).setText("Registration certificate 2");
        edit.findViewById(R.id.iv_done).performClick();
        assertTrue(waitUntil(() -> titles(list).equals("Registration certificate 2;")));
        // The first thumb and the document image are the same stored URL, so the edits did not
        // replace the picture.
        String picture = ((Document) list.getAdapter().getItem(0)).getThumb().get(0).getImageUrl();
        assertTrue(picture.endsWith("/public/doc.png"));
        assertEquals(picture, ((Document) list.getAdapter().getItem(0)).getDocImage());

        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_delete_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitUntil(() -> root.findViewById(R.id.rl_no_data).getVisibility() == View.VISIBLE));
        // Clearing the search brings back the document that was not deleted.
        type((EditText) root.findViewById(R.id.et_ast_gr_search), "");
        assertTrue(waitUntil(() -> titles(list).equals("Insurance policy 2025;")));
    }
    /** Plays the host's part of a gallery pick: the picked picture, then the crop screen's answer. */
    static void pickPicture(android.app.Activity host, int width, int height) throws Exception {
        // The first activity the host started is taken as the gallery pick. A real PNG of the
        // given size is written to the cache and returned as its result.
        android.content.Intent pick = nextStartedActivity();
        java.io.File file = new java.io.File(host.getCacheDir(), "picked.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(host).receiveResult(pick, android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(file)));
        // The pick's result makes the host start the crop screen, which is built from that intent
        // and set up. Whatever result it sets is passed back to the host.
        android.content.Intent crop = nextStartedActivity();
        android.app.Activity cropScreen = org.robolectric.Robolectric.buildActivity(com.yalantis.ucrop.UCropActivity.class, crop).setup().get();
        shadowOf(host).receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
    }

    @Test
    public void addDocumentChecksEachRuleThenSaves() throws Exception {
        final BaseActivity base = signIn("admin@example.com", "secret1");
        DocumentFragment wallet = (DocumentFragment) openChannel(base, "documents");
        final ListView list = wallet.getView().findViewById(R.id.lv_document_wallet);
        assertTrue(waitUntil(() -> list.getAdapter().getCount() == 3));
        wallet.getView().findViewById(R.id.rl_add_doc).performClick();
        final Dialog add = ShadowDialog.getLatestDialog();
        View done = add.findViewById(R.id.iv_done);
        // The names of the expected refusal strings, in order. Each round fills what the previous
        // refusal asked for and expects the next one. The first round fills nothing and expects
        // document_title_empty.
        String[] refusals = {"document_title_empty", "select_document_type", "least_one_vehicle", "document_expiry_date", "least_one_photo"};
        for (String refusal : refusals) {
            switch (refusal) {
                case "select_document_type":
                    ((EditText) add.findViewById(R.id.et_title)).setText("Fleet insurance");
                    break;
                case "least_one_vehicle":
                    ((android.widget.Spinner) add.findViewById(R.id.spn_doc_type)).setSelection(3);
                    shadowOf(Looper.getMainLooper()).idle();
                    assertEquals(View.VISIBLE, add.findViewById(R.id.ll_reff_expiry_date).getVisibility());
                    break;
                case "document_expiry_date":
                    add.findViewById(R.id.et_vehicle_listing).performClick();
                    // Waits until the vehicle picker has replaced the add dialog as the latest
                    // dialog.
                    assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != add));
                    ListView vehicles = ShadowDialog.getLatestDialog().findViewById(R.id.lv_items);
                    for (int i = 0; i < vehicles.getAdapter().getCount(); i++) {
                        if (vehicles.getAdapter().getItem(i).equals("Maruti Eeco")) shadowOf(vehicles).performItemClick(i);
                    }
                    break;
                case "least_one_photo":
                    // Opens the date picker, and the positive answer accepts its preset date.
                    add.findViewById(R.id.rl_exp_date).performClick();
                    answer(DialogInterface.BUTTON_POSITIVE);
                    break;
                default:
                    break;
            }
            done.performClick();
            // Looks up the string resource by the refusal's name, and uses that name as the
            // failure message.
            assertEquals(refusal, base.getString(base.getResources().getIdentifier(refusal, "string", base.getPackageName())),
                    org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        add.findViewById(R.id.rl_add_doc).performClick();
        // Item 1 of the picture chooser leads to the gallery pick that pickPicture answers.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        pickPicture(base, 60, 30);
        // The private uploadedImages list holds one entry once the cropped picture has been
        // uploaded.
        assertTrue(waitUntil(() -> ((java.util.List<?>) field(add, "uploadedImages")).size() == 1));
        done.performClick();
        // The new document is listed first.
        assertTrue(waitUntil(() -> titles(list).startsWith("Fleet insurance;")));
        Document saved = (Document) list.getAdapter().getItem(0);
        assertEquals("Maruti Eeco", saved.getAsset().getName());
        assertEquals(1, saved.getThumb().size());
        android.graphics.Bitmap stored = android.graphics.BitmapFactory.decodeStream(new java.net.URL(saved.getDocImage()).openStream());
        // A 60 by 30 pick is stored 800 pixels wide, so the picture is resized before it is
        // stored.
        assertEquals(800, stored.getWidth());
    }
}
