package com.talvetec.util.collection;

import java.util.HashMap;

/**
 * Map of names to values for one reflection pass.
 */
public class ChainMap<K, V> extends HashMap<K, V> {

	private static final long serialVersionUID = 1L;
}
