package com.zaldavia.yibaoUtils;

/**订单号工具
 */
public class OrderUtils {

	/**
	 * 补位用的n位随机数字，n <= 0 时为空串
	 * @param n 位数
	 * @return
	 */
	public static String getSizeNumber(int n) {
		return RandomUtil.getRandom(n);
	}
}
