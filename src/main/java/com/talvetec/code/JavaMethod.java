/*
 * Models a method for code generation: its owner class, return type, parameters held in a Scope,
 * annotations keyed by type, and code lines with the imports that code needs. Collection-valued
 * properties are created on first get, so callers can add to them without null checks. Checks on
 * the name sort the method into constructor, getter or setter and derive the property name and
 * type from it. getMethod finds the matching reflected Method on the owner's runtime type, and
 * getDefinition renders the signature as text, which toString reuses.
 */
package com.talvetec.code;

import com.talvetec.util.bean.Transient;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Describes a method for JavaClass definition
 *
 */
public class JavaMethod {
	private JavaClass owner;
	private JavaClass returnType;
	private Scope parameters;
	private List<JavaClass> referencedTypes;
	private Map<JavaClass, Instance> annotations;
	private String name;
	private List<String> code; // programming language-dependent code
	
	/**
	 * Defaults to public; getDefinition prints this modifier unless it is set to null.
	 */
	private Visibility visibility = Visibility.PUBLIC;
	private Set<String> codeImports;
	/**
	 * getDefinition does not read this flag; only visibility decides the printed access modifier.
	 */
	private boolean _private;
	private boolean _static;
	
	private Method method; // resolved lazily via reflection
	private String annotatedName;
	private String comment;

	public JavaMethod() {
	}

	JavaMethod(JavaClass owner, String name) {
		this.owner = owner;
		this.name = name;
	}
	
	@Transient
	public JavaClass getOwner() {
		return owner;
	}

	public void setOwner(JavaClass owner) {
		this.owner = owner;
	}

	public JavaClass getReturnType() {
		return returnType;
	}

	public void setReturnType(JavaClass returnType) {
		this.returnType = returnType;
	}

	public Scope getParameters() {
		// Created on demand, so after setParameters(null) the next call starts a fresh empty
		// Scope.
		if (parameters == null) {
			parameters = new Scope();
		}
		return parameters;
	}

	public void setParameters(Scope parameters) {
		this.parameters = parameters;
	}

	public List<JavaClass> getReferencedTypes() {
		if (referencedTypes == null) {
			referencedTypes = new ArrayList<JavaClass>();
		}
		return referencedTypes;
	}

	public void setReferencedTypes(List<JavaClass> referencedTypes) {
		this.referencedTypes = referencedTypes;
	}

	public Map<JavaClass, Instance> getAnnotations() {
		if (annotations == null) {
			annotations = new LinkedHashMap<JavaClass, Instance>();
		}
		return annotations;
	}

	public void setAnnotations(Map<JavaClass, Instance> annotations) {
		this.annotations = annotations;
	}

	public void addAnnotations(Collection<? extends Instance> annotations) {
		for (Instance annotation : annotations) {
			addAnnotation(annotation);
		}
	}

	/**
	 * Keyed by annotation type, so adding a second annotation of the same type replaces the first,
	 * and the LinkedHashMap keeps the first one's position in iteration order.
	 */
	public void addAnnotation(Instance annotation) {
		getAnnotations().put(annotation.getType(), annotation);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getCode() {
		if (code == null) {
			code = new ArrayList<String>();
		}
		return code;
	}

	public void setCode(List<String> code) {
		this.code = code;
	}

	@Transient
	public boolean isConstructor() {
		// A constructor is recognised only by its name equalling the owner's simple type name; a
		// null name or owner makes this throw NullPointerException.
		return name.equals(owner.getTypeNameSimple(false));
	}

	public Visibility getVisibility() {
		return visibility;
	}

	public void setVisibility(Visibility visibility) {
		this.visibility = visibility;
	}

	public Set<String> getCodeImports() {
		if (codeImports == null) {
			codeImports = new LinkedHashSet<String>();
		}
		return codeImports;
	}
	
	public void setCodeImports(Set<String> codeImports) {
		this.codeImports = codeImports;
	}

	@Transient
	public boolean isAccessor() {
		return isGetter() || isSetter();
	}

	@Transient
	public boolean isGetter() {
		// Only the prefix and the parameter count are checked, not the return type: "isReady()"
		// and "getName()" both qualify, "getName(x)" does not.
		return (name.startsWith("get") || name.startsWith("is")) && getParameters().size() == 0;
	}

	@Transient
	public boolean isSetter() {
		return name.startsWith("set") && getParameters().size() == 1;
	}

	public boolean isPrivate() {
		return _private;
	}

	public void setPrivate(boolean _private) {
		this._private = _private;
	}

	public boolean isStatic() {
		return _static;
	}

	public void setStatic(boolean _static) {
		this._static = _static;
	}

	@Transient
	public String getAccessorName() {
		// Unlike isGetter, this checks only the prefix, not the parameter count; "getFirstName"
		// passes "FirstName" to Generator.lowerName, and "isActive" passes "Active".
		if (name.startsWith("get") || name.startsWith("set")) {
			return Generator.lowerName(name.substring(3));
		} else if (name.startsWith("is")) {
			return Generator.lowerName(name.substring(2));
		}
		throw new IllegalStateException("Method '" + name + "' is not an accessor");
	}

	public String getAnnotatedName() {
		return annotatedName;
	}

	public void setAnnotatedName(String annotatedName) {
		this.annotatedName = annotatedName;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	@Transient
	public JavaClass getAccessorType() {
		if (isGetter()) {
			return getReturnType();
		} else if (isSetter()) {
			// A setter has exactly one parameter, so the property type is that parameter's type.
			return getParameters().getVariables().get(0).getType();
		}
		throw new IllegalStateException("Method '" + name + "' is not an accessor");
	}

	@Transient
	public Method getMethod() {
		if (method == null) {
			// Resolution needs the owner's runtime Class, so it works only when the owner
			// describes a loadable type.
			Class<?> type = getOwner().getType();
			try {
				// The array is sized by the parameter count, so its order follows the Scope's
				// parameter order, which must match the real signature.
				Class<?>[] parameterTypes = getParameters().getTypes().toArray(new Class[getParameters().size()]);
				method = type.getMethod(name, parameterTypes);
			} catch (Exception e) {
				// A missing method surfaces as an unchecked exception, and since nothing is cached
				// the next call tries the lookup again.
				throw new RuntimeException(e);
			}
		}
		return method;
	}
	
	@Transient
	public String getDefinition(boolean qualify) {
		StringBuilder buffer = new StringBuilder();
		if (visibility != null) {
			buffer.append(visibility.getModifier()).append(" ");
		}
		if (_static) {
			buffer.append("static ");
		}
		// With a null return type no type or trailing space is printed, giving a constructor-style
		// signature.
		if (returnType != null) {
			buffer.append(returnType.getTypeName(qualify)).append(" ");
		}
		if (qualify) {
			buffer.append(owner.getTypeName(qualify)).append(".");
		}
		buffer.append(name).append("(");
		int index = 0;
		for (JavaVariable parameter : getParameters().getVariables()) {
			// The separator goes before every parameter except the first, so one parameter gives
			// "(p)" and two give "(p, q)".
			if (index++ > 0) {
				buffer.append(", ");
			}
			// Parameters are always rendered unqualified, whatever the qualify flag says.
			buffer.append(parameter.getDefinition(false));
		}
		buffer.append(")");
		return buffer.toString();
	}
	
	@Override
	public String toString() {
		return getDefinition(false);
	}
}
