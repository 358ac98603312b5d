package app.model;

/**
 * The login of a video camera: address, port, user, password, channel, and the user id the
 * camera SDK returns on login.
 */
public class PopupMenuItem {

    public String ip;
    public int port;
    public String userName;
    public String password;
    public int channel;
    public int userId;
}
