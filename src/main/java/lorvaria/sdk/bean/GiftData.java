/*
 * Read-only holder for one gift pack in a list or detail view. Nothing in the class assigns its
 * fields, so each stays null or 0 unless it is filled from outside these methods.
 */
package lorvaria.sdk.bean;

/**
 * 礼包数据(列表与详情)
 * status: 0 可领取, -1 未开始, -2 已领完(淘号), -3 已结束
 */
public class GiftData {
	private String aid;
	private String icon;
	private String dname;
	private String title;
	private String reward;
	/**
	 * An unfilled instance reads 0 here, which the status list above treats as claimable.
	 */
	private int status;
	private String proportion;
	private String operat;
	private String dateline;
	private String endline;
	private String introduction;

	public String getAid() {
		return aid;
	}

	public String getIcon() {
		return icon;
	}

	public String getDname() {
		return dname;
	}

	public String getTitle() {
		return title;
	}

	public String getReward() {
		return reward;
	}

	public int getStatus() {
		return status;
	}

	public String getProportion() {
		return proportion;
	}

	public String getOperat() {
		return operat;
	}

	public String getDateline() {
		return dateline;
	}

	public String getEndline() {
		return endline;
	}

	public String getIntroduction() {
		return introduction;
	}
}
