package com.talvetec.util.bean;

/**
 * An instance whose type is a custom type.
 */
public interface CustomInstance {

	/**
	 * Get type.
	 * 
	 * @return custom type
	 */
	CustomType getType();
}
