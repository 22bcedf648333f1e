package com.cyrobex.track.fragment;

import com.cyrobex.track.model.Place;
import com.cyrobex.track.model.SignUp;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * The customers' sign-up requests, as titles; a row opens SignUpRequestDialog on that request.
 */
public class SignUpRequestFragment extends GenericListFragment<Place> {

    @Override
    protected String urlKey() {
        return "signup/list";
    }

    @Override
    protected void open(Place row) {
        // The dialog takes the request itself and loads the rest by its id.
        JsonObject signUp = new JsonObject();
        signUp.addProperty("id", row.getId());
        signUp.addProperty("name", row.getTitle());
        e.showSignUpRequestDialog(new Gson().fromJson(signUp, SignUp.class));
    }

    public void showFilterDialog() {
        showSearch();
    }
}
