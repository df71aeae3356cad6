package com.lorridor.ui.inspector;

/**
 * The component inspector shown by an inspector view.
 */
public interface IInspector {

	/** Keeps the current property values, so that a following change can be compared or undone. */
	void saveOldPropertiesValues();
}
