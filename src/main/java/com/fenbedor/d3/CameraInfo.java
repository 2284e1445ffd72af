/*
 * Camera details filled by cameraOn; a type of 3 or 4 makes the call fragment fetch an AWS
 * certificate before connecting.
 */
package com.fenbedor.d3;

/**
 * RenlaRo cam data
 */
class CameraInfo {
	public String uid;
	public String name;
	public String thing;
	public String login;
	public String password;
	public Integer type;
}
