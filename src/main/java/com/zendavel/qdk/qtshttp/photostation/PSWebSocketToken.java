/*
 * Carries three values from a photo-station response, a token, a guest_download string and an
 * integer hide_gps, on top of the fields inherited from PSResponseBaseObject.
 */
package com.zendavel.qdk.qtshttp.photostation;

public class PSWebSocketToken extends PSResponseBaseObject {

	/**
	 * The string fields start as empty strings, so their getters return "" rather than null until
	 * a setter is called.
	 */
	private String token="";
	private String guest_download="";
	private int hide_gps;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getGuest_download() {
		return guest_download;
	}

	public void setGuest_download(String guest_download) {
		this.guest_download = guest_download;
	}

	public int getHide_gps() {
		return hide_gps;
	}

	public void setHide_gps(int hide_gps) {
		this.hide_gps = hide_gps;
	}
}
