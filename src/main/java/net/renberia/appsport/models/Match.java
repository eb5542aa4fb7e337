/*
 * Holds one match between two sides, numbered 1 and 2. Each side has a team ID and name, a club
 * ID, name and logo, a score and a value in the tab_score fields. The class also holds status,
 * duration, category, follower count, the prolongation value and the match's events. Every field
 * except date and hour has a plain getter and setter. getDate joins the separate date and hour
 * strings and parses them into a Date.
 */
package net.renberia.appsport.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Match {

    private int id;
    private String type_of_match;
    private int manager_id;
    private int team_id_1;
    private String team_1;
    private int club_id_team_1;
    private String club_name_team_1;
    private int team_id_2;
    private String team_2;
    private String club_logo_team_1;
    private int club_id_team_2;
    private String club_name_team_2;
    private String club_logo_team_2;
    private int score_team_1;
    private int score_team_2;
    private int team_manager;
    private int match_status_id;
    /**
     * Event array kept by reference: setEvents stores the given array and getEvents returns that
     * same object, so changes made through either are seen by both. It stays null until set.
     */
    private Event[] events;
    private int follower;
    private int duration;
    private String category_name;
    /**
     * Date part only, which getDate combines with hour.
     */
    private String date;
    /**
     * Must carry seconds for getDate to parse; "20:30:00" works, while "20:30" does not match the
     * pattern and yields null.
     */
    private String hour;
    /**
     * Kept per team beside score_team_1 and score_team_2, with its own accessors.
     */
    private int tab_score_team_1;
    private int tab_score_team_2;
    /**
     * Raw int with its own accessors, not read anywhere in this class.
     */
    private int prolongation;

    public int getIDMatch() {
        return id;
    }

    public void setIDMatch(int new_IDMatch) {
        this.id = new_IDMatch;
    }

    public int getIDManager() {
        return manager_id;
    }

    public void setIDManager(int new_IDManager) {
        this.manager_id = new_IDManager;
    }

    /**
     * Builds the text date + " " + hour, so a date of "yyyy-MM-dd" and an hour of "HH:mm:ss" give
     * the full "yyyy-MM-dd HH:mm:ss" pattern.
     */
    public Date getDate() {
        // A fresh formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRENCH);
        Date dateConverted = null;
        try {
            dateConverted = sdf.parse(date + " " + hour);
        } catch (ParseException e) {
            // A failed parse is only printed, and the method then returns null, so callers must
            // handle a null Date.
            e.printStackTrace();
        }
        return dateConverted;
    }

    public String getTypeOfMatch() {
        return type_of_match;
    }

    public void setTypeOfMatch(String new_TypeOfMatch) {
        this.type_of_match = new_TypeOfMatch;
    }

    public int getIDTeam1() {
        return team_id_1;
    }

    public void setIDTeam1(int new_IDTeam1) {
        this.team_id_1 = new_IDTeam1;
    }

    public String getTeam1() {
        return team_1;
    }

    public void setTeam1(String new_Team1) {
        this.team_1 = new_Team1;
    }

    public int getIDClubTeam1() {
        return club_id_team_1;
    }

    public void setIDClubTeam1(int new_IDClubTeam1) {
        this.club_id_team_1 = new_IDClubTeam1;
    }

    public String getClubTeam1() {
        return club_name_team_1;
    }

    public void setClubTeam1(String new_ClubTeam1) {
        this.club_name_team_1 = new_ClubTeam1;
    }

    public String getLogoClubTeam1() {
        return club_logo_team_1;
    }

    public void setLogoClubTeam1(String new_LogoClubTeam1) {
        this.club_logo_team_1 = new_LogoClubTeam1;
    }

    public int getIDTeam2() {
        return team_id_2;
    }

    public void setIDTeam2(int new_IDTeam2) {
        this.team_id_2 = new_IDTeam2;
    }

    public String getTeam2() {
        return team_2;
    }

    public void setTeam2(String new_Team2) {
        this.team_2 = new_Team2;
    }

    public int getIDClubTeam2() {
        return club_id_team_2;
    }

    public void setIDClubTeam2(int new_IDClubTeam2) {
        this.club_id_team_2 = new_IDClubTeam2;
    }

    public String getClubTeam2() {
        return club_name_team_2;
    }

    public void setClubTeam2(String new_ClubTeam2) {
        this.club_name_team_2 = new_ClubTeam2;
    }

    public String getLogoClubTeam2() {
        return club_logo_team_2;
    }

    public void setLogoClubTeam2(String new_LogoClubTeam2) {
        this.club_logo_team_2 = new_LogoClubTeam2;
    }

    /**
     * Returns team_manager, which is a separate field from manager_id returned by getIDManager.
     */
    public int getMyTeamManager() {
        return team_manager;
    }

    public void setMyTeamManager(int new_MyTeamManager) {
        this.team_manager = new_MyTeamManager;
    }

    public int getScoreTeam1() {
        return score_team_1;
    }

    public void setScoreTeam1(int new_ScoreTeam1) {
        this.score_team_1 = new_ScoreTeam1;
    }

    public int getScoreTeam2() {
        return score_team_2;
    }

    public void setScoreTeam2(int new_ScoreTeam2) {
        this.score_team_2 = new_ScoreTeam2;
    }

    public int getIDStatusMatch() {
        return match_status_id;
    }

    public void setIDStatusMatch(int new_IDStatusMatch) {
        this.match_status_id = new_IDStatusMatch;
    }

    /**
     * Accessors named Followers are backed by the single field follower.
     */
    public int getFollowers() {
        return follower;
    }

    public void setFollowers(int new_Followers) {
        this.follower = new_Followers;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int new_Duration) {
        this.duration = new_Duration;
    }

    public String getCategoryName() {
        return category_name;
    }

    public void setCategoryName(String new_Category_Name) {
        this.category_name = new_Category_Name;
    }

    public Event[] getEvents() {
        return events;
    }

    public void setEvents(Event[] new_Events) {
        this.events = new_Events;
    }

    public int getProlongation() {
        return prolongation;
    }

    public void setProlongation(int prolongation) {
        this.prolongation = prolongation;
    }

    public int getTab_score_team_1() {
        return tab_score_team_1;
    }

    public void setTab_score_team_1(int tab_score_team_1) {
        this.tab_score_team_1 = tab_score_team_1;
    }

    public int getTab_score_team_2() {
        return tab_score_team_2;
    }

    public void setTab_score_team_2(int tab_score_team_2) {
        this.tab_score_team_2 = tab_score_team_2;
    }

}
