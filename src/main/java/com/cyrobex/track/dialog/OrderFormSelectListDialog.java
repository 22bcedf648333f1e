/*
 * Shows the names of the order-form options handed in as a single-choice list and reports the
 * tapped one. The selected flags on the OrderFormOp objects are shared with the caller. They
 * decide which row starts checked and are rewritten on each tap, so the caller sees the new
 * selection in its own list as well as through the callback.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnFormSelectData;
import com.cyrobex.track.api.listeners.OnSerReqCusEmp;
import com.cyrobex.track.model.OrderFormOp;
import com.cyrobex.track.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pick list over the customers (position 1) or employees (position 2) handed in. The tapped entry
 * becomes the only selected one and goes back through getCustomer or getEmployee.
 */
public class OrderFormSelectListDialog extends Dialog {
    private List<OrderFormOp> orderFormOps;
    private OnSerReqCusEmp onSerReqCusEmp;
    /**
     * A value of 1 chooses the customer title and getCustomer. Any other value, such as 2, chooses
     * the assign-to title and getEmployee.
     */
    private int position;

    public OrderFormSelectListDialog(Context context, List<OrderFormOp> orderFormOps, OnFormSelectData onFormSelectData,
                                     OnSerReqCusEmp onSerReqCusEmp, int position) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.orderFormOps = orderFormOps;
        this.onSerReqCusEmp = onSerReqCusEmp;
        this.position = position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pick_list);
        ((TextView) findViewById(R.id.tv_title)).setText(Utils.getLocaleValue(getContext(), getContext().getString(
                position == 1 ? R.string.select_emp_customer : R.string.select_assign_to)));
        List<String> names = new ArrayList<>();
        for (OrderFormOp orderFormOp : orderFormOps) {
            names.add(orderFormOp.getName());
        }
        ListView lv_items = (ListView) findViewById(R.id.lv_items);
        lv_items.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv_items.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, names));
        // Every flagged option is checked in turn. In single-choice mode a later check replaces an
        // earlier one, so with two options flagged the last one shows.
        for (int i = 0; i < orderFormOps.size(); i++) {
            if (orderFormOps.get(i).isSelected()) {
                lv_items.setItemChecked(i, true);
            }
        }
        lv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // Clearing all flags first leaves exactly one option selected. With options A, B,
                // C and A flagged, tapping C leaves only C flagged.
                for (OrderFormOp orderFormOp : orderFormOps) {
                    orderFormOp.setSelected(false);
                }
                OrderFormOp picked = orderFormOps.get(index);
                picked.setSelected(true);
                if (position == 1) {
                    onSerReqCusEmp.getCustomer(picked);
                } else {
                    onSerReqCusEmp.getEmployee(picked);
                }
                dismiss();
            }
        });
    }
}
