package solvedex.gcfuri.drivers.adaptiverecognition.vidar;

/**
 * A user account of the camera.
 */
public class VidarUser {
    public int userid;
    public String nickname;
    public String fullname;
    /**
     * Holds the camera's user level exactly as given.
     */
    private int role;

    /**
     * The camera's user level.
     */
    public void setRole(int userlevel) {
        role = userlevel;
    }

    public int getRole() {
        return role;
    }
}
