/*
 * Holds the whole sign-in answer on top of the success flag and message from GenericResponse.
 * Readers get each part through plain getters that return the held objects themselves, not copies.
 * Only the channel list can be replaced from app code, through setChannels; every other field is
 * read-only here. The nested Notification is a separate small object that stays null unless
 * filled. The boxed flags, and the lists and maps with no initial value, can be null, so readers
 * must check them before use.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.DocumentType;
import com.cyrobex.track.model.FormFeature;
import com.cyrobex.track.model.Interval;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.visitor.VisitorTypeFeature;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in customer: who the user is, the session token, the user's permission flags (one
 * character per permission key, '1' when granted), the accounts the user may switch between, the
 * menu channels, settings and the option lists the screens offer. The lists that screens iterate
 * without a check start empty; the ones they check for null stay null when absent.
 */
public class CustomerResponse extends GenericResponse {
    private String id;
    private String customerId;
    private String accountId;
    private String email;
    private String firstName;
    private String lastName;
    private String token;
    /**
     * For example, "101" grants the keys at positions 0 and 2 and denies the one at position 1. A
     * position past the end of the string has no character to test.
     */
    private String permissions;
    private Notification notification;
    private AppSettings appSettings;
    /**
     * These three lists start empty, so loops over accounts, channels and locales run zero times
     * instead of failing when nothing replaces them.
     */
    private List<Account> accounts = new ArrayList<>();
    private List<AppChannel> channels = new ArrayList<>();
    private List<AppLocale> appLocales = new ArrayList<>();
    /**
     * Primitives, so each reads 0 when not set and can never be null.
     */
    private int imgWidth;
    private int imgHeight;
    /**
     * These four maps have no initial value and stay null unless filled, so each reader needs a
     * null check.
     */
    private Map<String, String> tagTypes;
    private Map<String, String> tagEntity;
    private Map<String, String> fieldTypes;
    private Map<String, String> custFieldTypes;
    /**
     * These four maps start as empty maps, so a get returns null for a missing key rather than
     * failing on a null map.
     */
    private Map<String, String> employeeRoles = new LinkedHashMap<>();
    private Map<String, String> fuel = new LinkedHashMap<>();
    private Map<String, String> gender = new LinkedHashMap<>();
    private Map<String, String> assetTypes = new LinkedHashMap<>();
    private List<String> bloodgrp = new ArrayList<>();
    private List<DocumentType> documentTypes = new ArrayList<>();
    /**
     * Unlike the lists above, this block of lists starts null, so a screen must check for null
     * before iterating any of them.
     */
    private List<KeyValue> formDataType;
    private List<KeyValue> punchCondition;
    private List<KeyValue> leaveStatus;
    private List<Interval> interval;
    private List<FormFeature> formFeatures;
    private List<FormFeature> serviceFormFeatures;
    private List<VisitorTypeFeature> visitorTypeFeature;
    /**
     * Boxed, so null means the flag was not sent. Unboxing null throws a NullPointerException, so
     * test it with Boolean.TRUE.equals(...).
     */
    private Boolean stoppages;
    private Boolean chgPassBlock;
    private String domesticHelpEntryPrefix;
    /**
     * The domestic help types a vendor can be given.
     */
    private List<KeyValue> domesticTypes;

    public String getId() {
        return id;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getToken() {
        return token;
    }

    public String getPermissions() {
        return permissions;
    }

    public Notification getNotification() {
        return notification;
    }

    public AppSettings getAppSettings() {
        return appSettings;
    }

    public List<Account> getAccounts() {
        return accounts;
    }

    public List<AppChannel> getChannels() {
        return channels;
    }

    /**
     * Replaces the list by reference, so later getChannels calls return exactly the list passed
     * in, even when that is null.
     */
    public void setChannels(List<AppChannel> channels) {
        this.channels = channels;
    }

    public List<AppLocale> getAppLocales() {
        return appLocales;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public Map<String, String> getTagTypes() {
        return tagTypes;
    }

    public Map<String, String> getTagEntity() {
        return tagEntity;
    }

    public Map<String, String> getFieldTypes() {
        return fieldTypes;
    }

    public Map<String, String> getCustFieldTypes() {
        return custFieldTypes;
    }

    public Map<String, String> getEmployeeRoles() {
        return employeeRoles;
    }

    public Map<String, String> getFuel() {
        return fuel;
    }

    public Map<String, String> getGender() {
        return gender;
    }

    public Map<String, String> getAssetTypes() {
        return assetTypes;
    }

    public List<String> getBloodgrp() {
        return bloodgrp;
    }

    public List<DocumentType> getDocumentTypes() {
        return documentTypes;
    }

    public List<KeyValue> getFormDataType() {
        return formDataType;
    }

    public List<KeyValue> getPunchCondition() {
        return punchCondition;
    }

    public List<KeyValue> getLeaveStatus() {
        return leaveStatus;
    }

    public List<Interval> getInterval() {
        return interval;
    }

    public List<FormFeature> getFormFeatures() {
        return formFeatures;
    }

    public List<FormFeature> getServiceFormFeatures() {
        return serviceFormFeatures;
    }

    public List<VisitorTypeFeature> getVisitorTypeFeature() {
        return visitorTypeFeature;
    }

    public Boolean getStoppages() {
        return stoppages;
    }

    public Boolean getChgPassBlock() {
        return chgPassBlock;
    }

    public String getDomesticHelpEntryPrefix() {
        return domesticHelpEntryPrefix;
    }

    public List<KeyValue> getDomesticTypes() {
        return domesticTypes;
    }

    /**
     * A message shown after sign-in or a customer switch; type "BLOCK" keeps the user out.
     */
    public static class Notification {
        private String title;
        private String message;
        private String type;

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getType() {
            return type;
        }
    }
}
