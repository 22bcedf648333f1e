/*
 * Carries only a first and last name; a name that is never set stays null.
 */
package com.cyrobex.track.request;

public class ProfileRequest {
    private String firstName;
    private String lastName;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
