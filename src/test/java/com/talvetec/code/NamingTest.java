/*
 * Checks the Generator naming helpers and JavaVariable's variable, getter and setter names,
 * including corrections for keywords and leading digits.
 */
package com.talvetec.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NamingTest {

	private Reflector reflector = new Reflector();

	@Test
	public void makesIdentifiers() {
		// Separators are removed and each following letter upper-cased.
		assertEquals("fooBarBaz", Generator.getIdentifier("foo-bar.baz", true));
		// With true, keywords and names with a leading digit get an underscore prefix; with false
		// they stay as given.
		assertEquals("_class", Generator.getIdentifier("class", true));
		assertEquals("class", Generator.getIdentifier("class", false));
		assertEquals("_1st", Generator.getIdentifier("1st", true));
		assertEquals("1st", Generator.getIdentifier("1st", false));
		assertEquals("string", Generator.getLocalName("xs:string"));
		assertEquals("string", Generator.getLocalName("string"));
		assertEquals("FOO_BAR", Generator.staticName("fooBar"));
		// Underscores go only between a lower-case and an upper-case letter, so HTMLParser gets
		// none.
		assertEquals("HTMLPARSER", Generator.staticName("HTMLParser"));
		assertEquals("_1ABC", Generator.staticName("1abc"));
	}

	@Test
	public void namesVariablesAndAccessors() {
		JavaVariable maxSize = new JavaVariable(reflector.INTEGER, "maxSize");
		maxSize.setStatic(true);
		// A static variable's name is written in constant style.
		assertEquals("MAX_SIZE", maxSize.getVariableName());
		assertEquals("isActive", new JavaVariable(reflector.ATOMIC_BOOLEAN, "active").getGetter());
		JavaVariable type = new JavaVariable(reflector.STRING, "class");
		// For "class" the accessors get the suffix 1, and the name counts as corrected.
		assertEquals("getClass1", type.getGetter());
		assertEquals("setClass1", type.getSetter());
		assertTrue(type.isNameCorrection());
		assertFalse(new JavaVariable(reflector.STRING, "name").isNameCorrection());
	}
}
