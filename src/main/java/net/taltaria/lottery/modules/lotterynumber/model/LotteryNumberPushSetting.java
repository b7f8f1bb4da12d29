/*
 * Holds one lottery type's push-notification setting: its name, id, icon, an explicit switch
 * value, and a string of ids the switch can be derived from when no explicit value is set.
 */
package net.taltaria.lottery.modules.lotterynumber.model;

public class LotteryNumberPushSetting extends BaseModel {
	private static final long serialVersionUID = 1L;
	/** 彩种名称 */
	private String lotName;
	/**
	 * @return the icon
	 */
	public String getIcon() {
		return icon;
	}

	/**
	 * @param icon the icon to set
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}

	/** 彩种标识 */
	private String lotId;
	/** 彩种图标 */
	private String icon;
	/** 彩种推送开关 */
	private int value = -1;
	private String lotids;

	public LotteryNumberPushSetting(String lotName, String lotId, String lotids) {
		super();
		this.lotName = lotName;
		this.lotId = lotId;
		this.lotids = lotids;
	}

	public String getLotName() {
		return lotName;
	}

	public void setLotName(String lotName) {
		this.lotName = lotName;
	}

	public String getLotId() {
		return lotId;
	}

	public void setLotId(String lotId) {
		this.lotId = lotId;
	}

	public int getValue() {
		// An explicit value of 0 or more wins; otherwise the result is 1 if lotId occurs as a
		// substring anywhere in lotids. For example, value -1, lotids "a1,b2" and lotId "b2" gives
		// 1, while a null or empty lotids gives 0.
		return value > -1 ? value : (lotids != null && lotids.length() != 0 && (lotids.indexOf(lotId) > -1) ? 1 : 0);
	}

	public void setValue(int value) {
		this.value = value;
	}

	public String getLotids() {
		return lotids;
	}

	public void setLotids(String lotids) {
		this.lotids = lotids;
	}

}
