package com.talvetec.util.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a member that is derived and not part of the bean's state.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Transient {
}
