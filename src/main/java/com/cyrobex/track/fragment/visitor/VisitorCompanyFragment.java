package com.cyrobex.track.fragment.visitor;

import com.cyrobex.track.fragment.TitleFragment;

/**
 * The visitor companies channel: shows its title (the first commit holds no company list).
 */
public class VisitorCompanyFragment extends TitleFragment {
}
