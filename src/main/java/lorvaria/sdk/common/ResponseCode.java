/*
 * Integer result codes for platform login outcomes, plus PLATFORM_HIDDEN at 3.
 */
package lorvaria.sdk.common;

/**
 * 返回的相应码
 * 
 */
public class ResponseCode {
	/** 登陆成功 */
	public static final int PLATFORM_LOGIN_SUCCESS = 0;
	/** 登陆失败 */
	public static final int PLATFORM_LOGIN_FAIL = 1;
	/** 取消登陆 */
	public static final int PLATFORM_LOGIN_CANCEL = 2;
	public static final int PLATFORM_HIDDEN = 3;
}
