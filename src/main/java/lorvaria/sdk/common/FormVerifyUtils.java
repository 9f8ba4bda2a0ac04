/*
 * Validates account names, passwords, mobile numbers and 18-digit ID numbers with whole-string
 * patterns; the ID check also tests the birth date and the check character.
 */
package lorvaria.sdk.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 表单校验
 */
public class FormVerifyUtils {
	private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String ID_CHECKS = "10X98765432";

	/** 账号:6-16位字母或数字 */
	public static boolean checkUserName(String name) {
		return name != null && name.matches("[A-Za-z0-9]{6,16}");
	}

	/** 密码:6-16位字母或数字 */
	public static boolean checkPassword(String password) {
		return password != null && password.matches("[A-Za-z0-9]{6,16}");
	}

	/** 手机号:11位,1开头,第二位3-9 */
	public static boolean checkMobile(String mobile) {
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	/** 18位身份证号:出生日期有效,校验位正确(ISO 7064 MOD 11-2) */
	public static boolean isLegalId(String id) {
		if (id == null || !id.matches("\\d{17}[0-9Xx]")) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		try {
			// Characters 7 to 14 hold the birth date. With lenient parsing off, an impossible date
			// such as 20230230 is rejected instead of being rolled over.
			format.parse(id.substring(6, 14));
		} catch (ParseException e) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		// The weighted sum modulo 11 picks the expected check character; for example, a sum of 23
		// gives index 1, which is '0'. A lower-case x matches 'X'.
		return ID_CHECKS.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}
}
