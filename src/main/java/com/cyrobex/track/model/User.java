/*
 * Copies a CustomerResponse into a User, then picks the account whose customer id matches
 * customerId. The names, customerId and account can change afterwards, so switching customer means
 * setting both customerId and account.
 */
package com.cyrobex.track.model;

import com.cyrobex.track.response.Account;
import com.cyrobex.track.response.CustomerResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user, kept in TrackApplication and stored as JSON between launches. token is the
 * session credential sent with every request. customerId is the customer the user works in now,
 * and account is the entry of accounts for that customer.
 */
public class User {
    private String id;
    private String email;
    private String firstName;
    private String lastName;
    private String token;
    private String accountId;
    private String customerId;
    private Account account;
    /**
     * The constructor overwrites this with the response's list; if that list is null, the loop
     * below throws NullPointerException.
     */
    private List<Account> accounts = new ArrayList<>();

    public User(CustomerResponse customer) {
        this.id = customer.getId();
        this.email = customer.getEmail();
        this.firstName = customer.getFirstName();
        this.lastName = customer.getLastName();
        this.token = customer.getToken();
        this.accountId = customer.getAccountId();
        this.customerId = customer.getCustomerId();
        this.accounts = customer.getAccounts();
        // The loop never breaks, so with duplicate customer ids the last match wins, and with no
        // match account stays null. For example, accounts for customers A, B, A with customerId A
        // select the third.
        for (Account account : accounts) {
            // An account with a null customer id throws here, while a null customerId simply
            // matches nothing.
            if (account.getCustomerId().equals(customerId)) {
                this.account = account;
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getToken() {
        return token;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getCustomerId() {
        return customerId;
    }

    /**
     * Changing customerId alone leaves account on the old customer's entry, so call setAccount
     * too.
     */
    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public List<Account> getAccounts() {
        return accounts;
    }
}
