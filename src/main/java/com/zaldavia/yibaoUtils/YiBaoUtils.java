package com.zaldavia.yibaoUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**日期工具
 */
public class YiBaoUtils {

	/**
	 * 按格式取当前时间
	 * @param pattern 如 yyyyMMddHHmm
	 * @return
	 */
	public static String getSystemDateByType(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * 当前时间 yyyy-MM-dd HH:mm:ss
	 * @return
	 */
	public static String getSystemDate() {
		return getSystemDateByType("yyyy-MM-dd HH:mm:ss");
	}
}
