package com.talvetec.util.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Default value of a property.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Default {
	String value();
}
