package com.raltalia.landlord.beans;

import java.io.Serializable;

/**
 * One service entry. hideDot says whether its red dot is hidden; the app keeps the user's choice
 * across refreshes by serverId.
 */
public class ServerItem implements Serializable {
    private long serverId;
    private String serverName;
    private String serverUrl;
    private boolean hideDot;

    public long getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public boolean isHideDot() {
        return hideDot;
    }

    public void setHideDot(boolean hideDot) {
        this.hideDot = hideDot;
    }
}
