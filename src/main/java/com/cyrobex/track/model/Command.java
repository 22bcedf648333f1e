package com.cyrobex.track.model;

/**
 * An immobilizer command offered for an asset: the button label and the command sent.
 */
public class Command {
    private String label;
    private String cmd;

    public String getLabel() {
        return label;
    }

    public String getCmd() {
        return cmd;
    }
}
