/*
 * Plain dialog that shows only the localized report-filter title. Everything is set up in the
 * constructor.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnReportFilterData;
import com.cyrobex.track.model.ReportSelectFilter;
import com.cyrobex.track.util.Utils;

import java.util.List;

/**
 * Report filter. The first commit holds none of its content, so it shows its title.
 */
public class ReportSelectFilterDialog extends Dialog {

    public ReportSelectFilterDialog(Context context, List<ReportSelectFilter> selectFilters, OnReportFilterData filterData, String reportId) {
        super(context);
        // The no-title request must come before setContentView, because window features cannot be
        // requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.screen_title);
        ((TextView) findViewById(R.id.tv_screen_title)).setText(Utils.getLocaleValue(context,
                context.getString(R.string.dlg_report_filter)));
    }
}
