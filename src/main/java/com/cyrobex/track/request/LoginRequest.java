package com.cyrobex.track.request;

/**
 * termCondition is boxed so it is left out of the body unless the terms checkbox was shown.
 */
public class LoginRequest {
    private String username;
    private String password;
    private Boolean termCondition;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setTermCondition(boolean termCondition) {
        this.termCondition = termCondition;
    }
}
