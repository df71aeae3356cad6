package com.lorridor.ui.inspector;

/**
 * Holds the component inspector view that the loading program registers; none is registered
 * while that program doesn't run.
 */
public class InspectorActivator {
	private static final InspectorActivator DEFAULT = new InspectorActivator();

	private volatile IInspectorPluginViewer inspectorView;

	public static InspectorActivator getDefault() {
		return DEFAULT;
	}

	public void setInspectorView(IInspectorPluginViewer view) {
		inspectorView = view;
	}

	public boolean isInspectorViewOpened() {
		return inspectorView != null;
	}

	/**
	 * @return the registered inspector view, without opening it
	 */
	public IInspectorPluginViewer getInspectorViewDoNotShow() {
		return inspectorView;
	}
}
