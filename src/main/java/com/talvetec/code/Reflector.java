package com.talvetec.code;

import com.talvetec.code.ClassReader.MethodInfo;
import com.talvetec.code.ClassReader.MethodInfo.MethodType;
import com.talvetec.code.JavaClass.Definition;
import com.talvetec.util.bean.Default;
import com.talvetec.util.bean.Key;
import com.talvetec.util.bean.Name;
import com.talvetec.util.bean.Required;
import com.talvetec.util.bean.Transient;
import com.talvetec.util.collection.ChainMap;
import com.talvetec.util.string.Base64;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * A factory for JavaClass hierarchies based on reflection.
 */
public class Reflector {

	/** Name of package that contains native types */
	public static final String PACKAGE_JAVA_LANG = "java.lang";

	/** Full name of Javassist proxy interface */
	public static final String JAVASSIST_PROXY = "javassist.util.proxy.ProxyObject";

	/**
	 * Per-call reflection state. variableMap binds type-variable names to their JavaClass. typeMap
	 * queues the classes whose fields and methods are still to be reflected, and its LinkedHashMap
	 * keeps them in discovery order.
	 */
	private static class Context {

		/** Map of variable names to types. */
		private ChainMap<String, JavaClass> variableMap;

		/** Map of Java classes to JavaClass instances. */
		private Map<Class<?>, JavaClass> typeMap;

		public Context() {
			variableMap = new ChainMap<String, JavaClass>();
			typeMap = new LinkedHashMap<Class<?>, JavaClass>();
		}

		public ChainMap<String, JavaClass> getVariableMap() {
			return variableMap;
		}

		public Map<Class<?>, JavaClass> getTypeMap() {
			return typeMap;
		}
	}

	public static final Reflector INSTANCE = new Reflector();

	/** Map of fully-qualified class names to JavaClass definitions. */
	private Map<String, JavaClass> rawMap = new HashMap<String, JavaClass>();

	/** Map of parameterized class definitions. */
	private Map<String, JavaClass> parameterizedMap = new HashMap<String, JavaClass>();

	/** Automatically unproxy classes. */
	private boolean unproxy = true;

	public final JavaClass WILDCARD;
	public final JavaClass OBJECT;
	public final JavaClass STRING;
	public final JavaClass VOID;
	public final JavaClass ATOMIC_VOID;
	public final JavaClass SHORT;
	public final JavaClass ATOMIC_SHORT;
	public final JavaClass INTEGER;
	public final JavaClass ATOMIC_INTEGER;
	public final JavaClass LONG;
	public final JavaClass ATOMIC_LONG;
	public final JavaClass BOOLEAN;
	public final JavaClass ATOMIC_BOOLEAN;
	public final JavaClass BYTE;
	public final JavaClass ATOMIC_BYTE;
	public final JavaClass DOUBLE;
	public final JavaClass ATOMIC_DOUBLE;
	public final JavaClass FLOAT;
	public final JavaClass ATOMIC_FLOAT;
	public final JavaClass BIG_DECIMAL;
	public final JavaClass CLASS;
	public final JavaClass DATE;
	public final JavaClass URI;
	public final JavaClass URL;
	public final JavaClass QNAME;
	public final JavaClass LIST;
	public final JavaClass COLLECTION;
	public final JavaClass SET;
	public final JavaClass MAP;
	public final JavaClass SERIALIZABLE;
	public final JavaClass BASE64;
	public final JavaClass ENUM;
	public final JavaClass OVERRIDE;
	public final JavaClass REQUIRED;
	public final JavaClass DEFAULT;
	public final JavaClass NAME;
	public final JavaClass KEY;
	public final JavaClass TRANSIENT;

