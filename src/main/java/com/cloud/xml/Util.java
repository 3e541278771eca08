/*
 * Static helpers for lenient number parsing and for null-or-empty checks on strings, lists and
 * maps.
 */
package com.cloud.xml;

import java.util.List;
import java.util.Map;

public class Util {
	
	/**
	 * 将数字类型字符串转化为int数值
	 * @param sValue
	 * @return
	 */
	public static int parseInt(String sValue) {
		// Falls back to 0 when the text is null or not a whole number, so "12" gives 12 while
		// "12a" or null gives 0.
		int iValue=0;
		try {
			iValue=Integer.parseInt(sValue);
		} catch(NumberFormatException e) {
			
		}
		return iValue;
	}
	
	/**
	 * 字符串是否为null或空字符串
	 * @param sValue
	 * @return
	 */
	public static boolean isNullOrEmpty(String sValue) {
		// Whitespace-only text counts as empty, so "  " returns true.
		if (sValue!=null && !"".equals(sValue.trim())) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * 集合是否为null或者长度为0
	 * @param list
	 * @return
	 */
	public static boolean isNullOrZero(@SuppressWarnings("rawtypes") List list) {
		if (list!=null && list.size()>=1) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Map是否为null或者长度为0
	 * @param map
	 * @return
	 */
	public static boolean isNullOrZero(@SuppressWarnings("rawtypes") Map map) {
		if (map!=null && map.size()>=1) {
			return false;
		} else {
			return true;
		}
	}

}
