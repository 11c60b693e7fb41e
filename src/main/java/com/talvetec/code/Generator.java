/*
 * Writes Java source files from JavaClass models and provides the helpers that shape identifiers
 * and constant names. The public generateClass takes a top-level class and derives its file below
 * basePath from the path and simple name. It creates the directories and writes the package line,
 * a sorted import block and then the body. The body writer recurses into nested classes in the
 * same stream, emitting sections in a fixed order: comment and annotations, header, nested
 * classes, enum constants, fields, constructors, accessors, other methods. Imports come from a
 * separate recursive walk over the same class tree, which also adds the @Name, @Default and
 * @Required annotation types the writers may print.
 */
package com.talvetec.code;

import com.talvetec.util.bean.Default;
import com.talvetec.util.bean.Name;
import com.talvetec.util.bean.Required;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Code generation utility.
 */
public class Generator {

    /**
     * Splits XML-style names at '-' or '.', e.g. "order-item.id" becomes "order", "item" and "id".
     */
    public static final Pattern XML_NAME_SEPARATOR = Pattern.compile("\\-|\\.");

    /**
     * Built on first use by getReservedWords().
     */
    private static Set<String> reservedWords;

    /**
     * Retrieves set of reserved java identifiers.
     *
     * @return set
     */
    private static Set<String> getReservedWords() {

        // Filled once on first call and reused afterwards.
        if (reservedWords == null) {

            reservedWords = new HashSet<String>();
            reservedWords.add("class");
            reservedWords.add("interface");
            reservedWords.add("enum");
            reservedWords.add("package");
            reservedWords.add("for");
            reservedWords.add("if");
            reservedWords.add("do");
            reservedWords.add("while");
            reservedWords.add("continue");
            reservedWords.add("volatile");
            reservedWords.add("transient");
            reservedWords.add("instanceof");
            reservedWords.add("super");
            reservedWords.add("this");
            reservedWords.add("synchronized");
            reservedWords.add("else");
            reservedWords.add("static");
            reservedWords.add("final");
            reservedWords.add("public");
            reservedWords.add("private");
            reservedWords.add("protected");
            reservedWords.add("abstract");
            reservedWords.add("native");
            reservedWords.add("implements");
            reservedWords.add("extends");
            reservedWords.add("int");
            reservedWords.add("long");
            reservedWords.add("char");
            reservedWords.add("void");
            reservedWords.add("byte");
            reservedWords.add("short");
            reservedWords.add("float");
            reservedWords.add("double");
            reservedWords.add("boolean");
            reservedWords.add("return");
            reservedWords.add("switch");
            reservedWords.add("case");
            reservedWords.add("break");
            reservedWords.add("try");
            reservedWords.add("catch");
            reservedWords.add("finally");
            reservedWords.add("throw");
            reservedWords.add("throws");
            reservedWords.add("const");
            reservedWords.add("goto");
            reservedWords.add("true");
            reservedWords.add("false");
            reservedWords.add("null");
            reservedWords.add("assert");
            reservedWords.add("import");
            reservedWords.add("default");
            reservedWords.add("new");
            reservedWords.add("strictfp");

            // Type names handled like keywords, so getIdentifier escapes "List" to "_List" and
            // "Name" to "_Name"; "Name" is also the simple name of the annotation the generator
            // prints.
            reservedWords.add("List");

            reservedWords.add("Name");
        }
        return reservedWords;
    }

    private static Set<String> numeric;

    /**
     * Names of the primitive numeric types, built on first call; char and boolean are not in it.
     */
    public static Set<String> getNumeric() {

        if (numeric == null) {
            numeric = new HashSet<String>();
            numeric.add("int");
            numeric.add("long");
            numeric.add("byte");
            numeric.add("float");
            numeric.add("double");
            numeric.add("short");
        }
        return numeric;
    }

    /**
     * Joins the separated parts in camel case and, when escape is set, prefixes "_" to a reserved
     * word or a name starting with a digit. Example: "order-item.id" gives "orderItemId", "class"
     * gives "_class" and "2d" gives "_2d". An empty result is returned without escaping.
     */
    public static String getIdentifier(String name, boolean escape) {
        String[] parts = XML_NAME_SEPARATOR.split(name);

        StringBuilder buffer = new StringBuilder(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            buffer.append(upperName(parts[i]));
        }
        name = buffer.toString();

        if (escape && !"".equals(name)) {
            if (getReservedWords().contains(name) || Character.isDigit(name.charAt(0))) {
                name = "_" + name;
            }
        }
        return name;
    }

