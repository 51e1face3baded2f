/*
 * Holds two boolean flags, both false until set; the accessor names drop the fields' is prefix, as
 * bean conventions do.
 */
package com.zendavel.qdk.qtshttp.system;

public class SYSDiskModelLimitInfo {
	private boolean isStorageV2 = false;
	private boolean isSnapShot = false;

	public boolean isStorageV2() {
		return isStorageV2;
	}

	public void setStorageV2(boolean isStorageV2) {
		this.isStorageV2 = isStorageV2;
	}

	public boolean isSnapShot() {
		return isSnapShot;
	}

	public void setSnapShot(boolean isSnapShot) {
		this.isSnapShot = isSnapShot;
	}
}
