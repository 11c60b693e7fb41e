package com.talvetec.util.bean;

import java.util.Date;

/**
 * Rules for bean properties.
 */
public class Property {

	/**
	 * Check if a type is held as one value rather than as a bean of properties: primitives and
	 * their wrappers, String, numbers, dates and enums.
	 * 
	 * @param type property type
	 * @return true if primitive
	 */
	public static boolean isPrimitive(Class<?> type) {
		return type.isPrimitive() || type.isEnum() || String.class.equals(type) || Boolean.class.equals(type)
				|| Character.class.equals(type) || Number.class.isAssignableFrom(type) || Date.class.isAssignableFrom(type);
	}
}
