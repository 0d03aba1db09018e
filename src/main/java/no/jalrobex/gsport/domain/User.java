/*
 * Holds the logged-in member's profile as plain fields with no persistence of its own, since
 * Preferences stores and returns it. NotificationsAlarm reads the birthday and writes
 * yearLastNotified back through Preferences.saveUser, so a change to that field lasts only once
 * the user is saved.
 */
package no.jalrobex.gsport.domain;

import java.util.Date;

/**
 * The logged in member, as the member service gives it and Preferences keeps it.
 */
public class User {

    /**
     * A string, the same form RedeemState keeps in its user_id column.
     */
    private String id;
    private String name;
    private String email;
    private String zip;
    /**
     * Only its month and day decide when the birthday notice is due; the year is not used.
     */
    private Date birthday;
    private String barCodeUrl;
    private String password;
    private Date registrationDate;
    /**
     * The year the birthday notice was last shown, 0 when never.
     */
    private int yearLastNotified;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public String getBarCodeUrl() {
        return barCodeUrl;
    }

    public void setBarCodeUrl(String barCodeUrl) {
        this.barCodeUrl = barCodeUrl;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Date getRegistrationDate() {
        return registrationDate;
    }

    public void setRegistrationDate(Date registrationDate) {
        this.registrationDate = registrationDate;
    }

    public int getYearLastNotified() {
        return yearLastNotified;
    }

    public void setYearLastNotified(int yearLastNotified) {
        this.yearLastNotified = yearLastNotified;
    }
}
