package com.talvetec.code;

import com.talvetec.util.bean.CustomType;
import com.talvetec.util.bean.Property;
import com.talvetec.util.bean.Transient;
import com.talvetec.util.string.DelimiterStringBuilder;

import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Java class generator object definition.
 * 
 */
public class JavaClass implements Cloneable, CustomType {

	/**
	 * Type definition visitor.
	 */
	public interface TypeVisitor {

		/** Begin role type. */
		public void begin(JavaClass type, Role role);

		/** Visit type with role. */
		public boolean visit(JavaClass type, Role role);

		/** End role type. */
		public void end(JavaClass type, Role role);
	}

	/**
	 * Type visitor that recurses into each visited type variable only once.
	 */
	public static abstract class LimitedVisitor implements TypeVisitor {

		/**
		 * Entries are never removed. A type variable whose qualified name was already seen anywhere
		 * earlier in the walk is reported with recurse false and is not entered again, which also
		 * ends recursion through self-referencing bounds. Other types are always entered, so both
		 * lists in Map<List<String>, List<Integer>> keep their arguments.
		 */
		private Set<JavaClass> seenVariables = new HashSet<JavaClass>();

		public final boolean visit(JavaClass type, Role role) {
			// add returns false for a repeat. The subclass result can only veto further recursion;
			// it can never force recursion for a repeat.
			boolean recurse = type.getDefinition() != Definition.TYPE_VARIABLE || seenVariables.add(type);
			recurse &= visit(type, role, recurse);
			return recurse;
		}

		public abstract boolean visit(JavaClass type, Role role, boolean recurse);
	}

	/**
	 * Property accessor.
	 */
	public static class Accessor {

		private JavaClass type;
		private String name;
		private JavaMethod getter;
		private JavaMethod setter;
		private boolean _static;

		/**
		 * Get accessor type.
		 * 
		 * @return type
		 */
		public JavaClass getType() {
			return type;
		}

		/**
		 * Set accessor type.
		 * 
		 * @param type
		 */
		public void setType(JavaClass type) {
			this.type = type;
		}

		/**
		 * Get accessor name.
		 * 
		 * @return name
		 */
		public String getName() {
			return name;
		}

		/**
		 * Set accessor name.
		 * 
		 * @param name
		 */
		public void setName(String name) {
			this.name = name;
		}

		/**
		 * Get read property accessor method.
		 * 
		 * @return getter
		 */
		public JavaMethod getGetter() {
			return getter;
		}

		/**
		 * Set read property accessor method.
		 * 
		 * @param getter
		 */
		public void setGetter(JavaMethod getter) {
			this.getter = getter;
		}

		/**
		 * Get write property accessor method.
		 * 
		 * @return setter
		 */
		public JavaMethod getSetter() {
			return setter;
		}

		/**
		 * Set write property accessor method.
		 * 
		 * @param setter
		 */
		public void setSetter(JavaMethod setter) {
			this.setter = setter;
		}

		/**
		 * Get static property.
		 * 
		 * @return static true if static
		 */
		public boolean isStatic() {
			return _static;
		}

		/**
		 * Set static property.
		 * 
		 * @param _static true if static
		 */
		public void setStatic(boolean _static) {
			this._static = _static;
		}

		/**
		 * Get description of accessor.
		 * 
		 * @return comment
		 */
		public String getComment() {
			// The getter's comment takes precedence. A setter-only accessor uses the setter's
			// comment.
			if (getter != null) {
				return getter.getComment();
			} else if (setter != null) {
				return setter.getComment();
			} else {
				return null;
			}
		}

		/**
		 * Set description of accessor.
		 * 
		 * @param comment
		 */
		public void setComment(String comment) {
			// With neither getter nor setter the comment is dropped.
			if (getter != null) {
				getter.setComment(comment);
			} else if (setter != null) {
				setter.setComment(comment);
			}
		}

		/**
		 * Get accessor annotation.
		 * 
		 * @return annotation map
		 */
		public Map<JavaClass, Instance> getAnnotation() {
			// Annotations are read from the getter only, so a setter-only accessor yields an empty
			// immutable map.
			if (getter == null) {
				return Collections.emptyMap();
			} else {
				return getter.getAnnotations();
			}
		}

		public String toString() {
			// Requires the type to be set.
			return (_static ? "static " : "")+type.getTypeNameSimple(false)+" "+name;
		}
	}

	/**
	 * Type definitions.
	 */
	public enum Definition {
		CLASS("class", false), ENUM("enum", false), INTERFACE("interface", false), ANNOTATION("@interface", false), TYPE_VARIABLE(null,
				true), WILDCARD(null, true);

		private final String definition;
		private boolean variable;

		private Definition(String definition, boolean variable) {
			this.definition = definition;
			this.variable = variable;
		}

		public static Definition fromType(Type type) {
			// A parameterized type resolves through its raw class. Any other Type must be a Class,
			// or the cast throws ClassCastException.
			if (type instanceof TypeVariable) {
				return TYPE_VARIABLE;
			} else if (type instanceof WildcardType) {
				return WILDCARD;
			} else if (type instanceof ParameterizedType) {
				return fromClass((Class<?>)((ParameterizedType)type).getRawType());
			} else {
				return fromClass((Class<?>)type);
			}
		}

