package net.taltaria.model;

/**
 * The newest version of the app: its version code, force ("0" no prompt, "1" an update that
 * can't be declined, other values an optional one), description and download URL.
 */
public class SoftwareVersion extends BaseModel {

	private String version;
	private String force;
	private String description;
	private String downloadurl;

	public String getVersion() { return version; }
	public String getForce() { return force; }
	public String getDescription() { return description; }
	public String getDownloadurl() { return downloadurl; }
}
