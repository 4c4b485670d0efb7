/*
 * Stand-in for the Calnenix analytics SDK: one queued event row as the data store reads it. Nothing
 * sends packets, so only the row id is kept.
 */
package com.calnenix.mobile.analytics;

public class CalnenixDataPacket {

    private final long id;

    public CalnenixDataPacket(long id, long utc, String data, int retry) {
        this.id = id;
    }

    public long getID() {
        return id;
    }
}
