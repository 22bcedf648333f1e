/*
 * Fills a ListView row for each Feed by recycling rows through a cached holder. A row shows either
 * a rounded thumbnail loaded by Picasso, or a coloured circle holding short upper-cased initials,
 * depending on whether the feed has a thumb. After that, the detail text, a friendly date and a
 * formatted timestamp are written. Every optional field is cleared before it is set, so a recycled
 * row shows nothing stale.
 */
package com.cyrobex.track.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.Feed;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class FeedAdapter extends BaseAdapter implements ListAdapter {
    private List<Feed> feeds;
    private Context context;
    TrackApplication application;

    public FeedAdapter(List<Feed> feeds, Context context) {
        this.feeds = feeds;
        this.application = (TrackApplication) (context.getApplicationContext());
        this.context = context;
    }

    @Override
    public int getCount() {
        return feeds.size();
    }

    @Override
    public Feed getItem(int position) {
        return feeds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Feed aFeed = getItem(position);
        MyViewHolder mViewHolder;
        // A new row is inflated only when the list has none to recycle. Its views are looked up
        // once and stored as the tag, so later calls just read the tag back.
        if (convertView == null) {
            LayoutInflater infalInflater = LayoutInflater.from(parent.getContext());

            convertView = infalInflater.inflate(R.layout.feeds_items, parent, false);

            mViewHolder = new MyViewHolder(convertView);
            convertView.setTag(mViewHolder);

        } else {
            mViewHolder = (MyViewHolder) convertView.getTag();
        }

        // A non-null thumb selects the image branch and hides the initials circle; otherwise the
        // reverse.
        if (aFeed.getThumb() != null) {
            mViewHolder.feedIconView.setVisibility(View.VISIBLE);
            mViewHolder.employeeIconLayout.setVisibility(View.GONE);

            // While loading, the placeholder drawable is shown. The image is fitted,
            // centre-cropped and passed through RoundedTransformation before it lands in the view.
            Picasso.with(context).load(aFeed.getThumb()).fit().centerCrop().placeholder(R.drawable.user).transform(new RoundedTransformation(300, 1)).into(mViewHolder.feedIconView);
        } else {
            mViewHolder.feedIconView.setVisibility(View.GONE);
            mViewHolder.employeeIconLayout.setVisibility(View.VISIBLE);
            // Title, colour and both dates are set only when present. They are cleared first, so a
            // recycled row does not keep what it showed before.
            mViewHolder.employeeTitleView.setText("");
            mViewHolder.circleIconView.clearColorFilter();
            if (aFeed.getTitle() != null) {

                // The result of Utils.firstTWoCharString is upper-cased only when it is not null;
                // otherwise the cleared empty text stays.
                String title = Utils.firstTWoCharString(aFeed.getTitle());
                if (title != null) {
                    mViewHolder.employeeTitleView.setText(title.toUpperCase());
                }
            }
            if (aFeed.getColor() != null) {
                // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
                // When Utils.isColorDark reports a dark fill the text is white, otherwise black.
                if (Utils.isColorDark(Color.parseColor(aFeed.getColor()))) {
                    mViewHolder.employeeTitleView.setTextColor(context.getResources().getColor(R.color.white));
                } else {
                    mViewHolder.employeeTitleView.setTextColor(context.getResources().getColor(R.color.black));
                }
                // The same parsed colour tints the circle image, replacing the filter cleared
                // above.
                mViewHolder.circleIconView.setColorFilter(Color.parseColor(aFeed.getColor()));
            }
        }
        // Set without a null check, unlike the other text fields.
        mViewHolder.titleView.setText(aFeed.getDetail());
        mViewHolder.friendlyDateView.setText("");
        mViewHolder.actualDateView.setText("");
        if (aFeed.getFriendlyDate() != null) {
            mViewHolder.friendlyDateView.setText(aFeed.getFriendlyDate());
        }
        if (aFeed.getDateTime() != null) {
            // A null result from Utils.getConvertDateFormat leaves the timestamp blank.
            Calendar calendar = Utils.getConvertDateFormat(aFeed.getDateTime());
            // The pattern gives a four-digit year, month, day, then a 24-hour hour and minutes.
            // The English locale keeps the digits and format independent of the device language.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
            if (calendar != null) {
                mViewHolder.actualDateView.setText(df.format(calendar.getTime()));
            }
        }

        return convertView;
    }

    /**
     * Holds the seven row views found once per inflated layout, so scrolling does not repeat
     * findViewById.
     */
    private class MyViewHolder {

        FontTextView actualDateView;
        FontTextView friendlyDateView;
        ImageView feedIconView;
        FontTextView titleView;
        RelativeLayout employeeIconLayout;
        ImageView circleIconView;
        FontTextView employeeTitleView;

        MyViewHolder(View view) {
            actualDateView = (FontTextView) view.findViewById(R.id.tv_actual_date);
            friendlyDateView = (FontTextView) view.findViewById(R.id.fr_date);
            feedIconView = (ImageView) view.findViewById(R.id.iv_feed_icon);
            titleView = (FontTextView) view.findViewById(R.id.tv_title);
            employeeIconLayout = (RelativeLayout) view.findViewById(R.id.rl_employee_icon);
            circleIconView = (ImageView) view.findViewById(R.id.iv_circle);
            employeeTitleView = (FontTextView) view.findViewById(R.id.tv_employee_title);
        }

    }
}
