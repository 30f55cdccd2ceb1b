package com.obmerex.channel.sdk.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathUtil {
	/** a / b with two decimal places: "1234" / "100" gives "12.34". */
	public static String div(String a, String b) {
		return new BigDecimal(a).divide(new BigDecimal(b), 2, RoundingMode.HALF_UP).toPlainString();
	}
}
