package com.pririvio.iptv365tviptvbox.model;

// A saved profile: host and port carry the account's username and password.
public class UserItem {

    private final int id;
    private final String name;
    private final String host;
    private final String port;
    private final String portal;
    private final String type;
    private final String serverUrl;
    private final String createdDate;
    private final String activeConnections;

    public UserItem(int id, String name, String host, String port, String portal, String type,
                    String serverUrl, String createdDate, String activeConnections) {
        this.id = id;
        this.name = name;
        this.host = host;
        this.port = port;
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

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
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