	/**
	 * Order matters: each field is assigned only after its reflect call returns. Any class
	 * reflected earlier in this constructor has its members reflected while later fields such as
	 * NAME are still null.
	 */
	public Reflector() {
		// The wildcard is built directly because it has no Class to reflect.
		WILDCARD = new JavaClass(null, "?", Definition.WILDCARD);
		// Reflect classes used in API.
		OBJECT = reflect(Object.class);
		STRING = reflect(String.class);
		VOID = reflect(Void.class);
		ATOMIC_VOID = reflect(Void.TYPE);
		SHORT = reflect(Short.class);
		ATOMIC_SHORT = reflect(Short.TYPE);
		INTEGER = reflect(Integer.class);
		// The escape flag is set on the cached instance, so every later reflect of the same class
		// returns it with escape off.
		ATOMIC_INTEGER = reflect(Integer.TYPE, false);
		LONG = reflect(Long.class);
		ATOMIC_LONG = reflect(Long.TYPE);
		BOOLEAN = reflect(Boolean.class);
		ATOMIC_BOOLEAN = reflect(Boolean.TYPE);
		BYTE = reflect(Byte.class);
		ATOMIC_BYTE = reflect(Byte.TYPE);
		DOUBLE = reflect(Double.class);
		ATOMIC_DOUBLE = reflect(Double.TYPE);
		FLOAT = reflect(Float.class);
		ATOMIC_FLOAT = reflect(Float.TYPE);
		BIG_DECIMAL = reflect(BigDecimal.class);
		CLASS = reflect(Class.class);
		DATE = reflect(Date.class, false);
		URI = reflect(URI.class, false);
		URL = reflect(URL.class, false);
		QNAME = reflect(QName.class, false);
		LIST = reflect(List.class, false);
		COLLECTION = reflect(Collection.class, false);
		SET = reflect(Set.class, false);
		MAP = reflect(Map.class, false);
		SERIALIZABLE = reflect(Serializable.class, false);
		BASE64 = reflect(Base64.class);
		ENUM = reflect(Enum.class);
		OVERRIDE = reflect(Override.class);
		REQUIRED = reflect(Required.class);
		DEFAULT = reflect(Default.class);
		NAME = reflect(Name.class, false);
		KEY = reflect(Key.class);
		TRANSIENT = reflect(Transient.class);
	}

	public boolean isUnproxy() {
		return unproxy;
	}

	public void setUnproxy(boolean unproxy) {
		this.unproxy = unproxy;
	}

	/**
	 * Unlike reflect(Type), this does not unproxy. All types share one context, so equal
	 * type-variable names across them resolve to the same JavaClass.
	 */
	public List<JavaClass> reflect(Type... types) {
		Context context = new Context();
		List<JavaClass> javaClassList = reflect(context, types);

		// Reflecting members may introduce new classes which must also be reflected (e.g. container types).
		this.reflectMembers(context);
		return javaClassList;
	}

	private List<JavaClass> reflect(Context context, Type... types) {
		List<JavaClass> javaClasses = new ArrayList<JavaClass>();
		for (Type type : types) {
			javaClasses.add(this.reflect(context, type));
		}
		return javaClasses;
	}

	/**
	 * This mutates the shared cached JavaClass, not a copy.
	 */
	public JavaClass reflect(Type type, boolean escape) {
		JavaClass javaClass = this.reflect(type);
		javaClass.setEscape(escape);
		return javaClass;
	}

	public JavaClass reflect(Type type) {
		Context context = new Context();
		if (unproxy) {
			type = unproxy(type);
		}
		JavaClass javaClass = this.reflect(context, type);

		// Reflecting members may introduce new classes which must also be reflected (e.g. container types).
		this.reflectMembers(context);
		return javaClass;
	}

