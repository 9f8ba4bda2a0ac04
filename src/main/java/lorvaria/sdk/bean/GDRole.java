/*
 * Describes a game character that the game reports to the SDK, as GDsdk.setRole does in the
 * example: ids, names, level and VIP level as strings, plus two long time values. Everything is
 * set in the constructor and there are no setters, so an instance never changes.
 */
package lorvaria.sdk.bean;

/**
 * 游戏角色信息(上报角色)
 */
public class GDRole {
	private String roleId;
	private String roleLevel;
	private String roleName;
	private String zoneId;
	private String zoneName;
	private String vipLevel;
	private long roleCTime;
	private long roleLevelMTime;

	/**
	 * All arguments are strings except the two longs, so swapping, say, roleLevel and roleName
	 * still compiles.
	 */
	public GDRole(String roleId, String roleLevel, String roleName, String zoneId, String zoneName,
			String vipLevel, long roleCTime, long roleLevelMTime) {
		this.roleId = roleId;
		this.roleLevel = roleLevel;
		this.roleName = roleName;
		this.zoneId = zoneId;
		this.zoneName = zoneName;
		this.vipLevel = vipLevel;
		this.roleCTime = roleCTime;
		this.roleLevelMTime = roleLevelMTime;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getZoneId() {
		return zoneId;
	}

	public String getZoneName() {
		return zoneName;
	}

	public String getVipLevel() {
		return vipLevel;
	}

	public long getRoleCTime() {
		return roleCTime;
	}

	public long getRoleLevelMTime() {
		return roleLevelMTime;
	}
}
