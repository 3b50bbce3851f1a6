/*
 * Immutable copy of one users-table row, built by UserRepository.read from a cursor row and read
 * by the session, the profile grid and the tests.
 */
package com.pririvio.iptv365tviptvbox.model;

// A saved profile.
public class UserItem {

    /**
     * Primary key of the row; SessionUtils saves it so it can find the session profile again.
     */
    private final int id;
    private final String name;
    private final String username;
    private final String password;
    /**
     * MultiUserAdapter stores this under AppConstants.KEY_SERVER_URL, while serverUrl goes under
     * its own key.
     */
    private final String portal;
    /**
     * The look-ups query "api" or "m3u"; UserRepository.addUser only ever writes "api".
     */
    private final String type;
    private final String serverUrl;
    /**
     * Holds the dd/MM/yyyy text written by addUser, or whatever date string updateUsers was given.
     */
    private final String createdDate;
    /**
     * UserRepository never writes this column, so it stays null for the profiles it adds.
     */
    private final String activeConnections;

    public UserItem(int id, String name, String username, String password, String portal, String type,
                    String serverUrl, String createdDate, String activeConnections) {
        this.id = id;
        this.name = name;
        this.username = username;
        this.password = password;
        this.portal = portal;
        this.type = type;
        this.serverUrl = serverUrl;
        this.createdDate = createdDate;
        this.activeConnections = activeConnections;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getPortal() {
        return portal;
    }

    public String getType() {
        return type;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getActiveConnections() {
        return activeConnections;
    }
}
