/*
 * Holds one version record for an app and platform: current and minimum version strings, an update
 * URL and a delivery date kept as text. Plain getters and setters expose the fields, except the
 * delivery date, which has no setter here and is only read back parsed into a Date.
 */
package net.renberia.appsport.models;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Versionning {

    private int id;
    private int sport_id;
    private String application;
    private String plateform;
    private String current_version;
    private String min_version;
    private String url_update;
    /**
     * Expected as year-month-day then hours:minutes:seconds on a 24-hour clock, matching the
     * pattern parsed in getDeliveryDate.
     */
    private String delivery_date;

    // GETTER && SETTER
    public int getIDVersion() {
        return id;
    }
    public void setIDVersion(int new_IDVersion) { this.id = new_IDVersion; }
    public int getIDSport() {
        return sport_id;
    }
    public void setIDSport(int new_IDSport) {
        this.sport_id = new_IDSport;
    }
    public String getApplication() {
        return application;
    }
    public void setApplication(String new_Application) {
        this.application = new_Application;
    }
    public String getPlateform() {
        return plateform;
    }
    public void setPlateform(String new_Plateform) {
        this.plateform = new_Plateform;
    }
    public String getCurrent_version() {
        return current_version;
    }
    public void setCurrent_version(String new_CurrentVersion) {
        this.current_version = new_CurrentVersion;
    }
    /**
     * Parses the stored text with a new formatter on every call; if the text does not match the
     * pattern, the ParseException is printed and null is returned, so callers must handle null.
     */
    public Date getDeliveryDate() {

        Date date = null;
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRENCH);
        try {
            date = format.parse(this.delivery_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
    public String getUrl_update() {
        return url_update;
    }
    public void setUrl_update(String new_UrlUpdate) {
        this.url_update = new_UrlUpdate;
    }
    public String getMin_version() {
        return min_version;
    }
    public void setMin_version(String new_MinVersion) {
        this.min_version = new_MinVersion;
    }
}
