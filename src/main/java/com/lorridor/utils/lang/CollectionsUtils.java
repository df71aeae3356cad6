package com.lorridor.utils.lang;

import java.util.Collection;
import java.util.Iterator;

public class CollectionsUtils {

	/**
	 * Gets the element at the given index in iteration order.
	 */
	public static <T> T get(Collection<T> collection, int index) {
		Iterator<T> it = collection.iterator();
		for (int i = 0; i < index; i++) {
			it.next();
		}
		return it.next();
	}
}
