/*
 * Builds a multiple-choice list from the handed-in types, followed by each configured domestic
 * type whose key is not among them. Only the handed-in types start out checked. The constructor
 * fixes the order of types. onCreate shows their values in that order and checks rows by key. The
 * Done button collects checked rows by the same positions and passes them to getType before
 * dismissing. The checked key list is only the starting state; after display the ListView holds
 * the choice.
 */
package com.cyrobex.track.dialog.vendor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnDomesticType;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Multiple choice over the customer's domestic help types (from the config), with the types
 * handed in (the vendor's current ones) checked. Done hands the checked types back through
 * getType.
 */
public class VendorTypeDialog extends Dialog {
    private List<KeyValue> types;
    /**
     * Keys of the handed-in types, used both to skip duplicates from the config and to set the
     * initial checks.
     */
    private List<String> checked = new ArrayList<>();
    private OnDomesticType onDomesticType;

    public VendorTypeDialog(Context context, OnDomesticType onDomesticType, List<KeyValue> types) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.onDomesticType = onDomesticType;
        // A copy, because the caller clears its own list when the choice comes back.
        this.types = new ArrayList<>(types);
        // Reads the parameter, whose content equals the copy at this point.
        for (KeyValue type : types) {
            checked.add(type.getKey());
        }
        // Example: handed-in [A] and configured [A, B, C] give types [A, B, C], with only A
        // checked; a null config list leaves just the handed-in types.
        List<KeyValue> all = ((TrackApplication) context.getApplicationContext()).getConfig().getCustomer().getDomesticTypes();
        if (all != null) {
            for (KeyValue type : all) {
                if (!checked.contains(type.getKey())) {
                    this.types.add(type);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pick_list);
        ((TextView) findViewById(R.id.tv_title)).setText(Utils.getLocaleValue(getContext(),
                getContext().getString(R.string.select_type)));
        List<String> names = new ArrayList<>();
        for (KeyValue type : types) {
            names.add(type.getValue());
        }
        final ListView lv_items = (ListView) findViewById(R.id.lv_items);
        lv_items.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lv_items.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_multiple_choice, names));
        // Position i matches types index i because names was filled in the same order.
        for (int i = 0; i < types.size(); i++) {
            lv_items.setItemChecked(i, checked.contains(types.get(i).getKey()));
        }
        // Empty only when nothing was handed in and the config added nothing; the message is
        // shown, and Done then returns an empty list.
        if (types.isEmpty()) {
            TextView tv_message = (TextView) findViewById(R.id.tv_message);
            tv_message.setVisibility(View.VISIBLE);
            tv_message.setText(Utils.getLocaleValue(getContext(), getContext().getString(R.string.no_vendor_type_added)));
        }
        Button btn_done = (Button) findViewById(R.id.btn_done);
        btn_done.setVisibility(View.VISIBLE);
        btn_done.setText(Utils.getLocaleValue(getContext(), getContext().getString(R.string.ok)));
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing checked the listener receives an empty list, never null.
                List<KeyValue> selected = new ArrayList<>();
                for (int i = 0; i < types.size(); i++) {
                    if (lv_items.isItemChecked(i)) {
                        selected.add(types.get(i));
                    }
                }
                onDomesticType.getType(selected);
                dismiss();
            }
        });
    }
}
