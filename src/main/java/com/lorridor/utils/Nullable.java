package com.lorridor.utils;

/**
 * Marks a field, parameter or result that may be null.
 */
public @interface Nullable {
}
