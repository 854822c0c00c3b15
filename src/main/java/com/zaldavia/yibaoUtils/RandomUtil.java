/*
 * Builds strings of n random decimal digits from one shared Random.
 */
package com.zaldavia.yibaoUtils;

import java.util.Random;

/**随机数工具
 */
public class RandomUtil {
	private static final Random random = new Random();

	/**
	 * n位随机数字，n <= 0 时为空串
	 * @param n 位数
	 * @return
	 */
	public static String getRandom(int n) {
		// Each digit comes from nextInt(10), so getRandom(3) may give 047, leading zero kept.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}
}
