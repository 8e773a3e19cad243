/*
 * Sets every element of the given varargs array to null, and ignores a null array.
 */
package com.raltalia.landlord.utils;

public class NullUtils {
	public static void setObjNull(Object... objects) {
		if (objects != null) {
			for (int i = 0; i < objects.length; i++) {
				objects[i] = null;
			}
		}
	}
}
