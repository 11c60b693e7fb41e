/*
 * Presents a JavaMethod as a class whose accessors mirror the method's parameters, so a request
 * can be filled like a bean and then used to call the method.
 */
package com.talvetec.code;

import java.lang.reflect.InvocationTargetException;

/**
 * Describes a method as a class
 *
 */
public class MethodClass extends JavaClass {
	private JavaMethod method;

	public MethodClass(JavaMethod method) {
		super(null, method.getName());
		this.method = method;
		// One accessor per parameter, in parameter order.
		for (JavaVariable parameter : method.getParameters().getVariables()) {
			addAccessor(parameter.getType(), parameter.getName());
		}
	}

	public JavaMethod getMethod() {
		return method;
	}

	public JavaClass getResponseClass() {
		return method.getReturnType();
	}

	@Override
	public boolean isPrimitive() {
		return false;
	}

	public Object invoke(Object instance, Instance request) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		// Request values become the arguments by position, so their order must match the
		// parameters.
		return getMethod().getMethod().invoke(instance, request.getValues().toArray());
	}

	@Override
	public Instance newInstance() {
		return new MethodInstance(this);
	}
}
