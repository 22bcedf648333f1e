package com.cyrobex.track.fragment.asset;

import com.cyrobex.track.fragment.TitleFragment;

/**
 * The trackers channel: shows its title (the first commit holds no tracker list).
 */
public class TrackerListFragment extends TitleFragment {
}
