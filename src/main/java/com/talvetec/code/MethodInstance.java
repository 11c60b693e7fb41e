/*
 * An Instance of a MethodClass that calls the described method on a given bean, using its own
 * values as the arguments.
 */
package com.talvetec.code;

import java.lang.reflect.InvocationTargetException;

/**
 * Controls an instance of a MethodClass
 *
 */
public class MethodInstance extends Instance {

	public MethodInstance(MethodClass type) {
		super(type);
	}
	
	public Object invoke(Object bean) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		JavaClass type = getType();
		// Any other type is rejected before invoking.
		if (!(type instanceof MethodClass)) {
			throw new IllegalArgumentException("Can only invoke Instance of type MethodClass");
		}
		return ((MethodClass) type).invoke(bean, this);
	}
}