		public static Definition fromClass(Class<?> type) {
			// The annotation check comes first because annotation types also report isInterface as
			// true.
			if (type.isAnnotation()) {
				return ANNOTATION;
			} else if (type.isInterface()) {
				return INTERFACE;
			} else if (type.isEnum()) {
				return ENUM;
			} else {
				return CLASS;
			}
		}

		public String getDefinition() {
			return definition;
		}

		public boolean isVariable() {
			return variable;
		}
	}

	/**
	 * Type parameter roles.
	 */
	public enum Role {
		/** Declared class role. */
		CLASS,
		/** Parameter role. */
		TYPE_PARAMETER,
		/** Sub class role. */
		SUB_CLASS,
		/** Lower bound type parameter role. */
		LOWER_BOUND,
		/** Upper bound type parameter role. */
		UPPER_BOUND;
	}

	private File basePath;
	private String path;
	private String name;
	private String packageName;
	private Map<String, JavaClass> subClasses;
	private Map<String, JavaVariable> fields;
	private List<JavaMethod> methods;
	private Map<String, Accessor> declaredAccessors;
	private Map<String, Accessor> accessors;
	private Map<JavaClass, Instance> annotations;
	private List<String> enumConstants;
	private List<JavaClass> typeParameters;
	private List<JavaClass> implementsClasses;
	private JavaClass extendsClass;
	private String comment;
	private boolean _abstract;
	private boolean _static;
	private boolean _final;
	private Visibility visibility = Visibility.PUBLIC;
	private Definition definition = Definition.CLASS;
	private JavaClass parent;
	private boolean escape = true;
	private boolean keepCase;
	private boolean autoAnnotations;
	private List<JavaClass> lowerBounds;
	private List<JavaClass> upperBounds;
	private boolean frozen;
	private boolean array;
	private Boolean primitive;

	/**
	 * Create blank java class.
	 */
	public JavaClass() {
	}

	/**
	 * Create java class with package name and class name.
	 * 
	 * @param packageName
	 * @param name
	 */
	public JavaClass(String packageName, String name) {
		super();
		this.name = name;
		this.packageName = packageName;
	}

	/**
	 * Create java class with package name, class name and definition.
	 * 
	 * @param packageName
	 * @param name
	 * @param definition
	 */
	public JavaClass(String packageName, String name, Definition definition) {
		this(packageName, name);
		this.definition = definition;
	}

	/**
	 * Used only by clone.
	 */
	private JavaClass(File basePath, String path, String name, String packageName, Map<String, JavaClass> subClasses,
			Map<String, JavaVariable> fields, List<JavaMethod> methods, Map<JavaClass, Instance> annotations,
			List<String> enumConstants, List<JavaClass> typeParameters, List<JavaClass> implementsClasses, JavaClass extendsClass,
			String comment, boolean _abstract, boolean _final, Definition definition, JavaClass parent, boolean escape,
			boolean keepCase, boolean autoAnnotations, List<JavaClass> lowerBounds, List<JavaClass> upperBounds, boolean array) {
		super();
		this.basePath = basePath;
		this.path = path;
		this.name = name;
		this.packageName = packageName;
		this.subClasses = subClasses;
		this.fields = fields;
		this.methods = methods;
		this.annotations = annotations;
		this.enumConstants = enumConstants;
		this.typeParameters = typeParameters;
		this.implementsClasses = implementsClasses;
		this.extendsClass = extendsClass;
		this.comment = comment;
		this._abstract = _abstract;
		this._final = _final;
		this.definition = definition;
		this.parent = parent;
		this.escape = escape;
		this.keepCase = keepCase;
		this.autoAnnotations = autoAnnotations;
		this.lowerBounds = lowerBounds;
		this.upperBounds = upperBounds;
		this.array = array;
	}

	/**
	 * Get root base directory of java class.
	 * 
	 * @return source code base folder.
	 */
	public File getBasePath() {
		return basePath;
	}

	/**
	 * Set root base directory of java class.
	 * 
	 * @param basePath source code base folder.
	 */
	public void setBasePath(File basePath) {
		this.basePath = basePath;
	}

	/**
	 * Get java sub-class path from base directory for file system.
	 * 
	 * @return java class path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Set java sub-class path from base directory for file system.
	 * 
	 * @param path java class path
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Get java class name.
	 * 
	 * @return java class denominator.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set java class name.
	 * 
	 * @param name java class denominator.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Get java class package name.
	 * 
	 * @return package java class namespace.
	 */
	public String getPackage() {
		return packageName;
	}

