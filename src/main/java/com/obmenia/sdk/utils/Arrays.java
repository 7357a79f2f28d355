/*
 * A static array helper: contain scans linearly with equals, treats a null element as matching
 * only a null item, and stops at the first match.
 */
package com.obmenia.sdk.utils;

public class Arrays {
	
	/*------------------------------------------------------------------------------------------
	 * 常用工具方法
	 -----------------------------------------------------------------------------------------*/

	/**
	 * 判断某个数组对象中是否包含指定的对象项
	 */
	public static boolean contain(Object[] array,Object item ){
		// Null or empty arrays return false.
		if(array == null || (array != null && array.length == 0)) return false;
		boolean found = false;
		for(Object o: array){
			if(o == null ? item == null : o.equals(item)) {
				found = true;
				break;
			}
		}
		return found;
	}
}
