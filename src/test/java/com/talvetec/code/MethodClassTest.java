/*
 * Wraps reflected Person methods in MethodClass, fills the parameter values by name and invokes
 * them.
 */
package com.talvetec.code;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MethodClassTest {

	private Reflector reflector = new Reflector();

	private JavaMethod method(String methodName) {
		for (JavaMethod method : reflector.reflect(Person.class).getMethods()) {
			if (method.getName().equals(methodName)) {
				return method;
			}
		}
		throw new AssertionError(methodName);
	}

	private MethodInstance request(String methodName) {
		// The instance has one variable per method parameter, named as in the reflected method.
		return (MethodInstance) new MethodClass(method(methodName)).newInstance();
	}

	@Test
	public void invokesReflectedMethods() throws Exception {
		MethodInstance greet = request("greet");
		greet.get("other").setValue("Bob");
		greet.get("times").setValue(2L);
		assertEquals("Ann greets Bob 2 times", greet.invoke(new Person<Integer>("Ann", 30)));

		MethodInstance add = request("add");
		add.get("a").setValue(2);
		add.get("b").setValue(3);
		// add is static, so it is invoked with a null target.
		assertEquals(5, add.invoke(null));

		assertEquals(Person.class.getMethod("getName"), method("getName").getMethod());
	}
}
