package com.talvetec.util.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Original name of a class, property or enum constant whose Java name was corrected.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Name {
	String value();
}
