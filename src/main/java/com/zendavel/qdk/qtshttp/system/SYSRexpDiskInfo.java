/*
 * Records a single installed-or-not flag per disk, false until setInstalled is called.
 */
package com.zendavel.qdk.qtshttp.system;

public class SYSRexpDiskInfo {
	private boolean isInstalled = false;

	public boolean isInstalled() {
		return isInstalled;
	}

	public void setInstalled(boolean isInstalled) {
		this.isInstalled = isInstalled;
	}
}
