/*
 * Builds a full class model, generates its source, compiles it and checks the written text:
 * imports, annotations, corrected names, accessors and a nested enum. It also checks the errors
 * for a nested class and for a missing base path.
 */
package com.talvetec.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talvetec.code.JavaClass.Definition;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GeneratorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Reflector reflector = new Reflector();

	/**
	 * A model as a user builds it: a generic class in a package with properties, a constructor, a
	 * method, a nested enum and an annotation.
	 */
	private JavaClass model(boolean autoAnnotations) {
		// setBasePath and generatePath make the class write to gen/two/WithParams.java in the
		// temporary folder.
		JavaClass javaClass = new JavaClass("gen.two", "WithParams");
		javaClass.setBasePath(folder.getRoot());
		javaClass.generatePath();
		javaClass.setAutoAnnotations(autoAnnotations);
		javaClass.getTypeParameters().add(new JavaClass(null, "E", Definition.TYPE_VARIABLE));

		// "first-name" is not an identifier, so it yields getFirstName with @Name("first-name"),
		// plus @Required and @Default("Ann") from the flag and value.
		JavaVariable firstName = new JavaVariable(reflector.STRING, "first-name");
		firstName.setProperty(true);
		firstName.setRequired(true);
		firstName.setValue("Ann");
		javaClass.addField(firstName);
		JavaVariable names = new JavaVariable(reflector.parameterize(reflector.LIST, String.class), "names");
		names.setProperty(true);
		names.setComment("All names.");
		javaClass.addField(names);
		// "class" is a keyword: the getter is isClass, the setter setClass1 and its parameter
		// _class.
		JavaVariable classFlag = new JavaVariable(reflector.ATOMIC_BOOLEAN, "class");
		classFlag.setProperty(true);
		javaClass.addField(classFlag);
		// Adds Serializable to the implemented types and serialVersionUID = 7 to the fields.
		reflector.makeSerializable(javaClass, 7L);

		JavaMethod constructor = javaClass.addConstructor();
		// Code imports end up in the file's import list, which is why java.util.Date appears
		// there.
		constructor.getCodeImports().add("java.util.Date");
		constructor.getCode().add("Date created = new Date();");
		JavaMethod count = javaClass.addMethod("count");
		count.setReturnType(reflector.ATOMIC_INTEGER);
		count.getCode().add("return names == null ? 0 : names.size();");

		JavaClass kind = new JavaClass("gen.two", "Kind", Definition.ENUM);
		kind.setStatic(true);
		kind.setAutoAnnotations(autoAnnotations);
		// Names starting with a digit or matching a keyword get an underscore prefix and a @Name
		// with the original; the repeated "1st" is written once.
		kind.getEnumConstants().add("1st");
		kind.getEnumConstants().add("class");
		kind.getEnumConstants().add("new");
		kind.getEnumConstants().add("1st");
		// Setting the parent nests Kind inside WithParams, where it is found by getSubClasses.
		kind.setParent(javaClass);

		// Only a is set, so the annotation renders as @Pair(a = 1) and b keeps its default.
		Instance pair = reflector.reflect(Pair.class).newInstance();
		pair.get("a").setValue(1);
		javaClass.addAnnotation(pair);
		return javaClass;
	}

	/**
	 * Compiles into a fresh folder, so the test fails if the written source does not compile.
	 */
	private String generate(JavaClass javaClass, List<File> files) throws IOException {
		Generator.generateClass(reflector, javaClass, files);
		assertEquals(1, files.size());
		assertTrue(Sources.compile(folder.newFolder(), Collections.<String>emptyList(), files.get(0)));
		return new String(Files.readAllBytes(files.get(0).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void generatesCompilableSource() throws IOException {
		List<File> files = new ArrayList<File>();
		String source = generate(model(true), files);
		assertEquals(new File(folder.getRoot(), "gen/two/WithParams.java"), files.get(0));
		// Imports are sorted, with a blank line between the com and java groups and after the last
		// group.
		assertTrue(source, source.startsWith("package gen.two;\n\n"
				+ "import com.talvetec.code.Pair;\nimport com.talvetec.util.bean.Default;\n"
				+ "import com.talvetec.util.bean.Name;\nimport com.talvetec.util.bean.Required;\n\n"
				+ "import java.io.Serializable;\nimport java.util.Date;\nimport java.util.List;\n\n"
				+ "@Pair(a = 1)\npublic class WithParams<E> implements Serializable {\n"));
		assertTrue(source, source.contains("\t\t@Name(\"1st\")\n\t\t_1st,\n\t\t@Name(\"class\")\n\t\t_class,\n\t\t@Name(\"new\")\n\t\t_new;\n"));
		assertTrue(source, source.contains("\t@Required\n\t@Default(\"Ann\")\n\t@Name(\"first-name\")\n\tpublic String getFirstName() {"));
		assertTrue(source, source.contains("\t@Name(\"class\")\n\tpublic boolean isClass() {"));
		assertTrue(source, source.contains("\tpublic void setClass1(boolean _class) {"));
		assertTrue(source, source.contains("\tprivate static final long serialVersionUID = 7;"));
	}

	@Test
	public void withoutAutoAnnotationsWritesNoName() throws IOException {
		String source = generate(model(false), new ArrayList<File>());
		// With auto annotations off, no corrected name gets a @Name annotation.
		assertTrue(source, !source.contains("@Name"));
	}

	@Test
	public void rejectsNestedClassAndMissingBasePath() {
		JavaClass javaClass = model(true);
		try {
			// A nested class cannot be generated on its own; the message names its enclosing
			// class.
			Generator.generateClass(reflector, javaClass.getSubClasses().get("Kind"));
			fail();
		} catch (GeneratorException exception) {
			assertTrue(exception.getMessage().contains("'gen.two.WithParams'"));
		}
		// Without a base path generateClass throws IllegalArgumentException rather than
		// GeneratorException.
		javaClass.setBasePath(null);
		try {
			Generator.generateClass(reflector, javaClass);
			fail();
		} catch (IllegalArgumentException exception) {
			assertEquals("JavaClass must have basePath set", exception.getMessage());
		}
	}
}
