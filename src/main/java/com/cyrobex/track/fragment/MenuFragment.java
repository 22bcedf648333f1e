/*
 * Flattens the customer's channels into rows, with the expanded parent's sub-channels placed right
 * after it and subRows marking which rows to indent. Taps and both selectItem methods end in open,
 * which either toggles a parent and keeps the drawer open, or runs the channel's action, rebuilds
 * the rows and closes the drawer. buildViews must run before refreshFragment or open, since
 * buildRows notifies menuAdapter, which only buildViews creates.
 */
package com.cyrobex.track.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.cyrobex.track.model.User;
import com.cyrobex.track.response.AppChannel;
import com.cyrobex.track.response.ChannelType;
import com.cyrobex.track.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer: the signed-in user (with "switch account" when the customer has several accounts)
 * and the customer's channels. A parent channel opens and closes its sub-channels; logout,
 * call and external-link channels run their action; any other channel is handed to
 * BaseActivity.onMenuItemSelected.
 */
public class MenuFragment extends GenericFragment {
    /**
     * Null until setUp runs; closeDrawer does nothing until then.
     */
    private DrawerLayout drawerLayout;
    /**
     * buildRows always fills rows and subRows together, so they match index for index: for
     * channels A (an expanded parent with subs a1 and a2) and B, rows is [A, a1, a2, B] and
     * subRows is [false, true, true, false].
     */
    private final List<AppChannel> rows = new ArrayList<AppChannel>();
    private final List<Boolean> subRows = new ArrayList<Boolean>();
    /**
     * The parent whose sub-channels are listed.
     */
    private AppChannel expanded;
    /**
     * Created in buildViews; the home click and buildRows use it with no null check.
     */
    private BaseAdapter menuAdapter;
    private TextView tv_menu_name, tv_menu_email, tv_menu_switch;

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        g = inflater.inflate(R.layout.fragment_menu, container, false);
    }

    @Override
    public void buildViews() {
        Utils.setBackground(d.getConfig().getUi().getColors().getHeader().getBg(), findViewById(R.id.ll_menu_user));
        tv_menu_name = findViewById(R.id.tv_menu_name);
        tv_menu_email = findViewById(R.id.tv_menu_email);
        tv_menu_switch = findViewById(R.id.tv_menu_switch);
        Utils.setTextColor(d.getConfig().getUi().getColors().getHeader().getTitle(), tv_menu_name);
        Utils.setTextColor(d.getConfig().getUi().getColors().getHeader().getTitle(), tv_menu_email);
        Utils.setTextColor(d.getConfig().getUi().getColors().getHeader().getTitle(), tv_menu_switch);
        tv_menu_switch.setText(Utils.getLocaleValue(getActivity(), getResources().getString(R.string.switchAccount)));
        tv_menu_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
                e.showMutliUserDialog();
            }
        });
        menuAdapter = new MenuAdapter();
        ListView lv_menu = findViewById(R.id.lv_menu);
        lv_menu.setAdapter(menuAdapter);
        lv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes rows, expanded sub-channels included, so tapping a1 in [A,
                // a1, a2, B] opens a1 itself.
                open(rows.get(position));
            }
        });
    }

    /**
     * Rebuilds the channel list (after a customer switch) and the user block.
     */
    @Override
    public void refreshFragment() {
        // handleUserProfile does nothing until buildViews has run or while there is no user, so
        // the user block fills on a later refresh.
        buildRows();
        handleUserProfile();
    }

    /**
     * The home logo opens and closes the drawer.
     */
    public void setUp(int fragmentId, final DrawerLayout drawerLayout, View homeView) {
        this.drawerLayout = drawerLayout;
        homeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    closeDrawer();
                } else {
                    // The current channel may have changed without the menu.
                    menuAdapter.notifyDataSetChanged();
                    drawerLayout.openDrawer(Gravity.START);
                }
            }
        });
    }

    public void handleUserProfile() {
        User user = d.getCurrentUser();
        if (user == null || tv_menu_name == null) {
            return;
        }
        // Missing parts become empty: "Ann" with no last name gives "Ann ", trimmed to "Ann"; with
        // neither part the name is blank.
        String name = (user.getFirstName() != null ? user.getFirstName() : "") + " " + (user.getLastName() != null ? user.getLastName() : "");
        tv_menu_name.setText(name.trim());
        tv_menu_email.setText(user.getEmail());
        // A null account list or a single account hides the switch; two or more show it.
        tv_menu_switch.setVisibility(d.getConfig().getCustomer().getAccounts() != null
                && d.getConfig().getCustomer().getAccounts().size() > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the channel as a tap would; with hasSubChannels a parent opens its first sub-channel.
     */
    public void selectItem(AppChannel channel, int position, boolean hasSubChannels) {
        // With hasSubChannels and subs [s0, s1], s0 opens and the channel at position is expanded;
        // with no subs, or hasSubChannels false, a parent only toggles.
        if (hasSubChannels && channel.getSubChannels() != null && !channel.getSubChannels().isEmpty()) {
            selectItem(channel.getSubChannels().get(0), position, 0, true);
        } else {
            open(channel);
        }
    }

    /**
     * Opens a sub-channel with its parent, at position in the customer's channels, expanded.
     */
    public void selectItem(AppChannel subChannel, int position, int subPosition, boolean hasSubChannels) {
        // position counts in the config's channel list, not in rows, whose indexes shift while a
        // parent is expanded; setting expanded before open makes buildRows list the parent's subs.
        expanded = d.getConfig().getCustomer().getChannels().get(position);
        open(subChannel);
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    private void open(AppChannel channel) {
        // buildRows leaves such channels out, and a tap on one does nothing.
        if (channel.getChannelType() == null) {
            return;
        }
        switch (channel.getChannelType()) {
            case parent:
                // The drawer stays open on its sub-channels.
                expanded = same(expanded, channel) ? null : channel;
                buildRows();
                return;
            case logout:
                e.logoutAction();
                break;
            case call_phone:
                e.setUpCalling(channel);
                break;
            case html_external:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(channel.getAction())));
                break;
            default:
                e.onMenuItemSelected(channel);
                break;
        }
        // Rebuilding notifies the adapter, so the row in the header colour follows the channel
        // current after the action.
        buildRows();
        closeDrawer();
    }

    private void buildRows() {
        rows.clear();
        subRows.clear();
        // Read afresh on each rebuild, so a customer switch shows on the next one; this list must
        // not be null.
        for (AppChannel channel : d.getConfig().getCustomer().getChannels()) {
            if (channel.getChannelType() == null) {
                continue;
            }
            rows.add(channel);
            subRows.add(false);
            if (channel.getChannelType() == ChannelType.parent && same(expanded, channel) && channel.getSubChannels() != null) {
                for (AppChannel sub : channel.getSubChannels()) {
                    if (sub.getChannelType() != null) {
                        rows.add(sub);
                        subRows.add(true);
                    }
                }
            }
        }
        // The adapter reads rows directly, so it must be told once the lists are refilled in
        // place.
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Identity or an equal non-null id counts as the same, so a re-read channel object still
     * matches expanded; null never matches, and two channels with null ids match only as one
     * object.
     */
    private static boolean same(AppChannel a, AppChannel b) {
        return a != null && b != null && (a == b || (a.getId() != null && a.getId().equals(b.getId())));
    }

    private class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public AppChannel getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift when a parent expands or collapses.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false));
            AppChannel channel = getItem(position);
            view.setText(channel.getName());
            // Sub-channels get twice DP_20 on the left, top-level rows once.
            view.setPadding(subRows.get(position) ? 2 * e.DP_20 : e.DP_20, 0, e.DP_20, 0);
            // The channel on screen is drawn in the header colour.
            view.setTextColor(same(channel, e.getCurrentChannel())
                    ? Color.parseColor(d.getConfig().getUi().getColors().getHeader().getBg()) : Color.BLACK);
            return view;
        }
    }
}
