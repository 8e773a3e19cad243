package com.raltalia.landlord.beans;

import java.io.Serializable;

/**
 * A room's average scores ("rating" of the comment list), each 0-100 as the progress bars take
 * them.
 */
public class RoomScoreDetail implements Serializable {
    private int overallScore;
    private int sanitationScore;
    private int locationScore;
    private int descriptionScore;
    private int securityScore;
    private int performanceScore;

    public int getOverallScore() {
        return overallScore;
    }

    public int getSanitationScore() {
        return sanitationScore;
    }

    public int getLocationScore() {
        return locationScore;
    }

    public int getDescriptionScore() {
        return descriptionScore;
    }

    public int getSecurityScore() {
        return securityScore;
    }

    public int getPerformanceScore() {
        return performanceScore;
    }
}
