package com.raltalia.landlord.beans;

import java.io.Serializable;

/**
 * The "data" object of devices/initializeDeviceData.json: the services offered to the landlord.
 * Serialized per user to files/<userId>sysdev.
 */
public class ListServer implements Serializable {
    private ServerItem[] listServer;

    public ServerItem[] getListServer() {
        return listServer;
    }

    public void setListServer(ServerItem[] listServer) {
        this.listServer = listServer;
    }
}
