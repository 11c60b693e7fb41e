package com.talvetec.util.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a property that must have a value.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Required {
}
