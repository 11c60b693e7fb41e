package com.talvetec.util.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a property that identifies its bean.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Key {
}
