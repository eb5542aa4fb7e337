/*
 * A named, numbered notification option with a followed flag, built by ParametersFragment as one
 * row of its notification list.
 */
package net.renberia.appsport.models;

public class Notification {
    private String name;
    private int id;
    /**
     * Boxed Boolean; getisFollowed unboxes it, and ParametersFragment always passes a computed
     * boolean to the constructor.
     */
    private Boolean isFollowed;

    public Notification(int id, String name, Boolean isFollowed) {
        this.id = id;
        this.name = name;
        this.isFollowed = isFollowed;
    }

    public int getId() {
        return id;
    }

    public void setId(int new_Id) {
        this.id = new_Id;
    }

    public String getName() {
        return name;
    }

    public void setName(String new_Name) {
        this.name = new_Name;
    }

    /**
     * Auto-unboxes isFollowed to a primitive boolean.
     */
    public boolean getisFollowed() {
        return isFollowed;
    }

    public void setisFollowed(boolean new_isFollowed) {
        this.isFollowed = new_isFollowed;
    }

}
