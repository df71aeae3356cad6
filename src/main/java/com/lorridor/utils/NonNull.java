package com.lorridor.utils;

/**
 * Marks a field, parameter or result that is never null.
 */
public @interface NonNull {
}
