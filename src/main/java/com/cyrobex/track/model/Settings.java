/*
 * Stores user preferences (map clustering, sound, two ringtone numbers and a locale) as a mutable
 * bean with a getter and setter for every field. Unset ints read 0, booleans false and the locale
 * null.
 */
package com.cyrobex.track.model;

public class Settings {
    private boolean cluster;
    private boolean sound;
    private int alertRingtone;
    private int pushRingtone;
    private String locale;

    public boolean isCluster() {
        return cluster;
    }

    public void setCluster(boolean cluster) {
        this.cluster = cluster;
    }

    public boolean isSound() {
        return sound;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public int getAlertRingtone() {
        return alertRingtone;
    }

    /**
     * Unlike the other setters it returns the value it has just stored, so a caller can assign and
     * use it in one expression; for example x = s.setAlertRingtone(3) leaves both x and the field
     * at 3.
     */
    public int setAlertRingtone(int alertRingtone) {
        this.alertRingtone = alertRingtone;
        return alertRingtone;
    }

    public int getPushRingtone() {
        return pushRingtone;
    }

    public void setPushRingtone(int pushRingtone) {
        this.pushRingtone = pushRingtone;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
}
