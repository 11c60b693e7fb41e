/*
 * Checks that the reflector keeps source order for methods and fields, attaches nested classes to
 * their parent, and reads annotation values with defaults. It also checks parameter names when a
 * class has no debug information, and that proxy classes map to their superclass.
 */
package com.talvetec.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javassist.util.proxy.ProxyFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReflectorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Reflector reflector = new Reflector();

	/**
	 * Collects each method's definition, so whole lists can be compared in order.
	 */
	private static List<String> definitions(JavaClass javaClass) {
		List<String> definitions = new ArrayList<String>();
		for (JavaMethod method : javaClass.getMethods()) {
			definitions.add(method.getDefinition(false));
		}
		return definitions;
	}

	@Test
	public void reflectsBeanInSourceOrder() {
		JavaClass person = reflector.reflect(Person.class);
		assertEquals("public class Person<T extends Number> implements Serializable", person.getClassDefinition());
		// Constructors and methods appear in source order, and the parameter names come from the
		// class file.
		assertEquals(Arrays.asList("public Person()", "public Person(String name, int age)", "public String getName()",
				"public void setName(String name)", "public int getAge()", "public void setAge(int age)",
				"public boolean isActive()", "public void setActive(boolean active)", "public String getNickname()",
				"public String greet(String other, long times)", "public static int add(int a, int b)",
				"public E extends Comparable<E> max(E[] extends Comparable<E> values)",
				"public void wild(List<? extends Number> a, List<? super Integer> b)"), definitions(person));
		// Fields keep declaration order, including serialVersionUID.
		assertEquals(Arrays.asList("serialVersionUID", "name", "age", "active"), new ArrayList<String>(person.getFields().keySet()));
		assertEquals("int age", person.getFields().get("age").getDefinition(false));

		// The same reflector is reused, so nested classes attach to the Person model already
		// reflected above.
		List<JavaClass> nested = reflector.reflect(Person.Kind.class, Person.Address.class);
		JavaClass kind = nested.get(0);
		assertEquals(Arrays.asList("FRIEND", "FOE"), kind.getEnumConstants());
		assertSame(person, kind.getParent());
		assertEquals("com.talvetec.code.Person$Kind", kind.getLoaderTypeName());
		assertSame(nested.get(1), person.getSubClasses().get("Address"));
	}

	@Test
	public void reflectsAnnotationValuesOfANewAnnotationType() {
		JavaClass person = reflector.reflect(Person.class);
		assertEquals("@Pair(a = 1, b = \"x\")", person.getAnnotations().values().iterator().next().toString());
		Instance age = person.getAccessors().get("age").getAnnotation().values().iterator().next();
		// b was not set on getAge, so its default "d" is read from the annotation type.
		assertEquals("@Pair(a = 2, b = \"d\")", age.toString());
	}

	@Test
	public void namesParametersByPositionWithoutDebugInformation() throws Exception {
		File source = Sources.write(folder.newFolder(), "plain.Plain",
				"package plain; public class Plain { public int sum(int first, long second) { return first; } }");
		File classes = folder.newFolder();
		// -g:none leaves out the local variable table, so parameters are named arg0 and arg1 by
		// position.
		assertTrue(Sources.compile(classes, Arrays.asList("-g:none"), source));
		URLClassLoader loader = new URLClassLoader(new URL[] { classes.toURI().toURL() });
		JavaClass plain = reflector.reflect(loader.loadClass("plain.Plain"));
		assertEquals(Arrays.asList("public Plain()", "public int sum(int arg0, long arg1)"), definitions(plain));
		loader.close();
	}

	@Test
	public void unproxiesAndParameterizes() {
		ProxyFactory factory = new ProxyFactory();
		factory.setSuperclass(Person.class);
		JavaClass person = reflector.reflect(Person.class);
		// A javassist proxy subclass reflects to the same model as Person itself.
		assertSame(person, reflector.reflect(factory.createClass()));
		assertEquals("Person<Integer>", reflector.parameterize(person, Integer.class).getTypeName(false));
	}
}
