package com.talvetec.util.collection.reference;

import org.apache.commons.collections4.map.AbstractReferenceMap.ReferenceStrength;
import org.apache.commons.collections4.map.ReferenceMap;

/**
 * Map that holds its keys strongly and its values weakly, so an entry goes once nothing else uses its value.
 */
public class WeakValueMap<K, V> extends ReferenceMap<K, V> {

    private static final long serialVersionUID = 1L;

    public WeakValueMap() {
        super(ReferenceStrength.HARD, ReferenceStrength.WEAK);
    }
}