	/**
	 * A null type fails with a NullPointerException at type.getClass() in the else branch. Other
	 * Type implementations are rejected.
	 */
	private JavaClass reflect(Context context, Type type) {
		JavaClass javaClass;
		if (type instanceof Class<?>) {
			javaClass = this.reflect(context, (Class<?>) type);
		} else if (type instanceof ParameterizedType) {
			javaClass = this.reflect(context, (ParameterizedType) type);
		} else if (type instanceof WildcardType) {
			javaClass = this.reflect(context, (WildcardType) type);
		} else if (type instanceof TypeVariable<?>) {
			javaClass = this.reflect(context, (TypeVariable<?>) type);
		} else if (type instanceof GenericArrayType) {
			javaClass = this.reflect(context, (GenericArrayType) type);
		} else {
			throw new IllegalArgumentException("Illegal class type '" + type.getClass().getName() + "'");
		}
		return javaClass;
	}

	/**
	 * Cached by binary name for the lifetime of this Reflector, so each class is built and queued
	 * for members at most once.
	 */
	private JavaClass reflect(Context context, Class<?> type) {
		String qualifiedName = type.getName();
		JavaClass javaClass = rawMap.get(qualifiedName);

		// Reflect from cache, or else reflect from the definition.
		if (javaClass == null) {
			// The component is reflected first and cloned, so the array entry is distinct from the
			// component entry, e.g. "[Ljava.lang.String;" versus "java.lang.String". Arrays are
			// never queued in typeMap, so their members are not reflected.
			if (type.isArray()) {
				// Reflect array.
				javaClass = this.reflect(context, type.getComponentType()).clone();
				javaClass.setArray(true);
				rawMap.put(qualifiedName, javaClass);
			} else {
				// Reflect regular class.

				// Create base class.
				javaClass = createClass(type, getSimpleName(type));
				javaClass.setAbstract(Modifier.isAbstract(type.getModifiers()));
				javaClass.setStatic(Modifier.isStatic(type.getModifiers()));
				javaClass.setFinal(Modifier.isFinal(type.getModifiers()));

				// Register type so that members can be reflected later to avoid stack overflow from recursive references.
				context.getTypeMap().put(type, javaClass);
				rawMap.put(qualifiedName, javaClass);

				// Update class and members.
				reflectPackage(javaClass, type);
				reflectSuperclass(context, javaClass, type);
				reflectInterfaces(context, javaClass, type);
				if (type.getEnclosingClass() != null) {
					javaClass.setParent(reflect(context, type.getEnclosingClass()));

				}
				// Nested classes are only cached and queued here, not attached to javaClass.
				reflectSubClasses(context, javaClass, type.getClasses());
				if (type.isEnum()) {
					this.reflectEnum(context, javaClass, (Class) type);
				}
				javaClass.addAnnotations(this.reflectAnnotations(context, type.getAnnotations()));
				javaClass.setTypeParameters(this.reflect(context, type.getTypeParameters()));
			}
			javaClass.freeze();
		}
		return javaClass;
	}

	/**
	 * Determine the name of a class by remove all the parent path.
	 * 
	 * @param type Java class
	 * @return simple name of class
	 */
	public static String getSimpleName(Class<?> type) {
		// determine name by dropping package and/or parent paths
		String name = type.getSimpleName();
		// Anonymous classes have an empty simple name. The binary name is cut after the last dot
		// instead, e.g. "com.x.Outer$1" becomes "Outer$1".
		if ("".equals(name)) {
			name = type.getName();
			int index = name.lastIndexOf('.');
			if (index >= 0) {
				name = name.substring(index + 1);
			}
		}
		return name;
	}

	private void reflectSuperclass(Context context, JavaClass javaClass, Class<?> type) {
		// Object is omitted as a superclass. Interfaces and primitives have no superclass and get
		// none.
		if (type.getSuperclass() != null && !Object.class.equals(type.getSuperclass())) {
			javaClass.setExtendsClass(this.reflect(context, type.getSuperclass()));
		}
	}

	private void reflectInterfaces(Context context, JavaClass javaClass, Class<?> type) {
		for (Class<?> interfaceType : type.getInterfaces()) {
			javaClass.getImplementsClasses().add(this.reflect(context, interfaceType));
		}
	}

	private void reflectSubClasses(Context context, JavaClass javaClass, Class<?>[] classes) {
		for (Class<?> type : classes) {
			this.reflect(context, type);
		}
	}

