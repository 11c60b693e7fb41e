/*
 * Describes a field, parameter or property for code generation: its type, declared name, constant
 * value, initial value, modifiers and annotations. Helper methods derive the emitted identifier,
 * getter and setter names, the declaration, the initialised declaration and the assignment, using
 * Generator to adjust case and form identifiers. getConstant turns value and init into source
 * literals by quoting strings. getPropertyDescriptor exposes value through this class's
 * getValue/setValue pair under the variable's own name.
 */
package com.talvetec.code;

import com.talvetec.util.bean.CustomVariable;
import com.talvetec.util.bean.Transient;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Describes a variable for code generation
 *
 */
public class JavaVariable implements CustomVariable {
	private JavaClass type;
	private String name;
	private Object value; // use this value as constant when generating code
	private boolean required;
	private boolean property;
	private boolean readOnly;
	private boolean _static;
	private boolean _final;
	/**
	 * When set, getVariableName returns the stored name exactly as given, bypassing case changes
	 * and identifier checks.
	 */
	private boolean skipNameCorrection;
	/**
	 * Defaults to private, unlike JavaMethod, which defaults to public.
	 */
	private Visibility visibility = Visibility.PRIVATE;
	private Object init; // init assignment
	private String comment; // documentation
	private List<Instance> annotations;

	public JavaVariable() {
	}

	public JavaVariable(JavaClass javaClass) {
		this(javaClass, null);
	}

	public JavaVariable(JavaClass javaClass, String name) {
		this.type = javaClass;
		// Without a name the type supplies one, so javaClass must be non-null in that case.
		this.name = name != null ? name : javaClass.getVariableName();
	}

	@Override
	public JavaClass getType() {
		return type;
	}

	public void setType(JavaClass type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isProperty() {
		return property;
	}

	public void setProperty(boolean property) {
		this.property = property;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isStatic() {
		return _static;
	}

	public void setStatic(boolean _static) {
		this._static = _static;
	}

	public boolean isFinal() {
		return _final;
	}

	public void setFinal(boolean _final) {
		this._final = _final;
	}

	public boolean isSkipNameCorrection() {
		return skipNameCorrection;
	}

	public void setSkipNameCorrection(boolean skipNameCorrection) {
		this.skipNameCorrection = skipNameCorrection;
	}

	public Visibility getVisibility() {
		return visibility;
	}

	public void setVisibility(Visibility visibility) {
		this.visibility = visibility;
	}

	public Object getInit() {
		return init;
	}

	@Transient
	public String getInitDefinition() {
		return getConstant(init);
	}

	public void setInit(Object init) {
		this.init = init;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	@Transient
	public String getVariableName() {
		if (skipNameCorrection) {
			return name;
		}
		// Static variables go through Generator.staticName, others through Generator.lowerName,
		// and the result is then passed to Generator.getIdentifier.
		String name = _static ? Generator.staticName(this.name) : Generator.lowerName(this.name);
		return Generator.getIdentifier(name, true);
	}
	
	@Transient
	public boolean isNameCorrection() {
		// True when the emitted identifier differs from the stored name; a null name throws
		// NullPointerException.
		return !name.equals(getVariableName());
	}
	
	@Transient
	public String getGetter() {
		// Only the primitive type name "boolean" gets the "is" prefix; a boxed Boolean gets "get".
		// For a boolean named "active" this is "is" plus the identifier built from
		// Generator.upperName("active").
		String getter = ("boolean".equals(getTypeName(false)) ? "is" : "get") + Generator.getIdentifier(Generator.upperName(name), false);
		// Renamed so a generated getter cannot clash with Object.getClass, which is final.
		if ("getClass".equals(getter)) {
			getter = "getClass1";
		}
		// For static variables the returned text carries a "static " prefix ahead of the getter
		// name.
		return _static ? "static " + getter : getter;
	}

	@Transient
	public String getSetter() {
		String setter = "set" + Generator.getIdentifier(Generator.upperName(name), false);
		// Renamed in step with getClass1 so the generated getter and setter keep matching
		// suffixes.
		if ("setClass".equals(setter)) {
			setter = "setClass1";
		}
		return setter;
	}

	@Transient
	public String getDefinition(boolean qualify) {
		// Yields the qualifier, the type name and the corrected identifier, e.g. "static final " +
		// type name + " " + identifier for a static final variable.
		return getQualifier() + getTypeName(qualify) + " " + getVariableName();
	}

	@Transient
	public String getDefinitionAssigned() {
		String definition = getDefinition(false) + " = ";
		// A null init falls back to default construction "new Type()"; otherwise init is appended
		// with toString, so a String init is not quoted here, unlike in getInitDefinition.
		if (init == null) {
			definition = definition + "new " + getTypeName(false) + "()";
		} else {
			definition = definition + init;
		}
		return definition;
	}

	@Transient
	public String getAssignment() {
		return getVariableName() + " = " + getValueDefinition();
	}

	@Transient
	public String getTypeName(boolean packageName) {
		return type.getTypeName(packageName);
	}

	@Transient
	public String getQualifier() {
		StringBuilder buffer = new StringBuilder();
		if (_static) {
			buffer.append("static ");
		}
		if (_final) {
			buffer.append("final ");
		}
		return buffer.toString();
	}

	public List<Instance> getAnnotations() {
		if (annotations == null) {
			annotations = new ArrayList<Instance>();
		}
		return annotations;
	}

	public void setAnnotations(List<Instance> annotations) {
		this.annotations = annotations;
	}

	@Transient
	public String getValueDefinition() {
		return getConstant(value);
	}

	@Transient
	public static String getConstant(Object o) {
		// null gives the literal "null", a String is wrapped in double quotes, and anything else
		// uses toString, so Integer 5 gives 5.
		if (o == null) {
			return "null";
		} else if (o instanceof String) {
			return "\"" + o + "\"";
		} else {
			return o.toString();
		}
	}
	
	@Transient
	public PropertyDescriptor getPropertyDescriptor() {
		try {
			// Both accessors are this class's own getValue/setValue, so bean tools read and write
			// value under the variable's name whatever that name is.
			Method readMethod = JavaVariable.class.getDeclaredMethod("getValue");
			Method writeMethod = JavaVariable.class.getDeclaredMethod("setValue", Object.class);
			return new PropertyDescriptor(name, readMethod, writeMethod);
		} catch (Exception e) {
			// Reflection failures are rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public String toString() {
		// Combines the qualified declaration with the constant value, e.g. "T x = \"a\"" for a
		// String value "a".
		return getDefinition(true) + " = " + getValueDefinition();
	}
}
