package com.cyrobex.track.fragment.asset;

import com.cyrobex.track.fragment.TitleFragment;

/**
 * The fuel settings channel: shows its title (the first commit holds no fuel settings screen).
 */
public class FuelSettingFragment extends TitleFragment {
}
