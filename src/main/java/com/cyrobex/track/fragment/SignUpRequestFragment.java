package com.cyrobex.track.fragment;

import com.cyrobex.track.model.SignUp;

/**
 * The customers' sign-up requests, by name; a row opens SignUpRequestDialog on that request.
 */
public class SignUpRequestFragment extends GenericListFragment<SignUp> {

    @Override
    protected String urlKey() {
        return "signup/list";
    }

    @Override
    protected Class<SignUp> rowType() {
        return SignUp.class;
    }

    @Override
    protected String title(SignUp row) {
        return row.getName();
    }

    /**
     * The dialog takes the request itself and loads the rest by its id.
     */
    @Override
    protected void open(SignUp row) {
        e.showSignUpRequestDialog(row);
    }

    public void showFilterDialog() {
        showSearch();
    }
}
