/*
 * Builds a list of render devices from a render-list XML response, driven by SAX start and end
 * callbacks. parserStartElement opens a new device record on each device element and attaches an
 * empty player-status object when a playerStatus block starts; parserEndElement copies each
 * element's text into the current device or its player status and appends the device when its
 * element closes. The current device and the player-status flag carry state between callbacks, so
 * a device's start tag must come before any of its field elements. After parsing, callers read the
 * top-level status, the device count and the collected devices through the getters.
 */
package com.zendavel.nasapi.xmlgetterssetters;

import com.zendavel.nasapi.response.videostation.PlayerStatusResponse;
import com.zendavel.nasapi.response.videostation.RenderListResponse;
import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;

import java.util.ArrayList;

public class XMLGettersSettersListRenders implements QCL_BaseSaxXMLParser {
	/**
	 * Starts empty, so getStatus returns "" when the response has no top-level status element.
	 */
	private String status = "";
	/**
	 * Kept as the raw element text and never compared with the number of devices actually
	 * collected.
	 */
	private String deviceCount = "";

	/**
	 * Devices are kept in document order and the list is never cleared, so reusing one instance
	 * for a second document appends to the first result.
	 */
	private ArrayList<RenderListResponse.Device> deviceList = new ArrayList<RenderListResponse.Device>();
	/**
	 * Null until the first device start tag, and still pointing at the last appended device after
	 * its end tag until the next device starts.
	 */
	private RenderListResponse.Device deviceInfo = null;

	/**
	 * Set when a player-status block starts and cleared at the end of each device.
	 */
	private boolean isPlayerStatusData = false;

	public XMLGettersSettersListRenders() {
	}

	/**
	 * Only the device and playerStatus elements act at their start tag; every other element is
	 * handled in parserEndElement once its text is complete.
	 */
	public void parserStartElement(String uri, String localName, String name, String value) {
		if (localName.equalsIgnoreCase(HTTPRequestConfig.MS_DMC_GET_RENDER_LIST_DEVICE_ELEMENT)) {
			deviceInfo = new RenderListResponse.Device();
		}else if(localName.equalsIgnoreCase(HTTPRequestConfig.MS_DMC_GET_RENDER_LIST_RETURNKEY_PLAYER_STATUS)){
			// Needs an open device, since a playerStatus start tag with no preceding device
			// element finds deviceInfo null and throws NullPointerException.
			deviceInfo.playerStatus = new PlayerStatusResponse();
			isPlayerStatusData = true;
		}
	}

