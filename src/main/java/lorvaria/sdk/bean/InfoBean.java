/*
 * Mutable holder for one account's data: the numeric openId, token, account and password, phone
 * binding, identity fields and two URLs. In the example the login callback receives one and reads
 * getAccount() and getOpenId(). kaurl and gonglueurl have getters only, so they cannot be changed
 * through this class's methods.
 */
package lorvaria.sdk.bean;

/**
 * 账号信息(登录、注册返回,本地数据库保存)
 */
public class InfoBean {
	/**
	 * A long, so an unset instance reads 0.
	 */
	private long openId;
	private String token;
	/**
	 * Stored as a plain long; this class gives it no unit.
	 */
	private long timestamp;
	private int status;
	private String account;
	private String password;
	private String bindPhone;
	private String isidcard;
	private String idtype;
	private String fullname;
	private String kaurl;
	private String gonglueurl;

	public long getOpenId() {
		return openId;
	}

	public void setOpenId(long openId) {
		this.openId = openId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getBindPhone() {
		return bindPhone;
	}

	public void setBindPhone(String bindPhone) {
		this.bindPhone = bindPhone;
	}

	public String getIsidcard() {
		return isidcard;
	}

	public void setIsidcard(String isidcard) {
		this.isidcard = isidcard;
	}

	public String getIdtype() {
		return idtype;
	}

	public void setIdtype(String idtype) {
		this.idtype = idtype;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getKaurl() {
		return kaurl;
	}

	public String getGonglueurl() {
		return gonglueurl;
	}
}
