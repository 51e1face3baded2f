/*
 * Carries two string values that start empty rather than null; the fields are public, so callers
 * can bypass the accessors.
 */
package com.zendavel.qdk.qtshttp.system;

public class RegFanInfo {
	public String reg_fan = "";
	public String reg_fan_fail = "";

	public String getReg_fan() {
		return reg_fan;
	}

	public void setReg_fan(String reg_fan) {
		this.reg_fan = reg_fan;
	}

	public String getReg_fan_fail() {
		return reg_fan_fail;
	}

	public void setReg_fan_fail(String reg_fan_fail) {
		this.reg_fan_fail = reg_fan_fail;
	}

}
