/*
 * Write-only password change request: the old, new and confirmation passwords are set separately,
 * and nothing here checks that the new and confirmation passwords match.
 */
package com.cyrobex.track.model;

public class UpdatePassword {
    private String oldPassword;
    private String newPassword;
    private String confirmPassword;

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }
}
