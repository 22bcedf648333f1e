/*
 * Returns a sign-up record (name, email, customer name, status, rejection message, form details
 * and actions) through getters only.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.FormDetails;
import com.cyrobex.track.model.KeyValue;

import java.util.ArrayList;
import java.util.List;

public class SignUpGetResponse extends GenericResponse {
    private String name;
    private String email;
    private String status;

    public List<FormDetails> getData() {
        return data;
    }

    /**
     * data starts empty, while actions and rejectMsg have no initializer and read null until
     * filled.
     */
    private List<FormDetails> data= new ArrayList<>();


    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }


    public String getStatus() {
        return status;
    }

    public String getRejectMsg() {
        return rejectMsg;
    }

    private String rejectMsg;


    public List<KeyValue> getActions() {
        return actions;
    }

    private List<KeyValue> actions;


    public String getCustomerName() {
        return customerName;
    }

    private String customerName;
}
