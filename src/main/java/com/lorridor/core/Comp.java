package com.lorridor.core;

import com.lorridor.core.PEinterface.IPEBeanEventsListener;
import com.lorridor.core.PEinterface.IPEProject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A component of a project; it adds itself to the project.
 */
public class Comp implements IComponent {
	private final ProjectPE project;
	private final List<IPEBeanEventsListener> listeners = new CopyOnWriteArrayList<IPEBeanEventsListener>();
	private volatile boolean transactionMode;
	private boolean conversionFromRegisterValueSupported = true;

	public Comp(ProjectPE project) {
		this.project = project;
		project.getComponents().add(this);
	}

	@Override
	public IPEProject getProject() {
		return project;
	}

	/**
	 * @param check whether to check the component again
	 * @return whether the component's settings are in error
	 */
	public boolean hasError(boolean check) {
		return false;
	}

	/**
	 * @return whether changes are collected in a transaction, so that listeners may skip them
	 */
	public boolean isTransactionMode() {
		return transactionMode;
	}

	public void setTransactionMode(boolean transactionMode) {
		this.transactionMode = transactionMode;
	}

	public boolean isConversionFromRegisterValueSupported() {
		return conversionFromRegisterValueSupported;
	}

	public void setConversionFromRegisterValueSupported(boolean supported) {
		conversionFromRegisterValueSupported = supported;
	}

	public void addListener(IPEBeanEventsListener listener) {
		listeners.add(listener);
	}

	public void removeListener(IPEBeanEventsListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Tells the listeners of a change, on the calling thread.
	 */
	protected void fireChanged(int type) {
		for (IPEBeanEventsListener listener : listeners) {
			listener.beanChanged(this, type);
		}
	}
}
