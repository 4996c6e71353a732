/*
 * Shared immutable empty values: a read-only empty list, a read-only empty map and a zero-length
 * string array, all exposed as interface constants that any implementing or importing code can
 * reuse.
 */
package com.dornemex.cbos.process.vm.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface Consts {
    List<?> EMPTY_LIST = Collections.unmodifiableList(new ArrayList<>(0));

    Map<?, ?> EMPTY_MAP = Collections.unmodifiableMap(new HashMap<>(1));

    String[] EMPTY_STR_ARRAY = new String[0];
}
