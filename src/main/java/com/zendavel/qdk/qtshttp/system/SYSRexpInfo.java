/*
 * Groups an integer id, a disk count and a name with a growing list of SYSRexpDiskInfo entries.
 */
package com.zendavel.qdk.qtshttp.system;

import java.util.ArrayList;

public class SYSRexpInfo {
	private int encID = 0;
	private int diskNum = 0;
	private String trName = "";
	private ArrayList<SYSRexpDiskInfo> diskInfoList = new ArrayList<SYSRexpDiskInfo>();

	public int getEncID() {
		return encID;
	}

	public void setEncID(int encID) {
		this.encID = encID;
	}

	public int getDiskNum() {
		return diskNum;
	}

	public void setDiskNum(int diskNum) {
		this.diskNum = diskNum;
	}

	public String getTrName() {
		return trName;
	}

	public void setTrName(String trName) {
		this.trName = trName;
	}

	public ArrayList<SYSRexpDiskInfo> getDiskInfoList() {
		return diskInfoList;
	}

	/**
	 * Appends to the same list that getDiskInfoList returns; nothing ties diskNum to the list
	 * size, so the count is set separately.
	 */
	public void addDiskInfoList(SYSRexpDiskInfo diskInfo) {
		this.diskInfoList.add(diskInfo);
	}

}
