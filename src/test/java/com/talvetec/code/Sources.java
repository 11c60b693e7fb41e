package com.talvetec.code;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tools.ToolProvider;

/**
 * Writes and compiles Java sources for the tests.
 */
final class Sources {

	/**
	 * Write a class's source below a folder, in its package's path.
	 */
	static File write(File folder, String className, String source) throws IOException {
		File file = new File(folder, className.replace('.', '/') + ".java");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), source.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/**
	 * Compile sources against the test class path into a folder.
	 * 
	 * @return true if javac reported no error
	 */
	static boolean compile(File outputFolder, List<String> options, File... sources) {
		List<String> arguments = new ArrayList<String>(options);
		arguments.addAll(Arrays.asList("-d", outputFolder.getPath(), "-cp", System.getProperty("java.class.path")));
		for (File source : sources) {
			arguments.add(source.getPath());
		}
		return ToolProvider.getSystemJavaCompiler().run(null, null, null, arguments.toArray(new String[0])) == 0;
	}
}
