package com.talvetec.code;

import com.talvetec.util.bean.Transient;
import com.talvetec.util.string.DelimiterStringBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Scope of parameters for methods.
 */
public class Scope {

	/**
	 * The list keeps insertion order and the map gives lookup by name. add keeps both holding the
	 * same variables.
	 */
	private List<JavaVariable> variableList;

	private Map<String, JavaVariable> variableMap;

	public Scope() {
		variableList = new ArrayList<JavaVariable>();
		variableMap = new LinkedHashMap<String, JavaVariable>();
	}

	/**
	 * Add a parameter to the scope.
	 *
	 * @param parameter parameter definition
	 */
	public void add(JavaVariable parameter) {
		String name = parameter.getVariableName();

		// Disallow changing parameter definitions.
		if (this.contains(name)) {
			throw new IllegalArgumentException("Variable '" + name + "' already exists");
		}

		// Store parameter.
		variableList.add(parameter);
		variableMap.put(name, parameter);
	}

	/**
	 * Check if a parameter exists in the scope.
	 *
	 * @param name name of parameter
	 * @return true if scope contains parameter
	 */
	public boolean contains(String name) {
		return variableMap.containsKey(name);
	}

	/**
	 * Get a parameter from the scope.
	 *
	 * @param name name of parameter
	 * @return parameter definition or null if not found
	 */
	public JavaVariable get(String name) {
		return variableMap.get(name);
	}

	/**
	 * Get list of parameters.
	 *
	 * @return scope parameters
	 */
	public List<JavaVariable> getVariables() {
		return variableList;
	}

	/**
	 * Number of parameters in scope.
	 * 
	 * @return number of parameters in scope
	 */
	public int size() {
		return variableList.size();
	}

	/**
	 * List of formal parameter definitions (e.g. 'int a, String b, Date c').
	 * 
	 * @return formal parameter definitions
	 */
	@Transient
	public String getFormalDefinition() {
		DelimiterStringBuilder buffer = new DelimiterStringBuilder(", ");
		for (JavaVariable variable : variableList) {
			buffer.append(variable.getDefinition(false));
		}
		return buffer.toString();
	}

	/**
	 * Definition for assigning values (e.g. 'a = 1, b = &quot;string&quot;, c = now').
	 *
	 * @return parameter assignment list
	 */
	@Transient
	public String getAssignDefinition() {
		DelimiterStringBuilder buffer = new DelimiterStringBuilder(", ");
		for (JavaVariable variable : variableList) {
			// Variables without a value are left out here but still appear in getActualDefinition
			// and getValues, so the lists may differ in length.
			if (variable.getValue() != null) {
				buffer.append(variable.getAssignment());
			}
		}
		return buffer.toString();
	}

	/**
	 * List of parameters with values.
	 *
	 * @return assigned parametrs
	 */
	public List<JavaVariable> getAssigned() {
		List<JavaVariable> assigned = new ArrayList<JavaVariable>();
		for (JavaVariable variable : variableList) {
			if (variable.getValue() != null) {
				assigned.add(variable);
			}
		}
		return assigned;
	}

	/**
	 * Actual parameter definitions (e.g. '1, Hello&quot;, now').
	 *
	 * @return actual parameter definitions
	 */
	@Transient
	public String getActualDefinition() {
		DelimiterStringBuilder buffer = new DelimiterStringBuilder(", ");
		for (JavaVariable variable : variableList) {
			buffer.append(variable.getValueDefinition());
		}
		return buffer.toString();
	}

	/**
	 * Parameter reference definitions (e.g. 'a, b, c').
	 *
	 * @return parameter reference definitions
	 */
	@Transient
	public String getReferenceDefinion() {
		DelimiterStringBuilder buffer = new DelimiterStringBuilder(", ");
		for (JavaVariable variable : variableList) {
			buffer.append(variable.getVariableName());
		}
		return buffer.toString();
	}

	/**
	 * List of parameter types.
	 * 
	 * @return list of parameter types
	 */
	public List<Class<?>> getTypes() {
		List<Class<?>> types = new ArrayList<Class<?>>();
		for (JavaVariable variable : variableList) {
			// Each entry comes from the variable's JavaClass, in declaration order.
			types.add(variable.getType().getType());
		}
		return types;
	}

	/**
	 * List of parameter values.
	 * 
	 * @return list of parameter value
	 */
	public List<Object> getValues() {
		List<Object> values = new ArrayList<Object>();
		for (JavaVariable variable : variableList) {
			values.add(variable.getValue());
		}
		return values;
	}

	@Override
	public String toString() {
		// The string form is the comma-separated value list used for calls.
		return this.getActualDefinition();
	}
}