    /**
     * Drops everything up to and including the first colon: "xs:string" gives "string"; a name
     * without a colon, or null, comes back unchanged.
     */
    public static String getLocalName(String name) {
        if (name == null) {
            return name;
        }
        int index = name.indexOf(':');
        if (index < 0) {
            return name;
        }
        return name.substring(index + 1);
    }

    public static void generateClass(Reflector reflector, JavaClass javaClass) {
        generateClass(reflector, javaClass, null);
    }

    /**
     * Writes a top-level class and its nested classes into one .java file, adding that file to
     * files when the list is given; nested classes are rejected because they are written as part
     * of their parent.
     */
    public static void generateClass(Reflector reflector, JavaClass javaClass, List<File> files) {

        if (javaClass.getParent() != null) {
            throw new GeneratorException("Cannot write nested JavaClass, write parent '" + javaClass.getParent().getTypeNameSimple(true) + "' instead");
        }

        File basePath = javaClass.getBasePath();
        if (basePath == null) {
            throw new IllegalArgumentException("JavaClass must have basePath set");
        }

        File file;
        // With an empty path the file is basePath/Simple.java; otherwise it is
        // basePath/path/Simple.java.
        if (StringUtils.isEmpty(javaClass.getPath())) {
            file = new File(basePath, javaClass.getTypeNameSimple(false) + ".java");
        } else {
            file = new File(basePath, javaClass.getPath() + File.separator + javaClass.getTypeNameSimple(false) + ".java");
        }
        // Creates the package directories; if they cannot be made, opening the stream below throws
        // FileNotFoundException, which is wrapped in a GeneratorException.
        file.getParentFile().getAbsoluteFile().mkdirs();
        if (files != null) {
            // The file is recorded before anything is written, so it is in the list even when
            // writing fails.
            files.add(file);
        }

        // generate code
        PrintStream stream = null;
        try {
            // Creates the file or truncates an existing one.
            stream = new PrintStream(file);

            if (StringUtils.isNotEmpty(javaClass.getPackage())) {
                stream.println("package " + javaClass.getPackage() + ";");
                stream.println();
            }

            // Imports for nested classes are gathered here as well, because the whole file has a
            // single import block.
            generateImports(stream, javaClass);

            generateClass(reflector, stream, javaClass, files);

        } catch (FileNotFoundException exception) {
            throw new GeneratorException("Error generating class '" + javaClass.getTypeNameSimple(true), exception);
        } finally {
            // Closing in finally flushes the stream and releases the file on both the normal and
            // the failing path.
            if (stream != null) {
                stream.close();
            }
        }
    }

    /**
     * Generate source code for class definition, including its sub classes.
     *
     * @param stream
     * @param javaClass
     */
    private static void generateClass(Reflector reflector, PrintStream stream, JavaClass javaClass, List<File> files) {

        if (javaClass.getComment() != null) {
            generateComment(stream, javaClass);
        }

        // Records the original name when auto annotations and case correction are both on;
        // collectImports adds the Name import under the same condition.
        if (javaClass.isAutoAnnotations() && javaClass.isCaseCorrection()) {
		    stream.println(javaClass.getIntent() + "@" + Name.class.getSimpleName() + "(\"" + javaClass.getName() + "\")");
        }

        if (!javaClass.getAnnotations().isEmpty()) {
            generateAnnotations(stream, javaClass);
        }

        stream.print(javaClass.getIntent());
        stream.print(javaClass.getClassDefinition());
        stream.println(" {");

        // sub classes
        for (JavaClass subClass : javaClass.getSubClasses().values()) {
            // Nested classes are written first inside the body and share this stream, each
            // indented by its own getIntent() prefix.
            generateClass(reflector, stream, subClass, files);
        }

        // enum constants
        if (!javaClass.getEnumConstants().isEmpty()) {
            generateEnumConstants(stream, javaClass);
        }

        // properties
        if (!javaClass.getFields().isEmpty()) {
            generateFields(stream, javaClass);
        }

        // constructors
        if (!javaClass.getMethods().isEmpty()) {
            // The same method list is walked twice: this pass writes only constructors, the later
            // one only other methods, with accessors between them.
            generateMethods(stream, javaClass, true);
        }

        // getters & setters
        if (!javaClass.getFields().isEmpty()) {
            generateAccessors(reflector, stream, javaClass);
        }

        // methods
        if (!javaClass.getMethods().isEmpty()) {
            generateMethods(stream, javaClass, false);
        }

        stream.print(javaClass.getIntent());
        stream.print("}");

        // Only nested classes get a line end and a blank line after their brace; the top-level
        // closing brace ends the file without a newline.
        if (javaClass.isSubClass()) {
            stream.println();
            stream.println();
        }
    }