	/**
	 * Set java class package.
	 * 
	 * @param packageName java class namespace.
	 */
	public void setPackage(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * Get java class is within java.lang package.
	 * 
	 * @return true if package is java.lang
	 */
	@Transient
	public boolean isJavaLang() {
		return "java.lang".equals(packageName);
	}

	/**
	 * Get sub classes.
	 * 
	 * @return sub class list.
	 */
	public Map<String, JavaClass> getSubClasses() {
		// The lazy getters return the live collection, so callers add to it directly.
		if (subClasses == null) {
			subClasses = new LinkedHashMap<String, JavaClass>();
		}
		return subClasses;
	}

	/**
	 * Set sub classes.
	 * 
	 * @param subClasses sub class list.
	 */
	public void setSubClasses(Map<String, JavaClass> subClasses) {
		this.subClasses = subClasses;
	}

	/**
	 * Get fields.
	 * 
	 * @return field list.
	 */
	public Map<String, JavaVariable> getFields() {
		if (fields == null) {
			fields = new LinkedHashMap<String, JavaVariable>();
		}
		return fields;
	}

	/**
	 * Set field list.
	 * 
	 * @param fields field list.
	 */
	public void setFields(Map<String, JavaVariable> fields) {
		this.fields = fields;
	}

	/**
	 * Add new field.
	 * 
	 * @param field field.
	 */
	public void addField(JavaVariable field) {
		// A field with the same name replaces the earlier one.
		getFields().put(field.getName(), field);
	}

	/**
	 * Get java methods list.
	 * 
	 * @return methods
	 */
	public List<JavaMethod> getMethods() {
		if (methods == null) {
			methods = new ArrayList<JavaMethod>();
		}
		return methods;
	}

	/**
	 * Set methods list.
	 * 
	 * @param methods methods
	 */
	public void setMethods(List<JavaMethod> methods) {
		this.methods = methods;
	}

	/**
	 * Get accessor methods.
	 * 
	 * @return accessor methods
	 */
	public Map<String, Accessor> getAccessors() {
		// Built once and cached. Methods added later, including through addAccessor, and an
		// extends class set later are not reflected.
		if (accessors == null) {
			// Collect inherited accessors, overridden by declared ones
			accessors = new LinkedHashMap<String, JavaClass.Accessor>();
			if (extendsClass != null) {
				accessors.putAll(extendsClass.getAccessors());
			}
			// Declared accessors are added last, so they replace inherited ones of the same name
			// while keeping the inherited entry's position.
			accessors.putAll(getDeclaredAccessors());
		}
		return accessors;
	}

	/**
	 * Get declared accessors methods.
	 * 
	 * @return accessor methods
	 */
	public Map<String, Accessor> getDeclaredAccessors() {
		if (declaredAccessors == null) {
			// Extract variable accessors from methods
			declaredAccessors = new LinkedHashMap<String, JavaClass.Accessor>();
			for (Accessor accessor : getDeclaredAccessorsInternal()) {
				// Keyed by the final accessor name, which may be the annotated name rather than
				// the one derived from the method name.
				declaredAccessors.put(accessor.getName(), accessor);
			}
		}
		return declaredAccessors;
	}

	/**
	 * Get declared property accessor methods that imitates Java Beans.
	 * 
	 * @return property map
	 */
	private Collection<Accessor> getDeclaredAccessorsInternal() {
		Map<String, Accessor> declaredAccessors = new LinkedHashMap<String, JavaClass.Accessor>();
		for (JavaMethod method : getMethods()) {
			if (method.isPrivate()) {
				// Ignore private member methods
				continue;
			}
			if (method.isGetter()) {
				// Get field name from accessor method name
				Accessor accessor = getAccessor(declaredAccessors, method);
				accessor.setGetter(method);
			} else if (method.isSetter()) {
				// Get field name from mutator method name
				Accessor accessor = getAccessor(declaredAccessors, method);
				accessor.setSetter(method);
			}
		}
		return declaredAccessors.values();
	}

	/**
	 * Get accessor, create accessor if it does not exist, and update from method.
	 * 
	 * @param declaredAccessors accessor map
	 * @param method
	 * @return accessor
	 */
	private Accessor getAccessor(Map<String, Accessor> declaredAccessors, JavaMethod method) {
		// Get field name from accessor method name
		String name = method.getAccessorName();
		// Getter and setter are paired under the derived name. Type and static flag come from
		// whichever of the two is seen first.
		Accessor accessor = declaredAccessors.get(name);
		if (accessor == null) {
			accessor = new Accessor();
			accessor.setName(name);
			accessor.setType(method.getAccessorType());
			accessor.setStatic(method.isStatic());
			declaredAccessors.put(name, accessor);
		}
		// Set annotated accessor name
		if (method.getAnnotatedName() != null) {
			accessor.setName(method.getAnnotatedName());
		}
		return accessor;
	}

	/**
	 * Create property with accessors.
	 * 
	 * @param type accessor type
	 * @param name accessor name
	 * @return accessor
	 */
	public Accessor addAccessor(JavaClass type, String name) {
		Accessor accessor = new Accessor();
		accessor.setType(type);
		accessor.setName(name);
		// Add property accessors
		String readMethodName = ("boolean".equals(type.getTypeNameSimple(true)) ? "is" : "get")+Generator.upperName(name);
		JavaMethod readMethod = addMethod(readMethodName);
		readMethod.setReturnType(type);
		accessor.setGetter(readMethod);
		String writeMethodName = "set"+Generator.upperName(name);
		JavaMethod writeMethod = addMethod(writeMethodName);
		writeMethod.getParameters().add(new JavaVariable(type, name));
		accessor.setSetter(writeMethod);
		return accessor;
	}

	/**
	 * Get annotations list.
	 * 
	 * @return annotations list.
	 */
	public Map<JavaClass, Instance> getAnnotations() {
		if (annotations == null) {
			annotations = new LinkedHashMap<JavaClass, Instance>();
		}
		return annotations;
	}

	/**
	 * Set annotations list.
	 * 
	 * @param annotations list.
	 */
	public void setAnnotations(Map<JavaClass, Instance> annotations) {
		this.annotations = annotations;
	}

	/**
	 * Add annotations list.
	 * 
	 * @param annotations list.
	 */
	public void addAnnotations(Collection<? extends Instance> annotations) {
		for (Instance annotation : annotations) {
			// Each annotation goes through addAnnotation, so a later annotation of an equal type
			// replaces the earlier one and keeps its position.
			addAnnotation(annotation);
		}
	}

	/**
	 * Add new unique annotation to class.
	 * 
	 * @param annotation annotation.
	 */
	public void addAnnotation(Instance annotation) {
		// Only allow unique annotations
		getAnnotations().put(annotation.getType(), annotation);
	}

	/**
	 * Get enum constant fields for enum definition.
	 * 
	 * @return enum constant fields.
	 */
	public List<String> getEnumConstants() {
		if (enumConstants == null) {
			enumConstants = new ArrayList<String>();
		}
		return enumConstants;
	}

	/**
	 * Set enum constant fields for enum definition.
	 * 
	 * @param enumConstants enum constant fields.
	 */
	public void setEnumConstants(List<String> enumConstants) {
		this.enumConstants = enumConstants;
	}

	/**
	 * Get type parameters for generics.
	 * 
	 * @return type parameters list.
	 */
	public List<JavaClass> getTypeParameters() {
		if (typeParameters == null) {
			typeParameters = new ArrayList<JavaClass>();
		}
		return typeParameters;
	}

	/**
	 * Set type parameters for generics.
	 * 
	 * @param typeParameters type parameters list.
	 */
	public void setTypeParameters(List<JavaClass> typeParameters) {
		this.typeParameters = typeParameters;
	}

	/**
	 * get extension class reference.
	 * 
	 * @return extend class.
	 */
	public JavaClass getExtendsClass() {
		return extendsClass;
	}

	/**
	 * Set extension class reference.
	 * 
	 * @param extendsClass extend class.
	 */
	public void setExtendsClass(JavaClass extendsClass) {
		this.extendsClass = extendsClass;
	}

	/**
	 * Get implementation class reference.
	 * 
	 * @return implements class.
	 */
	public List<JavaClass> getImplementsClasses() {
		if (implementsClasses == null) {
			implementsClasses = new ArrayList<JavaClass>();
		}
		return implementsClasses;
	}

	/**
	 * Set implementation class reference.
	 * 
	 * @param implementsClasses implements class.
	 */
	public void setImplementsClasses(List<JavaClass> implementsClasses) {
		this.implementsClasses = implementsClasses;
	}

	/**
	 * Get description of class.
	 * 
	 * @return comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * Set description of class.
	 * 
	 * @param comment
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * Get class is abstract.
	 * 
	 * @return true if abstract class.
	 */
	public boolean isAbstract() {
		return _abstract;
	}

	/**
	 * Set class is abstract.
	 * 
	 * @param _abstract abstract flag.
	 */
	public void setAbstract(boolean _abstract) {
		this._abstract = _abstract;
	}

	/**
	 * Get static flag.
	 * 
	 * @return static flag.
	 */
	public boolean isStatic() {
		return _static;
	}

	/**
	 * Set static flag.
	 * 
	 * @param _static static flag.
	 */
	public void setStatic(boolean _static) {
		this._static = _static;
	}

	/**
	 * Get final flag.
	 * 
	 * @return final flag.
	 */
	public boolean isFinal() {
		return _final;
	}

	/**
	 * Set final flag.
	 * 
	 * @param _final final flag.
	 */
	public void setFinal(boolean _final) {
		this._final = _final;
	}

	/**
	 * Get class visibility.
	 * 
	 * @return visibility.
	 */
	public Visibility getVisibility() {
		return visibility;
	}

	/**
	 * Set class visibility.
	 * 
	 * @param visibility visibility.
	 */
	public void setVisibility(Visibility visibility) {
		this.visibility = visibility;
	}

	/**
	 * Get class definition, such as class, interface, enum, annotation.
	 * 
	 * @return class definition.
	 */
	public Definition getDefinition() {
		return definition;
	}

	/**
	 * Set class definition, such as class, interface, enum, annotation.
	 * 
	 * @param definition class definition.
	 */
	public void setDefinition(Definition definition) {
		this.definition = definition;
	}

	/**
	 * Visit type parameters hierarchy.
	 * 
	 * @param visitor visitor
	 */
	public void visit(TypeVisitor visitor) {
		visit(visitor, Role.CLASS);
	}

	/**
	 * Visit generic type parameters hierarchy with role.
	 * 
	 * @param visitor visitor
	 * @param role role
	 */
	private void visit(TypeVisitor visitor, Role role) {
		// Children are walked only when the visitor returns true. Each begin/end pair is sent even
		// for an empty list, always in the order type parameters, lower bounds, upper bounds, sub
		// classes.
		boolean recurse = visitor.visit(this, role);
		if (recurse) {
			visitor.begin(this, Role.TYPE_PARAMETER);
			for (JavaClass typeParameter : getTypeParameters()) {
				typeParameter.visit(visitor, Role.TYPE_PARAMETER);
			}
			visitor.end(this, Role.TYPE_PARAMETER);
			visitor.begin(this, Role.LOWER_BOUND);
			for (JavaClass lowerBound : getLowerBounds()) {
				lowerBound.visit(visitor, Role.LOWER_BOUND);
			}
			visitor.end(this, Role.LOWER_BOUND);
			visitor.begin(this, Role.UPPER_BOUND);
			for (JavaClass upperBound : getUpperBounds()) {
				upperBound.visit(visitor, Role.UPPER_BOUND);
			}
			visitor.end(this, Role.UPPER_BOUND);
			visitor.begin(this, Role.SUB_CLASS);
			for (JavaClass subClass : getSubClasses().values()) {
				subClass.visit(visitor, Role.SUB_CLASS);
			}
			visitor.end(this, Role.SUB_CLASS);
		}
	}

	/**
	 * Get type name with type parameters for generics.
	 * 
	 * @param qualify qualify names with package.
	 * @return type name.
	 */
	@Transient
	public String getTypeName(boolean qualify) {
		// Example: a type variable T with upper bound Number renders as "T extends Number". List
		// with parameter String and the array flag set renders as "List<String>[]".
		LimitedVisitor visitor = new LimitedVisitor() {

			private DelimiterStringBuilder buffer = new DelimiterStringBuilder();

			public void begin(JavaClass type, Role role) {
				buffer.push();
				if (role == Role.TYPE_PARAMETER) {
					if (!type.getTypeParameters().isEmpty()) {
						buffer.append("<");
					}
				} else if (role == Role.LOWER_BOUND) {
					if (!type.getLowerBounds().isEmpty()) {
						buffer.append(" super ");
					}
				} else if (role == Role.UPPER_BOUND) {
					if (!type.getUpperBounds().isEmpty()) {
						buffer.append(" extends ");
					}
				}
			}

			public boolean visit(JavaClass type, Role role, boolean recurse) {
				if (role == Role.CLASS) {
					// Role CLASS occurs only for the root of this walk, so the name is taken from
					// the instance getTypeName was called on.
					buffer.append(getTypeNameSimple(qualify));
				} else if (role == Role.TYPE_PARAMETER) {
					buffer.append(type.getTypeNameSimple(qualify), ", ");
				} else if (role == Role.LOWER_BOUND) {
					buffer.append(type.getTypeNameSimple(qualify), " & ");
				} else if (role == Role.UPPER_BOUND) {
					buffer.append(type.getTypeNameSimple(qualify), " & ");
				} else if (role == Role.SUB_CLASS) {
					// Nested classes are no part of a type name, so sub classes are neither
					// printed nor entered.
					return false;
				}
				return true;
			}

			public void end(JavaClass type, Role role) {
				// Drops the pending ", " or " & " so the closing ">" follows the last item
				// directly.
				buffer.clearDelimiter();
				if (role == Role.TYPE_PARAMETER) {
					if (!type.getTypeParameters().isEmpty()) {
						buffer.append(">");
					}
					// The array suffix comes after the closing ">", and only on types that were
					// recursed into.
					if (type.isArray()) {
						buffer.append("[]");
					}
				}
				buffer.pop();
			}

			@Override
			public String toString() {
				return buffer.toString();
			}
		};
		visit(visitor);
		return visitor.toString();
	}

	/**
	 * Get generics specific simple type name.
	 * 
	 * @param qualify qualify name with package.
	 * @return type name.
	 */
	@Transient
	public String getTypeNameSimple(boolean qualify) {
		if (!qualify) {
			return getTypeNameSimple();
		} else {
			// Example: package a.b, parent Outer and name Inner give "a.b.Outer.Inner".
			DelimiterStringBuilder buffer = new DelimiterStringBuilder(".");
			buffer.append(packageName);
			appendWithParents(buffer, this);
			return buffer.toString();
		}
	}

	/**
	 * Get loader specific type name.
	 * 
	 * @return type name.
	 */
	@Transient
	public String getLoaderTypeName() {
		// Enclosing classes are joined with "$" as Class.forName expects, while the package keeps
		// its dots, giving "a.b.Outer$Inner".
		DelimiterStringBuilder buffer = new DelimiterStringBuilder("$");
		buffer.append(packageName, ".");
		appendWithParents(buffer, this);
		return buffer.toString();
	}

	/**
	 * Append class name with parent qualification.
	 * 
	 * @param buffer delimiter string buffer.
	 * @param javaClass java class.
	 */
	@Transient
	private static void appendWithParents(DelimiterStringBuilder buffer, JavaClass javaClass) {
		if (javaClass == null) {
			return;
		}
		// Parents are appended first, so the outermost class leads.
		appendWithParents(buffer, javaClass.getParent());
		buffer.append(javaClass.getTypeNameSimple());
	}

	/**
	 * Get transient simple type name.
	 * 
	 * @return simple type name.
	 */
	@Transient
	private String getTypeNameSimple() {
		// With keepCase the name is used as is; otherwise Generator.upperName is applied first. In
		// both cases the escape flag decides escaping.
		return Generator.getIdentifier(keepCase ? name : Generator.upperName(name), escape);
	}

	/**
	 * Get standard class type
	 * 
	 * @return class type, null if not loadable.
	 */
	@Transient
	public Class<?> getType() {
		Class<?> type = getComponentType();
		if (isArray()) {
			type = ClassReader.toArray(type);
		}
		return type;
	}

	/**
	 * Get component class type.
	 * 
	 * @return component class, null if not loadable.
	 */
	@Transient
	public Class<?> getComponentType() {
		try {
			String name = getLoaderTypeName();
			// Class.forName cannot load primitive types, so they are matched by name here. This
			// works only while primitives carry no package.
			if ("void".equals(name)) {
				return void.class;
			} else if ("int".equals(name)) {
				return int.class;
			} else if ("boolean".equals(name)) {
				return boolean.class;
			} else if ("byte".equals(name)) {
				return byte.class;
			} else if ("short".equals(name)) {
				return short.class;
			} else if ("long".equals(name)) {
				return long.class;
			} else if ("char".equals(name)) {
				return char.class;
			} else if ("float".equals(name)) {
				return float.class;
			} else if ("double".equals(name)) {
				return double.class;
			} else {
				return Class.forName(name);
			}
		} catch (ClassNotFoundException e) {
			// A type that cannot be loaded yields null, and isPrimitive then reports false.
			return null;
		}
	}

	/**
	 * Create method with name.
	 * 
	 * @param name method name.
	 * @return method.
	 */
	public JavaMethod addMethod(String name) {
		JavaMethod method = new JavaMethod(this, name);
		addMethod(method);
		return method;
	}

	/**
	 * Create constructor.
	 * 
	 * @return constructor method.
	 */
	public JavaMethod addConstructor() {
		// The constructor takes the unqualified simple name, so the class name's case and escape
		// rules apply.
		JavaMethod method = new JavaMethod(this, getTypeNameSimple(false));
		addMethod(method);
		return method;
	}

	/**
	 * Add method, creating methods list if required.
	 * 
	 * @param method java method.
	 */
	private void addMethod(JavaMethod method) {
		if (methods == null) {
			methods = new ArrayList<JavaMethod>();
		}
		methods.add(method);
	}

	/**
	 * Get transient variable name
	 * 
	 * @return variable name.
	 */
	@Transient
	public String getVariableName() {
		// Always escaped, whatever the escape flag says.
		return Generator.getIdentifier(Generator.lowerName(name), true);
	}

	/**
	 * Get class name requires case correction from standard generated name.
	 * 
	 * @return true if name requires case correction.
	 */
	@Transient
	public boolean isCaseCorrection() {
		return !name.equals(getTypeNameSimple(false));
	}

	/**
	 * Get parent java class, null if root class.
	 * 
	 * @return parent java class
	 */
	public JavaClass getParent() {
		return parent;
	}

	/**
	 * Set parent java class, null if root class.
	 * 
	 * @param parent parent java class
	 */
	public void setParent(JavaClass parent) {
		this.parent = parent;
		if (parent != null) {
			// Registers this under its current name. Renaming later does not re-key the entry, and
			// a previous parent keeps its entry.
			parent.getSubClasses().put(getName(), this);
		}
	}

	/**
	 * Get root parent java class, or returns itself if root.
	 * 
	 * @return parent java class
	 */
	@Transient
	public JavaClass getRoot() {
		JavaClass javaClass = this;
		while (javaClass.getParent() != null) {
			javaClass = javaClass.getParent();
		}
		return javaClass;
	}

	/**
	 * Get class's tree level.
	 * 
	 * @return the level
	 */
	@Transient
	public int getLevel() {
		return parent == null ? 0 : (parent.getLevel() + 1);
	}

	/**
	 * Get intent for class code output.
	 * 
	 * @return intent tabs
	 */
	@Transient
	public String getIntent() {
		// One tab per nesting level, so level 2 gives two tabs.
		return StringUtils.repeat("\t", getLevel());
	}

	/**
	 * Get sub class flag.
	 * 
	 * @return true if class has a parent
	 */
	@Transient
	public boolean isSubClass() {
		return parent != null;
	}

	/**
	 * Set escape characters in names.
	 * 
	 * @param escape true if escape
	 */
	public void setEscape(boolean escape) {
		this.escape = escape;
	}

	/**
	 * Get escape characters in names.
	 * 
	 * @return true for escape
	 */
	public boolean isEscape() {
		return escape;
	}

	/**
	 * Set keep original case class name.
	 * 
	 * @param keepCase true if keep case
	 */
	public void setKeepCase(boolean keepCase) {
		this.keepCase = keepCase;
	}

	/**
	 * Get keep original case in class name.
	 * 
	 * @return true for keep case
	 */
	public boolean isKeepCase() {
		return keepCase;
	}

	public boolean isAutoAnnotations() {
		return autoAnnotations;
	}

	public void setAutoAnnotations(boolean autoAnnotations) {
		this.autoAnnotations = autoAnnotations;
	}

	public List<JavaClass> getLowerBounds() {
		if (lowerBounds == null) {
			lowerBounds = new ArrayList<JavaClass>();
		}
		return lowerBounds;
	}

	public void setLowerBounds(List<JavaClass> lowerBounds) {
		this.lowerBounds = lowerBounds;
	}

	public List<JavaClass> getUpperBounds() {
		if (upperBounds == null) {
			upperBounds = new ArrayList<JavaClass>();
		}
		return upperBounds;
	}

	public void setUpperBounds(List<JavaClass> upperBounds) {
		this.upperBounds = upperBounds;
	}

	@Transient
	public boolean isAssignableFrom(JavaClass javaClass) {
		// Null ends the walk up the extends chain with false.
		if (javaClass == null) {
			return false;
		} else if (definition == Definition.TYPE_VARIABLE || definition == Definition.WILDCARD) {
			for (JavaClass bound : getUpperBounds()) {
				if (!bound.isAssignableFrom(javaClass)) {
					return false;
				}
			}
			return true;
		} else if (javaClass.definition == Definition.TYPE_VARIABLE || javaClass.definition == Definition.WILDCARD) {
			for (JavaClass bound : javaClass.getLowerBounds()) {
				if (!isAssignableFrom(bound)) {
					return false;
				}
			}
			return true;
		} else if (getTypeNameSimple(true).equals(javaClass.getTypeNameSimple(true))) {
			return isParameterizable(javaClass.getTypeParameters());
		} else if (isAssignableFrom(javaClass.getExtendsClass())) {
			return true;
		} else {
			for (JavaClass implementsClass : javaClass.getImplementsClasses()) {
				if (isAssignableFrom(implementsClass)) {
					return true;
				}
			}
			return false;
		}
	}

	public boolean isFrozen() {
		return frozen;
	}

	@Transient
	public String getClassDefinition() {
		DelimiterStringBuilder buffer = new DelimiterStringBuilder(" ");
		// Type variables and wildcards get no visibility modifier.
		if (getDefinition() != Definition.TYPE_VARIABLE && getDefinition() != Definition.WILDCARD) {
			buffer.append(getVisibility().getModifier());
		}
		if (isAbstract()) {
			buffer.append("abstract");
		}
		if (isStatic()) {
			buffer.append("static");
		}
		if (isFinal()) {
			buffer.append("final");
		}
		buffer.append(getDefinition().getDefinition());
		buffer.append(getTypeName(false));
		if (getExtendsClass() != null) {
			buffer.append("extends");
			buffer.append(getExtendsClass().getTypeName(false));
		}
		if (!getImplementsClasses().isEmpty()) {
			buffer.append("implements");
			for (JavaClass implementsClass : getImplementsClasses()) {
				// Only INTERFACE definitions may be implemented; anything else throws
				// IllegalArgumentException.
				if (implementsClass.getDefinition() != Definition.INTERFACE) {
					throw new IllegalArgumentException("Implements type '"+implementsClass.getTypeName(false)
							+"' must be interface definition");
				}
				buffer.append(implementsClass.getTypeName(false), ", ");
			}
		}
		return buffer.toString();
	}

	/**
	 * Get transient implements sub-tree classes.
	 * 
	 * @return implemented classes including inherited ones
	 */
	@Transient
	public Set<JavaClass> getImplementsClassesTransient() {
		Set<JavaClass> implementsClassesTransient = new HashSet<JavaClass>();
		addImplementsClassesTransient(implementsClassesTransient);
		return implementsClassesTransient;
	}

	/**
	 * Add transient implements classes to transient set recursively.
	 * 
	 * @param implementsClassesTransient
	 */
	private void addImplementsClassesTransient(Set<JavaClass> implementsClassesTransient) {
		if (implementsClasses != null) {
			for (JavaClass implementsClass : implementsClasses) {
				// Collects interfaces of interfaces and of every superclass, but never the
				// superclasses themselves.
				implementsClassesTransient.add(implementsClass);
				implementsClass.addImplementsClassesTransient(implementsClassesTransient);
			}
		}
		if (extendsClass != null) {
			extendsClass.addImplementsClassesTransient(implementsClassesTransient);
		}
	}

	/**
	 * Remove redundant implementations classes from direct extended classes.
	 */
	public void removeRedundantInterfaces() {
		if (extendsClass != null && implementsClasses != null) {
			// Get implemented classes from extended class including base implements classes
			Set<JavaClass> implementsClassesTransient = extendsClass.getImplementsClassesTransient();
			// Check for implemented classes in extended class
			for (int i = 0; i < implementsClasses.size();) {
				// Remove implements class if already implied by extends class
				if (implementsClassesTransient.contains(implementsClasses.get(i))) {
					implementsClasses.remove(i);
				}
				// Increment index
				else {
					i++;
				}
			}
		}
	}

	/**
	 * Parametrize type parameters and return clone.
	 * 
	 * @param typeParameters new instance parameters
	 * @return new instance
	 */
	public JavaClass parameterize(List<JavaClass> typeParameters) {
		// The list form checks the parameters only once the type is frozen. The varargs form below
		// always checks.
		if (frozen && !isParameterizable(typeParameters)) {
			DelimiterStringBuilder buffer = new DelimiterStringBuilder(", ");
			for (JavaClass javaClass : typeParameters) {
				buffer.append(javaClass.getTypeName(false));
			}
			throw new IllegalArgumentException("Error parameterizing type '"+getTypeName(false)+"' with parameters "
					+buffer.toString());
		} else {
			JavaClass javaClass = clone();
			// setTypeParameters replaces the shared list reference on the clone only, so the
			// original keeps its own parameters.
			javaClass.setTypeParameters(typeParameters);
			return javaClass;
		}
	}

	/**
	 * Parametrize type parameters and return clone.
	 * 
	 * @param typeParameters new instance parameters
	 * @return new instance
	 */
	public JavaClass parameterize(JavaClass... typeParameters) {
		if (!isParameterizable(typeParameters)) {
			DelimiterStringBuilder buffer = new DelimiterStringBuilder(", ");
			for (JavaClass javaClass : typeParameters) {
				buffer.append(javaClass.getTypeName(false));
			}
			throw new IllegalArgumentException("Error parameterizing type '"+getTypeName(false)+"' with parameters "
					+buffer.toString());
		} else {
			JavaClass javaClass = clone();
			// Arrays.asList gives a fixed-size list, so adding or removing type parameters on the
			// result throws UnsupportedOperationException.
			javaClass.setTypeParameters(Arrays.asList(typeParameters));
			return javaClass;
		}
	}

	/**
	 * Check if class is parameterizable with type parameters.
	 * 
	 * @param typeParameters type parameters.
	 * @return true if parameterizable
	 */
	public boolean isParameterizable(List<JavaClass> typeParameters) {
		// The counts must match, so an empty list fits only a type without parameters. Each
		// declared parameter must accept the argument at the same index.
		if (getTypeParameters().size() != typeParameters.size()) {
			return false;
		} else {
			for (int i = 0; i < typeParameters.size(); i++) {
				if (!getTypeParameters().get(i).isAssignableFrom(typeParameters.get(i))) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Check if class is parameterizable with type parameters.
	 * 
	 * @param typeParameters type parameters.
	 * @return true if parameterizable
	 */
	public boolean isParameterizable(JavaClass... typeParameters) {
		if (getTypeParameters().size() != typeParameters.length) {
			return false;
		} else {
			for (int i = 0; i < typeParameters.length; i++) {
				if (!getTypeParameters().get(i).isAssignableFrom(typeParameters[i])) {
					return false;
				}
			}
			return true;
		}
	}

	public boolean isArray() {
		return array;
	}

	public void setArray(boolean array) {
		this.array = array;
	}

	public void freeze() {
		this.frozen = true;
	}

	public Instance newInstance() {
		return new Instance(this);
	}

	@Transient
	public boolean isPrimitive() {
		// An explicit setPrimitive value wins over the loaded-class check, even for types that
		// cannot be loaded.
		if (primitive != null) {
			return primitive;
		} else {
			Class<?> type = getType();
			if (type == null) {
				return false;
			} else {
				return Property.isPrimitive(type);
			}
		}
	}

	public void setPrimitive(Boolean primitive) {
		this.primitive = primitive;
	}

	@Transient
	public boolean isVoid() {
		// True only when the qualified name is exactly "void", so void must carry no package.
		return "void".equals(getTypeNameSimple(true));
	}

	/**
	 * Generate path to class location.
	 */
	public void generatePath() {
		// Requires the package to be set. "a.b" becomes "a/b" where the separator is "/".
		this.path = packageName.replace('.', File.separatorChar);
	}

	@Override
	public JavaClass clone() {
		// The clone shares subClasses, fields, methods, annotations, enumConstants, bounds and the
		// type parameter list with this instance, so changing one of those collections through the
		// clone changes the original too. Visibility, static, frozen and primitive are not passed
		// on and start at their defaults: PUBLIC, false, false and null.
		return new JavaClass(basePath, path, name, packageName, subClasses, fields, methods, annotations, enumConstants,
				typeParameters, implementsClasses, extendsClass, comment, _abstract, _final, definition, parent, escape, keepCase,
				autoAnnotations, lowerBounds, upperBounds, array);
	}

	@Override
	public int hashCode() {
		// Equality and hash use only the qualified name (package, enclosing classes and simple
		// name). Type parameters, bounds and the array flag are ignored, so List<String> equals
		// List<Integer>. HashSet members and annotation map keys depend on this.
		return getTypeNameSimple(true).hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj != null && obj instanceof JavaClass) {
			JavaClass javaClass = (JavaClass)obj;
			return getTypeNameSimple(true).equals(javaClass.getTypeNameSimple(true));
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return getClassDefinition();
	}
}