	private <E extends Enum<E>> void reflectEnum(Context context, JavaClass javaClass, Class<E> type) {
		for (E constant : type.getEnumConstants()) {
			javaClass.getEnumConstants().add(constant.name());
		}
	}

	/**
	 * Reflect members registered by a context which may be augmented some new Java classes.
	 * 
	 * @param parent context for current reflection state
	 */
	private void reflectMembers(Context parent) {
		// Members are reflected in waves. Each wave collects newly discovered classes into a fresh
		// context. Because of the raw cache a class is queued only once, so the loop ends when a
		// wave finds nothing new. Type variables are rebound per wave.
		Context context;
		while (!parent.getTypeMap().isEmpty()) {
			context = new Context();
			for (Map.Entry<Class<?>, JavaClass> entry : parent.getTypeMap().entrySet()) {
				this.reflectMembers(context, entry.getKey(), entry.getValue());
			}
			parent = context;
		}
	}

	private void reflectMembers(Context context, Class<?> type, JavaClass javaClass) {
		// Primitives and java.* classes contribute only name and hierarchy, not members.
		if (type.getPackage() == null || type.getPackage().getName().startsWith("java.")) {
			return;
		}

		// Reflect fields.
		for (Field field : type.getDeclaredFields()) {
			this.reflectField(context, javaClass, field);
		}

		// Reflect methods.
		ClassReader<?> classReader = ClassReader.get(type);
		// Methods come from ClassReader rather than getDeclaredMethods, because it also supplies
		// parameter names.
		for (MethodInfo<?> methodInfo : classReader.getMethods().values()) {
			this.reflectMethod(context, javaClass, methodInfo);
		}
	}

	private void reflectField(Context context, JavaClass javaClass, Field field) {
		// Create variable.
		JavaClass fieldType = this.reflect(context, field.getGenericType());
		JavaVariable javaVariable = new JavaVariable(fieldType, field.getName());
		javaVariable.setStatic(Modifier.isStatic(field.getModifiers()));

		// Add variable to class.
		javaClass.addField(javaVariable);
	}

	/**
	 * Method types other than CONSTRUCTOR and METHOD are ignored, leaving javaMethod null.
	 */
	private void reflectMethod(Context context, JavaClass javaClass, MethodInfo<?> methodInfo) {
		JavaMethod javaMethod = null;
		if (methodInfo.getType() == MethodType.CONSTRUCTOR) {
			// Reflect constructor.
			javaMethod = javaClass.addConstructor();
			Constructor<?> constructor = methodInfo.getConstructor();
			this.reflectMethodParameters(context, javaMethod, constructor.getGenericParameterTypes(), methodInfo.getParameterNames());
			javaMethod.addAnnotations(this.reflectAnnotations(context, constructor.getAnnotations()));
		} else if (methodInfo.getType() == MethodType.METHOD) {
			// Reflect method.
			javaMethod = javaClass.addMethod(methodInfo.getName());
			// Set return type if it isn't a constructor.
			Method method = methodInfo.getMethod();
			javaMethod.setReturnType(this.reflect(context, method.getGenericReturnType()));
			this.reflectMethodParameters(context, javaMethod, method.getGenericParameterTypes(), methodInfo.getParameterNames());
			javaMethod.addAnnotations(this.reflectAnnotations(context, method.getAnnotations()));

			// Annotated name overrides existing name.
			Instance nameAnnotation = javaMethod.getAnnotations().get(NAME);
			if (nameAnnotation != null) {
				// The @Name value is cast to String, so a non-String value fails here.
				javaMethod.setAnnotatedName((String) nameAnnotation.get("value").getValue());
			}
		}

		if (javaMethod != null) {
			javaMethod.setPrivate(Modifier.isPrivate(methodInfo.getModifiers()));
			javaMethod.setStatic(Modifier.isStatic(methodInfo.getModifiers()));
		}
	}