    private static void generateImports(PrintStream stream, JavaClass javaClass) {
        // The TreeSet sorts the names and drops duplicates.
        Set<String> imports = new TreeSet<String>();
        collectImports(javaClass, imports);

        if (!imports.isEmpty()) {
            String lastPrefix = null;
            for (String namespace : imports) {

                String prefix = StringUtils.substringBefore(namespace, ".");
                // A blank line separates groups that differ in the part before the first dot, e.g.
                // "com.a.X" and "com.b.Y" stay together, then a blank line, then "java.util.List".
                if (!prefix.equals(lastPrefix)) {
                    if (lastPrefix != null) {
                        stream.println();
                    }
                    lastPrefix = prefix;
                }

                stream.println("import " + namespace + ";");
            }
            // Ends the import block with one blank line; with no imports nothing at all is
            // printed.
            stream.println();
        }
    }

    private static void collectImports(JavaClass currentClass, Set<String> imports) {
	    if(currentClass.isAutoAnnotations() && currentClass.isCaseCorrection()) {
		    imports.add(Name.class.getName());
	    }

        if (!currentClass.getAnnotations().isEmpty()) {
            for (Instance annotation : currentClass.getAnnotations().values()) {
                collectImport(currentClass, imports, annotation.getType());
            }
        }

        // class implementation
        if (currentClass.getExtendsClass() != null) {
            collectImport(currentClass, imports, currentClass.getExtendsClass());
        }
        for (JavaClass implementsClass : currentClass.getImplementsClasses()) {
            collectImport(currentClass, imports, implementsClass);
        }

        // properties & accessors
        for (JavaVariable property : currentClass.getFields().values()) {
            for (Instance annotation : property.getAnnotations()) {
                collectImport(currentClass, imports, annotation.getType());
            }
            collectImport(currentClass, imports, property.getType());

	        // Default and Required are added for any field with a value or the required flag, and
	        // Name when auto annotations and name correction are both on.
	        if (property.getValue() != null) {
		        imports.add(Default.class.getName());
	        }
	        if (property.isRequired()) {
		        imports.add(Required.class.getName());
	        }
	        if (currentClass.isAutoAnnotations() && property.isNameCorrection()) {
		        imports.add(Name.class.getName());
	        }
        }

        // methods
        if (!currentClass.getMethods().isEmpty()) {
            for (JavaMethod method : currentClass.getMethods()) {

                // declaration
                collectImport(currentClass, imports, method.getReturnType());
                for (JavaVariable parameter : method.getParameters().getVariables()) {
                    collectImport(currentClass, imports, parameter.getType());
                }

                for (JavaClass referencedType : method.getReferencedTypes()) {
                    collectImport(currentClass, imports, referencedType);
                }

                for (Instance annotation : method.getAnnotations().values()) {
                    collectImport(currentClass, imports, annotation.getType());
                }

                // code scope
                imports.addAll(method.getCodeImports());
            }
        }

	    // sub classes
	    for(JavaClass subClass : currentClass.getSubClasses().values()) {
		    // Nested classes share the parent's file, so their imports go into the same set.
		    collectImports(subClass, imports);
	    }

	    // enum constants
	    for(String enumConstant : currentClass.getEnumConstants()) {
		    // Matches generateEnumConstants: Name is needed exactly when camel-casing and escaping
		    // change the constant.
		    if (currentClass.isAutoAnnotations() && !enumConstant.equals(getIdentifier(enumConstant, true))) {
			    imports.add(Name.class.getName());
		    }
	    }
    }

