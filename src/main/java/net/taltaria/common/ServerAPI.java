/*
 * Builds the forum API's device-registration and software-version endpoint URLs from one shared
 * base.
 */
package net.taltaria.common;

public class ServerAPI {

	private static final String API = "http://api.forum.example/index.php?s=/Api/";

	public static String postDeviceUrl() {
		return API + "Device/add";
	}

	public static String postSoftwareVersionUrl() {
		return API + "Software/version";
	}
}
