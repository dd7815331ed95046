/*
 * Public-field holder for the logged-in user; any field left unset stays null.
 */
package com.qz.simple.activity;

public class SdkLoginData {
	public String userID;
	public String sdkUserID;
	public String username;
	public String sdkUsername;
	public String token;
	public String deviceId;
	public String extension;
}
