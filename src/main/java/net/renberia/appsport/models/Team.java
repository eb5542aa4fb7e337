/*
 * A club team with its ID, club, category and name, plus a followed flag that ParametersFragment
 * sets from the saved team selection before listing it.
 */
package net.renberia.appsport.models;

public class Team{
    private int id;
    private int club_id;
    private int category_id;
    private String name;
    /**
     * Boxed and unset until setisFollowed is called; ParametersFragment calls it for each team
     * before adding it to the list.
     */
    private Boolean isFollowed;

    public int getIDTeam() {
        return id;
    }

    public void setIDTeam(int new_IDTeam) {
        this.id = new_IDTeam;
    }

    public int getIDClub() {
        return club_id;
    }

    public void setIDClub(int new_IDClub) {
        this.club_id = new_IDClub;
    }

    public int getIDCategory() {
        return category_id;
    }

    public void setIDCategory(int new_IDCategory) {
        this.category_id = new_IDCategory;
    }

    public String getName() {
        return name;
    }

    public void setName(String new_Name) {
        this.name = new_Name;
    }

    /**
     * Unboxes isFollowed, so it depends on setisFollowed having been called first.
     */
    public boolean getisFollowed() {

        return isFollowed;
    }

    public void setisFollowed(boolean new_isFollowed) {
        this.isFollowed = new_isFollowed;
    }

}
