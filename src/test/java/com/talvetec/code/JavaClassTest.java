/*
 * Checks JavaClass type naming for generic, array and nested types, assignability with
 * type-variable bounds, removal of redundant interfaces and the primitive flag.
 */
package com.talvetec.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class JavaClassTest {

	/**
	 * These fields exist only so their generic types can be reflected through field().
	 */
	private Map<String, List<Integer>> map;
	private List<String>[] lists;
	private Map.Entry<String, Integer> entry;
	private Map<List<String>, List<List<Integer>>[]> repeated;

	private Reflector reflector = new Reflector();

	private JavaClass field(String name) throws NoSuchFieldException {
		return reflector.reflect(JavaClassTest.class.getDeclaredField(name).getGenericType());
	}

	@Test
	public void namesGenericTypes() throws NoSuchFieldException {
		// With false, names are simple; with true they are fully qualified, including type
		// arguments.
		assertEquals("Map<String, List<Integer>>", field("map").getTypeName(false));
		assertEquals("java.util.Map<java.lang.String, java.util.List<java.lang.Integer>>", field("map").getTypeName(true));
		assertEquals("List<String>[]", field("lists").getTypeName(false));
		assertEquals("Map<List<String>, List<List<Integer>>[]>", field("repeated").getTypeName(false));
		JavaClass entry = field("entry");
		assertEquals("Entry<String, Integer>", entry.getTypeName(false));
		// The source name of a nested type uses dots, while the loader name uses "$" as
		// Class.forName expects.
		assertEquals("java.util.Map.Entry<java.lang.String, java.lang.Integer>", entry.getTypeName(true));
		assertEquals("java.util.Map$Entry", entry.getLoaderTypeName());
		assertSame(int[].class, reflector.reflect(int[].class).getType());
		// A type variable such as Person's T has no Java class.
		assertNull(reflector.reflect(Person.class).getTypeParameters().get(0).getType());
	}

	@Test
	public void checksAssignmentAndParameters() {
		JavaClass person = reflector.reflect(Person.class);
		JavaClass numberVariable = person.getTypeParameters().get(0);
		assertTrue(reflector.COLLECTION.isAssignableFrom(reflector.reflect(ArrayList.class)));
		assertFalse(reflector.STRING.isAssignableFrom(reflector.INTEGER));
		// T extends Number, so Integer is accepted and String is not.
		assertTrue(numberVariable.isAssignableFrom(reflector.INTEGER));
		assertFalse(numberVariable.isAssignableFrom(reflector.STRING));
		try {
			// String violates T's bound Number, so parameterizing throws.
			person.parameterize(reflector.STRING);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void removesRedundantInterfacesAndRejectsImplementedClass() {
		JavaClass myList = new JavaClass("x", "MyList");
		myList.setExtendsClass(reflector.reflect(ArrayList.class));
		JavaClass comparable = reflector.reflect(Comparable.class);
		myList.getImplementsClasses().addAll(Arrays.asList(reflector.LIST, reflector.SERIALIZABLE, comparable));
		// ArrayList already implements List and Serializable, so only Comparable remains.
		myList.removeRedundantInterfaces();
		assertEquals(Arrays.asList(comparable), myList.getImplementsClasses());
		myList.getImplementsClasses().add(reflector.reflect(ArrayList.class));
		try {
			// A class in the implements list makes getClassDefinition throw.
			myList.getClassDefinition();
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void tellsPrimitiveTypes() {
		assertTrue(reflector.STRING.isPrimitive());
		assertTrue(reflector.ATOMIC_INTEGER.isPrimitive());
		assertFalse(reflector.LIST.isPrimitive());
		JavaClass unknown = new JavaClass("x", "Unknown");
		assertFalse(unknown.isPrimitive());
		// setPrimitive overrides the check that is based on the type.
		unknown.setPrimitive(true);
		assertTrue(unknown.isPrimitive());
	}
}
