/*
 * Holds the XML element names that the render-list parser compares with SAX element names,
 * ignoring case, while reading a device list and the player-status block nested in each device.
 * The first group names the list's top-level and per-device elements, and the second names the
 * fields inside a device's player-status block. Each constant is a compile-time string, so a
 * changed value takes effect only where callers are recompiled.
 */
package com.zendavel.nasapi.xmlgetterssetters;

public interface HTTPRequestConfig {
	//For video station render
	String MS_DMC_GET_RENDER_LIST_RETURNKEY_STATUS = "status";
	String MS_DMC_GET_RENDER_LIST_RETURNKEY_DEVICE_COUNT = "deviceCount";
	/**
	 * Names the element that wraps one whole device, not a field inside it; its start and end tags
	 * open and close a device record.
	 */
	String MS_DMC_GET_RENDER_LIST_DEVICE_ELEMENT = "device";
	String MS_DMC_GET_RENDER_LIST_RETURNKEY_DEVICE_ID = "deviceId";
	String MS_DMC_GET_RENDER_LIST_RETURNKEY_DEVICE_NAME = "deviceName";
	String MS_DMC_GET_RENDER_LIST_RETURNKEY_TYPE = "type";
	String MS_DMC_GET_RENDER_LIST_RETURNKEY_MAC = "mac";
	String MS_DMC_GET_RENDER_LIST_RETURNKEY_MODEL = "model";
	String MS_DMC_GET_RENDER_LIST_RETURNKEY_IP = "ip";
	String MS_DMC_GET_RENDER_LIST_RETURNKEY_MAX_VOLUME = "maxVolume";
	String MS_DMC_GET_RENDER_LIST_RETURNKEY_DEVICE_TYPE = "deviceType";
	String MS_DMC_GET_RENDER_LIST_RETURNKEY_PROTOVERS = "protovers";
	String MS_DMC_GET_RENDER_LIST_RETURNKEY_ACTIVE = "active";
	String MS_DMC_GET_RENDER_LIST_RETURNKEY_ICON = "icon";
	String MS_DMC_GET_RENDER_LIST_RETURNKEY_LOCATION = "location";
	String MS_DMC_GET_RENDER_LIST_RETURNKEY_INSTALLED = "installed";
	/**
	 * Names the element that opens a device's nested player-status block rather than a plain text
	 * field.
	 */
	String MS_DMC_GET_RENDER_LIST_RETURNKEY_PLAYER_STATUS = "playerStatus";

	//For video station render player status
	String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_MSG = "msg";
	/**
	 * Same text as the render-list deviceName key, so a parser that meets "deviceName" must use
	 * its position, inside or outside a player-status block, to decide which object it belongs to.
	 */
	String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_DEVICE_NAME = "deviceName";
	String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_PLAYER_TYPE = "playerType";
	String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_APPTYPE = "appType";
	/**
	 * Same text as the top-level render-list status key, so the two can only be told apart by
	 * nesting.
	 */
	String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_STATUS = "status";
	String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_PLAYER_STATE = "playerState";
	String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_PLAY_MODE = "playMode";
	String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_TRACK_TYPE = "trackType";
	String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_TRACK_CONTENT_TYPE = "trackContentType";
	String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_TRACK_CONTENT = "trackContent";
	String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_CURRTRACK = "currTrack";
	String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_TOTAL_TRACKS = "totalTracks";
	String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_CURRTIME = "currTime";
	String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_TOTAL_TIME = "totalTime";
	String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_PLAYLIST_TITLE = "playlistTitle";
	String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_PLAYLIST_OWNER = "playlistOwner";
	String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_PLAYLIST_TAG = "playlistTag";
	String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_VOLUME = "volume";
	String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_MUTE = "mute";
	String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_REPEAT_MODE = "repeatmode";
}
