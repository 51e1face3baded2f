/*
 * Holds the fixed settings of one home-screen channel, built only through createSubscription, plus
 * a channel id that starts at -1 and is filled in by setChannelId once the channel exists in the
 * TV provider.
 */
package com.zendavel.qmediatv.channel.model;

import com.lanmetro.common.library.datastruct.QCL_Session;

/**
 * One home-screen channel the app offers: its name, description and logo, the station it shows
 * (0 video, 1 photo, 2 music) and, once created in the TV provider, its channel id.
 */
public class Subscription {
    private final String mName;
    private final String mDescription;
    private final int mChannelLogo;
    private final int mStationIndex;
    /**
     * Stays -1 until setChannelId is called, so a channel not yet created can be told apart from
     * one that has a provider id.
     */
    private long mChannelId = -1;

    /**
     * Private, so every instance comes from createSubscription.
     */
    private Subscription(String name, String description, int channelLogo, int stationIndex) {
        mName = name;
        mDescription = description;
        mChannelLogo = channelLogo;
        mStationIndex = stationIndex;
    }

    /**
     * The session is not kept: the program sync job gets its own session for the station.
     */
    public static Subscription createSubscription(String name, String description, int channelLogo, int stationIndex, QCL_Session session) {
        return new Subscription(name, description, channelLogo, stationIndex);
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getChannelLogo() {
        return mChannelLogo;
    }

    public int getStationIndex() {
        return mStationIndex;
    }

    public long getChannelId() {
        return mChannelId;
    }

    public void setChannelId(long channelId) {
        mChannelId = channelId;
    }
}
