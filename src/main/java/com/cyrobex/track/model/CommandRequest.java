/*
 * Write-only request body: the command text, a password and an asset id are set one by one, and
 * there are no getters.
 */
package com.cyrobex.track.model;

public class CommandRequest {
    private String command;
    private String password;
    private String assetId;

    public void setCommand(String command) {
        this.command = command;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }
}
