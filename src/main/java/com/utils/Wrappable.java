/*
 * Base for objects that keep their wrappers in a map, one per WrapperScope.
 */
package com.utils;

import java.util.HashMap;
import java.util.Map;

public class Wrappable<WO extends Wrappable<WO>> {

    public Map<WrapperScope, Wrapper<WO>> registeredWrappers = new HashMap<>();
}
