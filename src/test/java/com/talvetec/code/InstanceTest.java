/*
 * Checks how instances and scopes are written as Java code: constructor calls, annotations,
 * assignment lists and formal and actual parameter lists.
 */
package com.talvetec.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

public class InstanceTest {

	private Reflector reflector = new Reflector();

	@Test
	public void rendersInstancesAsCode() {
		Instance person = reflector.parameterize(reflector.reflect(Person.class), Integer.class).newInstance();
		person.get("name").setValue("Ann");
		person.get("age").setValue(30);
		// Unset values are written as null in the constructor call.
		assertEquals("new Person<Integer>(\"Ann\", 30, null, null)", person.toString());
		// The assignment list holds only the values that were set.
		assertEquals("name = \"Ann\", age = 30", person.getAssignDefinition());

		Instance name = reflector.NAME.newInstance();
		name.get("value").setValue("x");
		assertEquals("@Name(\"x\")", name.toString());
		Instance pair = reflector.reflect(Pair.class).newInstance();
		// An annotation with no values set has no parentheses.
		assertEquals("@Pair", pair.toString());
		pair.get("a").setValue(1);
		pair.get("b").setValue("x");
		assertEquals("@Pair(a = 1, b = \"x\")", pair.toString());
	}

	@Test
	public void rendersScopes() {
		// simpleScope(5, "count") gives an Integer variable named count.
		Scope scope = reflector.simpleScope(5, "count");
		JavaVariable label = new JavaVariable(reflector.STRING, "label");
		label.setValue("x");
		scope.add(label);
		scope.get("count").setValue(5);
		assertEquals("Integer count, String label", scope.getFormalDefinition());
		assertEquals("5, \"x\"", scope.getActualDefinition());
		assertEquals("count, label", scope.getReferenceDefinion());
		assertEquals("Integer count = 5", scope.get("count").getDefinitionAssigned());
		try {
			// A scope rejects a second variable with a name it already holds.
			scope.add(new JavaVariable(reflector.STRING, "label"));
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// A null value reflects as an Object variable.
		assertSame(reflector.OBJECT, reflector.reflectVariable("nothing", null).getType());
	}
}
