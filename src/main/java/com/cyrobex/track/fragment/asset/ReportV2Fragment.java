package com.cyrobex.track.fragment.asset;

import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.fragment.TitleFragment;

/**
 * The reports (v2) channel: shows its title and the picked date range (the first commit holds
 * no reports).
 */
public class ReportV2Fragment extends TitleFragment implements OnDateFilter {
}
