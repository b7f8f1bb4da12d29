/*
 * Holds a software update record as five strings: version, force flag, software name, description
 * and download URL. The version and force flag have setters but no getters here, so only the name,
 * description and URL can be read back through this class.
 */
package net.taltaria.lottery.type;

public class SoftwareUpdate {

	private String android_version;
	private String android_force;
	private String android_softname;
	private String android_updata_description;
	private String android_download_url;

	public void setAndroid_version(String android_version) { this.android_version = android_version; }
	public void setAndroid_force(String android_force) { this.android_force = android_force; }
	public String getAndroid_softname() { return android_softname; }
	public void setAndroid_softname(String android_softname) { this.android_softname = android_softname; }
	public String getAndroid_updata_description() { return android_updata_description; }
	public void setAndroid_updata_description(String description) { this.android_updata_description = description; }
	public String getAndroid_download_url() { return android_download_url; }
	public void setAndroid_download_url(String android_download_url) { this.android_download_url = android_download_url; }
}
