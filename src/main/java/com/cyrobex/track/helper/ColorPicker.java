/*
 * Builds a five-column GridView of square-ish colour swatches from a fixed table, sized from 48 dp
 * so it looks the same on any screen density; no click listener is set here, so whoever holds the
 * returned view handles picking and reads the colour through getItem.
 */
package com.cyrobex.track.helper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

/**
 * A grid of colour swatches. Each item is the swatch's opaque ARGB colour as an Integer.
 */
public class ColorPicker {
    /**
     * Twenty opaque ARGB values, shown as four rows of five; a swatch's position is both its index
     * here and its item id.
     */
    private static final int[] COLORS = {
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5,
            0xFF2196F3, 0xFF03A9F4, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50,
            0xFF8BC34A, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800,
            0xFFFF5722, 0xFF795548, 0xFF9E9E9E, 0xFF607D8B, 0xFF212121};

    public static View getColorPicker(final Context context) {
        // 48 dp in pixels; at density 2.0 this is 96 px, and the quarter of it (24 px) is used for
        // the spacing and padding below.
        final int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        GridView gridView = new GridView(context);
        gridView.setNumColumns(5);
        gridView.setVerticalSpacing(size / 4);
        gridView.setHorizontalSpacing(size / 4);
        gridView.setPadding(size / 4, size / 4, size / 4, size / 4);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return COLORS.length;
            }

            @Override
            public Integer getItem(int position) {
                return COLORS[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled swatches are reused, and because the layout params and colour are set
                // on every call, a reused swatch never keeps its old colour.
                View swatch = convertView != null ? convertView : new View(context);
                swatch.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                swatch.setBackgroundColor(COLORS[position]);
                return swatch;
            }
        });
        return gridView;
    }
}
