/*
 * Keeps three process-wide boolean flags in one lazily created instance, read and written through
 * plain getters and setters with no further logic.
 */
package com.zensatra.sdk.core;

public class ConfigInfo {

	private static ConfigInfo configInfo=null;
	
	private boolean hasCheckPrivacy = false;
	
	private boolean onePassProtocol;
	
	private boolean phoneProtocol;
	/**
	 * Creates the instance on first call, rechecking inside the class lock so that two racing
	 * threads build only one.
	 */
	public static ConfigInfo getInstance() {
		if(configInfo==null){
			synchronized (ConfigInfo.class) {
				if(configInfo==null){
					configInfo=new ConfigInfo();
				}
			}
		}
		return configInfo;
	}

	public boolean isHasCheckPrivacy() {
		return hasCheckPrivacy;
	}

	public boolean isOnePassProtocol() {
		return onePassProtocol;
	}

	public boolean isPhoneProtocol() {
		return phoneProtocol;
	}

	public void setHasCheckPrivacy(boolean hasCheckPrivacy) {
		this.hasCheckPrivacy = hasCheckPrivacy;
	}


	public void setOnePassProtocol(boolean onePassProtocol) {
		this.onePassProtocol = onePassProtocol;
	}

	public void setPhoneProtocol(boolean phoneProtocol) {
		this.phoneProtocol = phoneProtocol;
	}
}
