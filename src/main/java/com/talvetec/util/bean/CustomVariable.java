package com.talvetec.util.bean;

/**
 * A variable whose type is a custom type.
 */
public interface CustomVariable {

	/**
	 * Get type.
	 * 
	 * @return custom type
	 */
	CustomType getType();
}
