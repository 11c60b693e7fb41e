/*
 * Checks which accessors the reflector finds on a bean subclass, and which getter and setter
 * methods addAccessor creates on a new class model.
 */
package com.talvetec.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talvetec.code.JavaClass.Accessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class AccessorTest {

	private Reflector reflector = new Reflector();

	@Test
	public void findsPropertiesOfReflectedSubclass() {
		Map<String, Accessor> accessors = reflector.reflect(Employee.class).getAccessors();
		// Order is Person's properties first, then Employee's own; nick comes from the @Name on
		// getNickname, and salary has only a setter.
		assertEquals(Arrays.asList("name", "age", "active", "nick", "manager", "salary"), new ArrayList<String>(accessors.keySet()));
		// Employee overrides getName, so the getter found is the subclass's method.
		assertEquals("Employee", accessors.get("name").getGetter().getOwner().getName());
		assertEquals("getNickname", accessors.get("nick").getGetter().getName());
		assertEquals("isActive", accessors.get("active").getGetter().getName());
		// A setter alone still makes a property, with a null getter.
		assertNull(accessors.get("salary").getGetter());
		assertEquals("long salary", accessors.get("salary").toString());
	}

	@Test
	public void addsAccessorMethods() {
		JavaClass javaClass = new JavaClass("x", "Bean");
		// ATOMIC_BOOLEAN becomes primitive boolean, so the getter takes the "is" prefix.
		javaClass.addAccessor(reflector.ATOMIC_BOOLEAN, "flag");
		javaClass.addAccessor(reflector.STRING, "name");
		Map<String, Accessor> accessors = javaClass.getAccessors();
		assertEquals("{flag=boolean flag, name=String name}", accessors.toString());
		assertEquals("isFlag", accessors.get("flag").getGetter().getName());
		assertEquals("setFlag", accessors.get("flag").getSetter().getName());
		assertEquals("public String getName()", accessors.get("name").getGetter().toString());
		assertEquals("setName", accessors.get("name").getSetter().getName());
	}
}
