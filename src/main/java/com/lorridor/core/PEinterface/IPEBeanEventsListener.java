package com.lorridor.core.PEinterface;

import com.lorridor.core.IComponent;

/**
 * Hears the changes of a component.
 */
public interface IPEBeanEventsListener {

	/** A property of the component changed. */
	int PROPERTY_CHANGED = 2;

	/** The component was removed from its project. */
	int REMOVED = 3;

	void beanChanged(IComponent component, int type);
}
