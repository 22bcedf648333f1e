/*
 * Holds customer-wide app settings: a locale, display flags, two push switches with per-key
 * settings maps, and ringtones.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.Ringtone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppSettings {
    private String locale;
    /**
     * Primitives read false when not set.
     */
    private boolean cluster;
    private boolean skipTones;
    /**
     * Boxed, so null tells an absent switch apart from false. Unboxing null throws a
     * NullPointerException.
     */
    private Boolean fleetPush;
    private Boolean employeePush;
    /**
     * Both maps and the ringtone list start empty, so a lookup returns null and a loop runs zero
     * times instead of failing on a null collection.
     */
    private Map<String, PushSettings> fleetPushSettings = new HashMap<>();
    private Map<String, PushSettings> empPushSettings = new HashMap<>();
    private List<Ringtone> ringtone = new ArrayList<>();

    public String getLocale() {
        return locale;
    }

    public boolean isCluster() {
        return cluster;
    }

    public boolean isSkipTones() {
        return skipTones;
    }

    public Boolean getFleetPush() {
        return fleetPush;
    }

    public Boolean getEmployeePush() {
        return employeePush;
    }

    public Map<String, PushSettings> getFleetPushSettings() {
        return fleetPushSettings;
    }

    public Map<String, PushSettings> getEmpPushSettings() {
        return empPushSettings;
    }

    public List<Ringtone> getRingtone() {
        return ringtone;
    }
}