	private void reflectMethodParameters(Context context, JavaMethod javaMethod, Type[] parameterTypes, String[] parameterNames) {
		for (int i = 0; i < parameterTypes.length; i++) {
			JavaClass parameterClass = this.reflect(context, parameterTypes[i]);
			// Missing names fall back to a zero-based position, e.g. the third unnamed parameter
			// becomes "arg2".
			String parameterName = (parameterNames == null) ? null : parameterNames[i];
			if (parameterName == null) {
				parameterName = "arg" + i;
			}
			javaMethod.getParameters().add(new JavaVariable(parameterClass, parameterName));
		}
	}

	private List<Instance> reflectAnnotations(Context context, Annotation[] annotations) {
		List<Instance> annotationInstances = new ArrayList<Instance>();
		for (Annotation annotation : annotations) {
			annotationInstances.add(this.reflectAnnotation(context, annotation));
		}
		return annotationInstances;
	}

	/**
	 * Each annotation attribute gets its declared default as init and the actual value as value.
	 * Reflective failures are rethrown unchecked.
	 */
	private Instance reflectAnnotation(Context context, Annotation annotation) {
		Class<? extends Annotation> type = annotation.annotationType();
		JavaClass annotationType = this.reflect(type);
		Instance annotationInstance = annotationType.newInstance();
		for (JavaVariable variable : annotationInstance.getVariables()) {
			try {
				Method method = type.getMethod(variable.getName());
				variable.setInit(method.getDefaultValue());
				variable.setValue(method.invoke(annotation));
			} catch (Exception exception) {
				throw new RuntimeException(exception);
			}
		}
		return annotationInstance;
	}

	/**
	 * Cached by the type's string form, e.g. "java.util.List<java.lang.String>". The raw class is
	 * reflected before the arguments.
	 */
	private JavaClass reflect(Context context, ParameterizedType type) {
		String qualifiedName = type.toString();
		JavaClass javaClass = parameterizedMap.get(qualifiedName);

		// Reflect from cache, or else reflect from definition.
		if (javaClass == null) {
			// Create parameterized class with argument from type variable definitions.
			JavaClass rawClass = this.reflect(context, (Class<?>) type.getRawType());
			List<JavaClass> parameters = this.reflect(context, type.getActualTypeArguments());
			javaClass = rawClass.parameterize(parameters);
			parameterizedMap.put(qualifiedName, javaClass);
			javaClass.freeze();
		}
		return javaClass;
	}

	/**
	 * Wildcards are never cached, so each occurrence yields a new JavaClass.
	 */
	private JavaClass reflect(Context context, WildcardType type) {
		// Create a dedicated class for the wildcard.
		JavaClass javaClass = createClass(type, "?");

		// Add lower limits.
		for (Type bound : type.getLowerBounds()) {
			javaClass.getLowerBounds().add(this.reflect(context, bound));
		}

		// Add upper limits if they are explicit.
		for (Type bound : type.getUpperBounds()) {
			// An Object upper bound is dropped, so "?" and "? extends Object" both end up without
			// upper bounds.
			if (!Object.class.equals(bound)) {
				javaClass.getUpperBounds().add(this.reflect(context, bound));
			}
		}
		return javaClass;
	}

	/**
	 * Type variables are keyed by name only within the context. T of two different declarations in
	 * one pass resolve to the same JavaClass.
	 */
	private JavaClass reflect(Context context, TypeVariable<?> type) {
		// Reflect from cache, or else reflect from the definition.
		JavaClass javaClass = context.getVariableMap().get(type.getName());
		if (javaClass == null) {
			// Create a dedicated class for the type variable.
			javaClass = createClass(type, type.getName());
			// The variable is registered before its bounds, so recursive bounds like "T extends
			// Comparable<T>" find it instead of recursing.
			context.getVariableMap().put(type.getName(), javaClass);

			// Add upper limits if they are explicit.
			for (Type bound : type.getBounds()) {
				if (!Object.class.equals(bound)) {
					javaClass.getUpperBounds().add(this.reflect(context, bound));
				}
			}
			javaClass.freeze();
		}
		return javaClass;
	}

