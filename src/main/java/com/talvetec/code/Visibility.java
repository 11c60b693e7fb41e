package com.talvetec.code;

/**
 * Visibility of class references.
 */
public enum Visibility {
	/** Private class reference */
	PRIVATE("private"),

	/** Protected class reference */
	PROTECTED("protected"),

	/** Public class reference */
	PUBLIC("public");

	/**
	 * The keyword exactly as written in Java source.
	 */
	private String modifier;

	private Visibility(String modifier) {
		this.modifier = modifier;
	}

	public String getModifier() {
		return modifier;
	}
}
