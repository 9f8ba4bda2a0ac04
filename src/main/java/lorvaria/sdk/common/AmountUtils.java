/*
 * Converts an amount in fen, given as a whole-number string, to yuan.
 */
package lorvaria.sdk.common;

import java.math.BigDecimal;

/**
 * 金额转换
 */
public class AmountUtils {

	/**
	 * 分转元,保留两位小数("600" -> "6.00")
	 *
	 * @throws NumberFormatException 金额不是整数
	 */
	public static String changeF2Y(String amount) {
		// Division by 100 is always exact, and setScale(2) only pads: "650" gives 6.5, then
		// "6.50"; "-5" gives "-0.05".
		return new BigDecimal(Long.parseLong(amount)).divide(new BigDecimal(100)).setScale(2).toString();
	}
}
