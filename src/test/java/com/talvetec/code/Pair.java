package com.talvetec.code;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation with two elements, one with a default, for the tests.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Pair {
	int a();

	String b() default "d";
}
