/*
 * Compiles successive versions of dyn.Greeting into the test classes folder and checks that
 * DynamicClassLoader loads a class once, keeps returning it from new loaders, and loads the new
 * version after unload.
 */
package com.talvetec.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DynamicClassLoaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Compile a version of dyn.Greeting into the test classes folder. */
	private void compile(String version) throws Exception {
		// The class files go to where this test class was loaded from, so DynamicClassLoader can
		// find them.
		File classes = new File(DynamicClassLoaderTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File source = Sources.write(folder.newFolder(), "dyn.Greeting",
				"package dyn; public class Greeting { public String toString() { return \"" + version + "\"; } }");
		assertTrue(Sources.compile(classes, Collections.<String>emptyList(), source));
	}

	@Test
	public void loadsUnloadsAndReloads() throws Exception {
		compile("v1");
		Class<?> first = new DynamicClassLoader().loadClass("dyn.Greeting");
		assertTrue(first.getClassLoader() instanceof DynamicClassLoader);
		assertEquals("v1", first.newInstance().toString());
		// A second loader returns the same Class object, so loaded classes are shared across
		// instances until unloaded.
		assertSame(first, new DynamicClassLoader().loadClass("dyn.Greeting"));

		compile("v2");
		((DynamicClassLoader) first.getClassLoader()).unload();
		Class<?> second = new DynamicClassLoader().loadClass("dyn.Greeting");
		assertNotSame(first, second);
		assertEquals("v2", second.newInstance().toString());
		// JDK classes come back as the system's own classes.
		assertSame(String.class, new DynamicClassLoader().loadClass("java.lang.String"));
	}
}
