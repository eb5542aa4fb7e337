/*
 * Holds one match event, such as a score change or a comment, with its counters, display settings
 * and timing. Most fields have getters only; a few have setters for the applause and sweet-words
 * counters and the name. getDate turns the stored time string into a Date when it is asked for.
 */
package net.renberia.appsport.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Event{

    private int id;
    private String path_image;
    private int manager_id;
    /**
     * Kept as a raw int and returned as is by getBackground_color.
     */
    private int background_color;
    private boolean has_image;
    /**
     * Timestamp text in the "yyyy-MM-dd HH:mm:ss" layout that getDate parses.
     */
    private String time;
    private String player;
    private String picto;
    private String comment;
    private int team_id;
    private int match_id;
    private int event_type_id;
    private int like_counter;
    private int not_like_counter;
    private String event_name;
    private String event_key_name;
    private int applause;
    private int sweet_words;
    private int info_temps;
    /**
     * Integer flag; isHighlighted treats only the value 1 as true.
     */
    private int highlighted;
    private String chrono;
    private int add_point;


    public boolean getHasImage() { return has_image; }

    public int getIDEvent() {
        return id;
    }

    public int getIDTeam() { return team_id;}

    /**
     * Parses time on each call and returns null if the text does not match the pattern, after
     * printing the ParseException's stack trace.
     */
    public Date getDate() {
        // A new formatter is made on every call, since SimpleDateFormat instances are not
        // thread-safe and must not be shared.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRENCH);
        Date dateConverted = null;
        try {
            dateConverted = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateConverted;
    }

    public String getPlayer() {
        return player;
    }

    public String getComment() {
        return comment;
    }

    public int getLikeCounter() {
        return like_counter;
    }

    public int getNotLikeCounter() {
        return not_like_counter;
    }

    public int getApplause() {
        return applause;
    }

    public void setApplause(int new_Applause) {
        this.applause = new_Applause;
    }

    public int getSweetWords() {
        return sweet_words;
    }

    public void setSweetWords(int sweet_words) {
        this.sweet_words = sweet_words;
    }

    public String getName() {
        return event_name;
    }

    public void setName(String new_Name) {
        this.event_name = new_Name;
    }

    public String getKeyName() {
        return event_key_name;
    }

    public int getBackground_color() {
        return background_color;
    }

    public int getInfo_temps() { return info_temps; }

    /**
     * Only exactly 1 counts as highlighted; 0, 2 or any other value returns false.
     */
    public boolean isHighlighted() {
        return (highlighted == 1);
    }

    public String getPathImage() {return path_image;}

    public String getChrono() {
        return chrono;
    }
}
