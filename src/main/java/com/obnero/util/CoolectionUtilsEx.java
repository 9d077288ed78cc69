/*
 * Splits a list into consecutive groups of a fixed size, where the last group may be shorter.
 */
package com.obnero.util;

import java.util.ArrayList;
import java.util.List;

public class CoolectionUtilsEx {
	/**
	 * 把一个datas内容，分成arrayLength大小的List<List>
	 * 
	 * @param datas
	 *            原始的Lis
	 * @param arrayLength
	 *            分成每组多少大小的
	 * 
	 * @return List<List> 分组后
	 */
	public static <T> List<List<T>> convertArray(List<T> datas, int arrayLength) {
		List<List<T>> result = new ArrayList<List<T>>();
		List<T> array = null;
		int i = 0;
		for (T data : datas) {
			// For 5 items and length 2 this gives [[1,2],[3,4],[5]]; an empty list gives an empty
			// result, and a length of 0 throws an ArithmeticException on the modulo.
			if (i % arrayLength == 0) {
				array = new ArrayList<T>(arrayLength);
			}
			array.add(data);
			if ((i+1) % arrayLength == 0 || i == datas.size() - 1) {
				result.add(array);
			}
			i++;
		}
		return result;
	}
}