	/**
	 * Branches are tested top to bottom and the first name that matches wins, so of two keys with
	 * the same text only the earlier branch ever runs.
	 */
	public void parserEndElement(String uri, String localName, String name, String textcontent) {
		// Also matches a status element nested in a player-status block, which goes to that block
		// instead of the top-level status.
		if (localName.equalsIgnoreCase(HTTPRequestConfig.MS_DMC_GET_RENDER_LIST_RETURNKEY_STATUS)) {
			if (isPlayerStatusData && deviceInfo != null && deviceInfo.playerStatus != null) {
				try {
					// Whitespace is trimmed first, so " 2 " stores 2; text that is not a number is
					// ignored and the field keeps its previous value.
					this.deviceInfo.playerStatus.status = Integer.parseInt(textcontent.trim());
				} catch (NumberFormatException e) {
				}
			} else {
				// The top-level status stays as untrimmed raw text, unlike the integer player
				// status.
				this.status = textcontent;
			}
		} else if (localName.equalsIgnoreCase(HTTPRequestConfig.MS_DMC_GET_RENDER_LIST_RETURNKEY_DEVICE_COUNT)) {
			// Stored as raw text without trimming or parsing.
			this.deviceCount = textcontent;
		} else if (localName.equalsIgnoreCase(HTTPRequestConfig.MS_DMC_GET_RENDER_LIST_DEVICE_ELEMENT)) {
			// Adds the object itself; the next device start tag creates a fresh object, so earlier
			// entries are not overwritten. Clearing the flag sends a status element that follows
			// this device back to the top-level field.
			deviceList.add(deviceInfo);
			isPlayerStatusData = false;
		} else if (localName.equalsIgnoreCase(HTTPRequestConfig.MS_DMC_GET_RENDER_LIST_RETURNKEY_DEVICE_ID)) {
			// Field elements read deviceInfo directly, so one arriving before any device start tag
			// throws NullPointerException.
			this.deviceInfo.deviceId = textcontent;
		} else if (localName.equalsIgnoreCase(HTTPRequestConfig.MS_DMC_GET_RENDER_LIST_RETURNKEY_DEVICE_NAME)) {
			// A deviceName read before the playerStatus start tag names the device; any read after
			// it, even after the block closes, goes to the player status instead.
			if(deviceInfo.playerStatus == null){
				this.deviceInfo.deviceName = textcontent;
			}else{
				this.deviceInfo.playerStatus.deviceName = textcontent;
			}
		} else if (localName.equalsIgnoreCase(HTTPRequestConfig.MS_DMC_GET_RENDER_LIST_RETURNKEY_TYPE)) {
			this.deviceInfo.type = textcontent;
		} else if (localName.equalsIgnoreCase(HTTPRequestConfig.MS_DMC_GET_RENDER_LIST_RETURNKEY_MAC)) {
			this.deviceInfo.mac = textcontent;
		} else if (localName.equalsIgnoreCase(HTTPRequestConfig.MS_DMC_GET_RENDER_LIST_RETURNKEY_MODEL)) {
			this.deviceInfo.model = textcontent;
		} else if (localName.equalsIgnoreCase(HTTPRequestConfig.MS_DMC_GET_RENDER_LIST_RETURNKEY_IP)) {
			this.deviceInfo.ip = textcontent;
		} else if (localName.equalsIgnoreCase(HTTPRequestConfig.MS_DMC_GET_RENDER_LIST_RETURNKEY_MAX_VOLUME)) {
			this.deviceInfo.maxVolume = textcontent;
		} else if (localName.equalsIgnoreCase(HTTPRequestConfig.MS_DMC_GET_RENDER_LIST_RETURNKEY_DEVICE_TYPE)) {
			this.deviceInfo.deviceType = textcontent;
		} else if (localName.equalsIgnoreCase(HTTPRequestConfig.MS_DMC_GET_RENDER_LIST_RETURNKEY_PROTOVERS)) {
			this.deviceInfo.protovers = textcontent;
		} else if (localName.equalsIgnoreCase(HTTPRequestConfig.MS_DMC_GET_RENDER_LIST_RETURNKEY_ACTIVE)) {
			this.deviceInfo.active = textcontent;
		} else if (localName.equalsIgnoreCase(HTTPRequestConfig.MS_DMC_GET_RENDER_LIST_RETURNKEY_ICON)) {
			this.deviceInfo.icon = textcontent;
		} else if (localName.equalsIgnoreCase(HTTPRequestConfig.MS_DMC_GET_RENDER_LIST_RETURNKEY_LOCATION)) {
			this.deviceInfo.location = textcontent;
		} else if (localName.equalsIgnoreCase(HTTPRequestConfig.MS_DMC_GET_RENDER_LIST_RETURNKEY_INSTALLED)) {
			this.deviceInfo.installed = textcontent;
		} else if (localName.equalsIgnoreCase(HTTPRequestConfig.MS_DMC_GET_PLAYER_STATUS_RETURNKEY_DEVICE_NAME)) {
			// Player-status fields are dropped when the current device has no playerStatus block,
			// and the check is on the object rather than the flag, so these fields are still
			// accepted after the block ends until the device closes.
			if(deviceInfo.playerStatus!=null){
				this.deviceInfo.playerStatus.deviceName = textcontent;
			}
		} else if (localName.equalsIgnoreCase(HTTPRequestConfig.MS_DMC_GET_PLAYER_STATUS_RETURNKEY_PLAYER_TYPE)) {
			if(deviceInfo.playerStatus!=null) {
				this.deviceInfo.playerStatus.playerType = textcontent;
			}
		}

		else if (localName.equalsIgnoreCase(HTTPRequestConfig.MS_DMC_GET_PLAYER_STATUS_RETURNKEY_PLAYER_STATE)) {
			if(deviceInfo.playerStatus!=null) {
				this.deviceInfo.playerStatus.playerState = textcontent;
			}
		} else if (localName.equalsIgnoreCase(HTTPRequestConfig.MS_DMC_GET_PLAYER_STATUS_RETURNKEY_PLAY_MODE)) {
			if(deviceInfo.playerStatus!=null) {
				this.deviceInfo.playerStatus.playMode = textcontent;
			}
		} else if (localName.equalsIgnoreCase(HTTPRequestConfig.MS_DMC_GET_PLAYER_STATUS_RETURNKEY_PLAYLIST_TITLE)) {
			if(deviceInfo.playerStatus!=null) {
				this.deviceInfo.playerStatus.playlistTitle = textcontent;
			}
		} else if (localName.equalsIgnoreCase(HTTPRequestConfig.MS_DMC_GET_PLAYER_STATUS_RETURNKEY_APPTYPE)) {
			if(deviceInfo.playerStatus!=null) {
				this.deviceInfo.playerStatus.appType = textcontent;
			}
		} else if (localName.equalsIgnoreCase(HTTPRequestConfig.MS_DMC_GET_PLAYER_STATUS_RETURNKEY_TRACK_TYPE)) {
			if(deviceInfo.playerStatus!=null) {
				this.deviceInfo.playerStatus.trackType = textcontent;
			}
		} else if (localName.equalsIgnoreCase(HTTPRequestConfig.MS_DMC_GET_PLAYER_STATUS_RETURNKEY_TRACK_CONTENT_TYPE)) {
			if(deviceInfo.playerStatus!=null) {
				this.deviceInfo.playerStatus.trackContentType = textcontent;
			}
		} else if (localName.equalsIgnoreCase(HTTPRequestConfig.MS_DMC_GET_PLAYER_STATUS_RETURNKEY_TRACK_CONTENT)) {
			if(deviceInfo.playerStatus!=null) {
				this.deviceInfo.playerStatus.trackContent = textcontent;
			}
		} else if (localName.equalsIgnoreCase(HTTPRequestConfig.MS_DMC_GET_PLAYER_STATUS_RETURNKEY_CURRTRACK)) {
			if(deviceInfo.playerStatus!=null) {
				this.deviceInfo.playerStatus.currTrack = textcontent;
			}
		} else if (localName.equalsIgnoreCase(HTTPRequestConfig.MS_DMC_GET_PLAYER_STATUS_RETURNKEY_TOTAL_TRACKS)) {
			if(deviceInfo.playerStatus!=null) {
				this.deviceInfo.playerStatus.totalTracks = textcontent;
			}
		} else if (localName.equalsIgnoreCase(HTTPRequestConfig.MS_DMC_GET_PLAYER_STATUS_RETURNKEY_CURRTIME)) {
			if(deviceInfo.playerStatus!=null) {
				this.deviceInfo.playerStatus.currTime = textcontent;
			}
		} else if (localName.equalsIgnoreCase(HTTPRequestConfig.MS_DMC_GET_PLAYER_STATUS_RETURNKEY_TOTAL_TIME)) {
			if(deviceInfo.playerStatus!=null) {
				this.deviceInfo.playerStatus.totalTime = textcontent;
			}
		} else if (localName.equalsIgnoreCase(HTTPRequestConfig.MS_DMC_GET_PLAYER_STATUS_RETURNKEY_PLAYLIST_OWNER)) {
			if(deviceInfo.playerStatus!=null) {
				this.deviceInfo.playerStatus.playlistOwner = textcontent;
			}
		} else if (localName.equalsIgnoreCase(HTTPRequestConfig.MS_DMC_GET_PLAYER_STATUS_RETURNKEY_PLAYLIST_TAG)) {
			if(deviceInfo.playerStatus!=null) {
				this.deviceInfo.playerStatus.playlistTag = textcontent;
			}
		} else if (localName.equalsIgnoreCase(HTTPRequestConfig.MS_DMC_GET_PLAYER_STATUS_RETURNKEY_VOLUME)) {
			if(deviceInfo.playerStatus!=null) {
				this.deviceInfo.playerStatus.volume = textcontent;
			}
		} else if (localName.equalsIgnoreCase(HTTPRequestConfig.MS_DMC_GET_PLAYER_STATUS_RETURNKEY_MUTE)) {
			if(deviceInfo.playerStatus!=null) {
				this.deviceInfo.playerStatus.mute = textcontent;
			}
		}
	}

	public String getStatus() {
		return status;
	}

	public String getDeviceCount() {
		return deviceCount;
	}

	/**
	 * Returns the internal list itself, so changes a caller makes to it also show in later calls.
	 */
	public ArrayList<RenderListResponse.Device> getDeviceList() {
		return deviceList;
	}
}
