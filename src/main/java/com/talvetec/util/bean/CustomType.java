package com.talvetec.util.bean;

/**
 * A type that is described by a model instead of a Java class.
 */
public interface CustomType {
}
