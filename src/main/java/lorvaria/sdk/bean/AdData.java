/*
 * Mutable holder for one ad entry: a name, litpic, url and an int status. It is built through the
 * constructor and then changed field by field through setters, and it holds no logic.
 */
package lorvaria.sdk.bean;

/**
 * 广告数据
 */
public class AdData {
	private String name;
	private String litpic;
	private String url;
	private int status;

	public AdData(String name, String litpic, String url, boolean isshow, int status) {
		this.name = name;
		this.litpic = litpic;
		this.url = url;
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLitpic(String litpic) {
		this.litpic = litpic;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
