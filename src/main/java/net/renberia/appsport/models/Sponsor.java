/*
 * Holds one sponsor for a club or team: name, link URL, image, diffusion type, activity and
 * counter values, and start and end dates. Only some fields have accessors. getStartDate and
 * getEndDate each parse their stored text into a Date, and the show_ad and defaut flags can be
 * read and set.
 */
package net.renberia.appsport.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Sponsor {

    private int id;
    private int club_id;
    private int team_id;
    private int counter;
    private String name;
    private String diffusion_type;
    private String start_date;
    private String end_date;
    private String url;
    private String path_image;
    private int is_active;
    /**
     * Read by showAdd and written by setShow_add.
     */
    private boolean show_ad;
    /**
     * Read by isDefaut and written by setDefaut.
     */
    private boolean defaut;

    public int getIDSponsors() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public int getIDClub() {
        return club_id;
    }

    public void setIDClub(int new_IDClub) {
        this.club_id = new_IDClub;
    }

    public String getTitle() {
        return name;
    }

    public void setTitle(String new_Name) {
        this.name = new_Name;
    }

    public String getPathImage() {
        return path_image;
    }

    public boolean showAdd() {
        return show_ad;
    }

    public void setDefaut(boolean defaut) {
        this.defaut = defaut;
    }

    public boolean isDefaut() {
        return defaut;
    }

    public void setShow_add(boolean show_add) {
        this.show_ad = show_add;
    }

    /**
     * Returns null when start_date does not match "yyyy-MM-dd HH:mm:ss"; each call parses again
     * with its own formatter.
     */
    public Date getStartDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRENCH);
        Date dateConverted = null;
        try {
            dateConverted = sdf.parse(start_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateConverted;
    }

    /**
     * Same parsing as getStartDate, applied to end_date, with null returned on a mismatch.
     */
    public Date getEndDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRENCH);
        Date dateConverted = null;
        try {
            dateConverted = sdf.parse(end_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateConverted;
    }
}