    private static void collectImport(JavaClass currentClass, Set<String> imports, JavaClass javaClass) {
        if (javaClass != null) {
            // Skips java.lang types, types without a package and types from the same package; a
            // nested type from the same package is still imported when its root differs from the
            // current class's root.
            if (!javaClass.isJavaLang() && javaClass.getPackage() != null && (!javaClass.getPackage().equals(currentClass.getPackage()) || (javaClass.getParent() != null && !currentClass.getRoot().equals(javaClass.getRoot())))) {
                imports.add(javaClass.getTypeNameSimple(true));
            }

            // type parameters
            for (JavaClass typeParameter : javaClass.getTypeParameters()) {
                collectImport(currentClass, imports, typeParameter);
            }
        }
    }

    private static void generateComment(PrintStream stream, JavaClass javaClass) {
        // Prints the comment as one line between opening and closing markers, indented with the
        // class's getIntent() prefix.
        stream.println(javaClass.getIntent() + "/**");
        stream.println(javaClass.getIntent() + "   " + javaClass.getComment());
        stream.println(javaClass.getIntent() + " **/");
    }

    private static void generateAnnotations(PrintStream stream, JavaClass javaClass) {
        for (Instance annotation : javaClass.getAnnotations().values()) {
            stream.print(javaClass.getIntent() + annotation.getAnnotationDefinition());
            stream.println();
        }
    }

    private static void generateEnumConstants(PrintStream stream, JavaClass javaClass) {

        // remove duplicate constants, keeping their order
        Set<String> constantSet = new LinkedHashSet<String>();
        for (String constant : javaClass.getEnumConstants()) {
            constantSet.add(constant);
        }
        String[] constants = constantSet.toArray(new String[constantSet.size()]);

        // Every constant but the last gets a comma, and the last is followed by ";".
        int lastIndex = constants.length - 1;
        // Example: constants "a-b", "x", "a-b" reduce to "a-b", "x"; "a-b" becomes the identifier
        // "aB", so @Name("a-b") is printed above it, and the output is "aB," followed by "x;".
        for (int i = 0; i <= lastIndex; i++) {
            String constant = constants[i];
            String enumConstant = getIdentifier(constant, true);

            if(javaClass.isAutoAnnotations() && !constant.equals(enumConstant)) {
	            stream.println(javaClass.getIntent() + "\t@" + Name.class.getSimpleName() + "(\"" + constant + "\")");
            }
            stream.print(javaClass.getIntent() + "\t" + enumConstant);
            if (i < lastIndex) {
                stream.println(",");
            }
        }
        stream.println(";");
    }

    private static void generateFields(PrintStream stream, JavaClass javaClass) {
        Set<String> names = new HashSet<String>();
        // Duplicate names are resolved in the map's iteration order: the first field with a name
        // is written and later ones are ignored.
        for (JavaVariable field : javaClass.getFields().values()) {
            // write each field name only once
            if (names.contains(field.getName())) {
                continue;
            }
            names.add(field.getName());

            stream.print(javaClass.getIntent() + "\t");
            // A visibility without a modifier string, or no visibility at all, writes no keyword.
            if (field.getVisibility() != null && field.getVisibility().getModifier() != null) {
                stream.print(field.getVisibility().getModifier() + " ");
            }
            if (field.isStatic()) {
                stream.print("static ");
            }
            if (field.isFinal()) {
                stream.print("final ");
            }
            stream.print(field.getTypeName(false) + " " + field.getVariableName());
	        if(field.getInit() != null) {
		        stream.print(" = " + field.getInitDefinition());
	        }
            stream.println(";");
        }
    }

