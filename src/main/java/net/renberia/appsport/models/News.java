/*
 * Holds one news item for a club, optionally tied to a team, with title, text, an image path, like
 * and dislike counters and a publication date. Most fields have plain getters and setters. getDate
 * parses the stored date string into a Date when asked, and hasImage reports the has_image flag,
 * which has no setter.
 */
package net.renberia.appsport.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class News {

    /**
     * Public constant holding "not_found", exposed for use outside this class.
     */
    public static final String NEWS_ERR_IMG = "not_found";

    private int id;
    /**
     * Stored as a String, unlike club_id, which is an int, and returned unchanged by getTeamId.
     */
    private String team_id;
    private String team_name;
    private int club_id;
    private String title;
    private String comment;
    private String path_image;
    /**
     * Timestamp text in the "yyyy-MM-dd HH:mm:ss" layout read by getDate.
     */
    private String date;
    private int like_counter;
    private int not_like_counter;
    private boolean has_image;

    public int getIDNews() {
        return id;
    }

    public void setIDNews(int new_IDNews) {
        this.id = new_IDNews;
    }

    public int getIDClub() {
        return club_id;
    }

    public void setIDClub(int new_IDClub) {
        this.club_id = new_IDClub;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String new_Title) {
        this.title = new_Title;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String new_Comment) {
        this.comment = new_Comment;
    }

    public String getPathImage() {
        return path_image;
    }

    public void setPathImage(String new_PathImage) {
        this.path_image = new_PathImage;
    }

    /**
     * Returns null when the date text does not match "yyyy-MM-dd HH:mm:ss", after printing the
     * parse error.
     */
    public Date getDate() {
        // A fresh formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRENCH);
        Date dateConverted = null;
        try {
            dateConverted = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateConverted;
    }

    public int getLikeCounter() {
        return like_counter;
    }

    public void setLikeCounter(int new_LikeCounter) {
        this.like_counter = new_LikeCounter;
    }

    public int getNotLikeCounter() {
        return not_like_counter;
    }

    public void setNotLikeCounter(int new_NotLikeCounter) {
        this.not_like_counter = new_NotLikeCounter;
    }

    public String getTeamId() { return team_id; }

    public void setTeamId(String new_TeamId) { this.team_id = new_TeamId; }

    public String getTeamName() { return team_name; }

    public void setTeamName(String new_TeamName) { this.team_name = new_TeamName; }

    /**
     * Read-only flag, separate from whether path_image is set; no setter exists.
     */
    public boolean hasImage() {return has_image;}
}