	private JavaClass reflect(Context context, GenericArrayType type) {
		String qualifiedName = type.toString();

		JavaClass javaClass = rawMap.get(type);
		if (javaClass == null) {
			// Reflect array.
			javaClass = this.reflect(context, type.getGenericComponentType()).clone();
			javaClass.setArray(true);
			rawMap.put(qualifiedName, javaClass);
			javaClass.freeze();
		}
		return javaClass;
	}

	/**
	 * Create a class with the definition derived from the given type.
	 * @param type reflected type
	 * @param name name of class
	 * @return created class
	 */
	private static JavaClass createClass(Type type, String name) {
		JavaClass javaClass = new JavaClass(null, name);
		javaClass.setDefinition(Definition.fromType(type));
		return javaClass;
	}

	private static void reflectPackage(JavaClass javaClass, Class<?> classType) {
		Package classPackage = classType.getPackage();
		// Primitives have no package.
		if (classPackage == null) {
			// Classes without a package (e.g. primitives) keep their case and are not escaped.
			javaClass.setKeepCase(true);
			javaClass.setEscape(false);
		} else {
			javaClass.setPackage(classPackage.getName());
		}
	}

	/**
	 * The types are reflected in their own pass, including member reflection.
	 */
	public JavaClass parameterize(JavaClass javaClass, Type... types) {
		List<JavaClass> parameters = this.reflect(types);
		return javaClass.parameterize(parameters);
	}

	public void makeSerializable(JavaClass javaClass, long serialVersionUID) {
		javaClass.getImplementsClasses().add(SERIALIZABLE);
		JavaVariable serialVersionUIDVariable = new JavaVariable(ATOMIC_LONG, "serialVersionUID");
		serialVersionUIDVariable.setStatic(true);
		serialVersionUIDVariable.setFinal(true);
		// Java serialization recognizes only the exact name "serialVersionUID", so name correction
		// must not touch it.
		serialVersionUIDVariable.setSkipNameCorrection(true);
		serialVersionUIDVariable.setInit(serialVersionUID);
		javaClass.addField(serialVersionUIDVariable);
	}

	/**
	 * Create a simple scope based on runtime parameters.
	 * 
	 * @param value value of variable
	 * @param name name of variable
	 * @return scope of variables
	 */
	public Scope simpleScope(Object value, String name) {
		Scope scope = new Scope();
		scope.add(this.reflectVariable(name, value));
		return scope;
	}

	/**
	 * Convert a reflection variable into a variable.
	 * 
	 * @param name name of variable
	 * @param value object value (may be null)
	 */
	public JavaVariable reflectVariable(String name, Object value) {
		// Determine class of variable.
		JavaClass javaClass;
		Object init;
		// A null value is typed as Object. Otherwise the runtime class is used, e.g. ArrayList
		// rather than a declared List.
		if (value == null) {
			javaClass = OBJECT;
			init = null;
		} else {
			javaClass = this.reflect(value.getClass());
			init = value;
		}

		JavaVariable javaVariable = new JavaVariable(javaClass, name);
		javaVariable.setInit(init);
		return javaVariable;
	}

	/**
	 * Unproxy class definition.
	 * 
	 * @param type class definition
	 * @return class definition that doesn't implement proxy interface
	 */
	public static Type unproxy(Type type) {
		// Javassist proxy classes implement ProxyObject directly; their superclass is the proxied
		// class. Only directly declared interfaces are checked, and non-Class types pass through
		// unchanged.
		if (type instanceof Class<?>) {
			Class<?> classType = (Class<?>) type;
			for (Class<?> interfaceClass : classType.getInterfaces()) {
				if (JAVASSIST_PROXY.equals(interfaceClass.getName())) {
					return classType.getSuperclass();
				}
			}
		}
		return type;
	}
}