    private static void generateAccessors(Reflector reflector, PrintStream stream, JavaClass javaClass) {
        Set<String> names = new HashSet<String>();
        // Each property field gets, in this order: its comment, @Required, @Default with its
        // value, @Name with the original name, its own annotations, a getter and, unless
        // read-only, a setter.
        for (JavaVariable field : javaClass.getFields().values()) {
            // write accessors for properties only, and once per field name
            if (!field.isProperty() || names.contains(field.getName())) {
                continue;
            }
            names.add(field.getName());

            stream.println();
            if (field.getComment() != null) {
                stream.println(javaClass.getIntent() + "\t/**");
                stream.println(javaClass.getIntent() + "\t   " + field.getComment());
                stream.println(javaClass.getIntent() + "\t **/");
            }

            if(field.isRequired()) {
	            stream.println(javaClass.getIntent() + "\t" + reflector.REQUIRED.newInstance().getAnnotationDefinition());
            }
            if(field.getValue() != null) {
	            Instance defaultAnnotation = reflector.DEFAULT.newInstance();
	            // Setting only "value" lets Instance.getAnnotationDefinition use the short form
	            // without "value = ".
	            defaultAnnotation.get("value").setValue(field.getValue());
	            stream.println(javaClass.getIntent() + "\t" + defaultAnnotation.getAnnotationDefinition());
            }
            if(javaClass.isAutoAnnotations() && field.isNameCorrection()) {
	            Instance nameAnnotation = reflector.NAME.newInstance();
	            nameAnnotation.get("value").setValue(field.getName());
	            stream.println(javaClass.getIntent() + "\t" + nameAnnotation.getAnnotationDefinition());
            }
            for (Instance annotation : field.getAnnotations()) {
                stream.println(javaClass.getIntent() + "\t" + annotation.getAnnotationDefinition());
            }

            // getter
            stream.println(javaClass.getIntent() + "\tpublic " + field.getTypeName(false) + " " + field.getGetter() + "() {");
            stream.println(javaClass.getIntent() + "\t\treturn " + field.getVariableName() + ";");
            stream.println(javaClass.getIntent() + "\t}");

            // setter
            if (!field.isReadOnly()) {
                // The parameter has the field's name, hence the "this." on the assignment.
                stream.println(javaClass.getIntent() + "\tpublic void " + field.getSetter() + "(" + field.getTypeName(false) + " " + field.getVariableName() + ") {");
                stream.println(javaClass.getIntent() + "\t\tthis." + field.getVariableName() + " = " + field.getVariableName() + ";");
                stream.println(javaClass.getIntent() + "\t}");
            }
        }
    }

    private static void generateMethods(PrintStream stream, JavaClass javaClass, boolean constructors) {
        // With fields present a blank line precedes each of the two passes, including the
        // constructor pass right after the field declarations.
        if (!javaClass.getFields().isEmpty()) {
            stream.println();
        }
        for (JavaMethod method : javaClass.getMethods()) {
            // Filters by kind so one list serves both the constructor pass and the method pass.
            if (method.isConstructor() != constructors) {
                continue;
            }

            for (Instance annotation : method.getAnnotations().values()) {
                stream.print(javaClass.getIntent() + "\t" + annotation.getAnnotationDefinition());
                stream.println();
            }

            stream.println(javaClass.getIntent() + "\t" + method.getDefinition(false) + " {");
            // Code lines are printed as given, each indented one level below the method header.
            for (String codeLine : method.getCode()) {
                stream.println(javaClass.getIntent() + "\t\t" + codeLine);
            }
            stream.println(javaClass.getIntent() + "\t}");
        }
    }

    public static String upperName(String name) {
        // Needs a non-empty name: substring(0, 1) throws StringIndexOutOfBoundsException on "".
        // Example: "item" gives "Item".
        return name.substring(0, 1).toUpperCase() + name.substring(1);
    }

    public static String lowerName(String name) {
        // Same precondition as upperName; "Item" gives "item".
        return name.substring(0, 1).toLowerCase() + name.substring(1);
    }

    /**
     * Turns camel case into upper case with underscores: "orderItem" gives "ORDER_ITEM" and "3d"
     * gives "_3D". An underscore goes only where a lower-case letter is followed by an upper-case
     * one, so "myHTTPServer" gives "MY_HTTPSERVER". Null and empty names come back unchanged.
     */
    public static String staticName(String name) {
        if (StringUtils.isEmpty(name)) {
            return name;
        }

        StringBuilder buffer = new StringBuilder();

        // prefix with "_" in case first char of name is not a letter
        if (!Character.isLetter(name.charAt(0))) {
            buffer.append("_");
        }

        buffer.append(Character.toUpperCase(name.charAt(0)));

        // append chars, add "_" before in case of upper case letter and if the preceding char was lower case
        for (int i = 1; i < name.length(); i++) {
            if (Character.isUpperCase(name.charAt(i)) && Character.isLowerCase(name.charAt(i - 1))) {
                buffer.append("_");
            }
            buffer.append(Character.toUpperCase(name.charAt(i)));
        }

        return buffer.toString();
    }
}
