/*
 * Plain mutable holder for one volume's descriptive values; nothing validates or links them, so
 * the setters accept any input.
 */
package com.zendavel.qdk.qtshttp.system;

public class SYSDiskVolumeInfo {
	/**
	 * The string fields start null, so getVolNo, getPoolId, getVolLabel and getVolType return null
	 * until set; volStatus starts at 0 and isStatic at false.
	 */
	private String volNo;
	private int volStatus;

	private String poolId;

	private String volLabel;
	private String volType;
	private boolean isStatic = false;

	public String getVolNo() {
		return volNo;
	}

	public void setVolNo(String volNo) {
		this.volNo = volNo;
	}

	public int getVolStatus() {
		return volStatus;
	}

	public void setVolStatus(int volStatus) {
		this.volStatus = volStatus;
	}

	public String getVolLabel() {
		return volLabel;
	}

	public void setVolLabel(String volLabel) {
		this.volLabel = volLabel;
	}

	public String getVolType() {
		return volType;
	}

	public void setVolType(String volType) {
		this.volType = volType;
	}

	public boolean isStatic() {
		return isStatic;
	}

	public void setStatic(boolean isStatic) {
		this.isStatic = isStatic;
	}

	public String getPoolId() {
		return poolId;
	}

	public void setPoolId(String poolId) {
		this.poolId = poolId;
	}

}
