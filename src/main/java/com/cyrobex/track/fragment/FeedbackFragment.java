package com.cyrobex.track.fragment;

/**
 * The feedback channel: shows its title (the first commit holds no feedback screen).
 */
public class FeedbackFragment extends TitleFragment {
}
