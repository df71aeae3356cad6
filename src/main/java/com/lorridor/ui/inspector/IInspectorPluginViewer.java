package com.lorridor.ui.inspector;

/**
 * The component inspector view; it belongs to the program that loads this plug-in.
 */
public interface IInspectorPluginViewer {

	IInspector getInspector();
}
