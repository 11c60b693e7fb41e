package com.talvetec.util.string;

/**
 * Type of a property that holds Base64 encoded binary data.
 */
public class Base64 {
}
