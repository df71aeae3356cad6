package com.lorridor.core;

import com.lorridor.core.PEinterface.IPEBeanEventsListener;
import com.lorridor.core.PEinterface.IPEProject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A user's project: its device and its components.
 */
public class ProjectPE implements IPEProject {
	private final HWProxy hwProxy;
	private final int peMode;
	private final List<Comp> components = new CopyOnWriteArrayList<Comp>();
	private volatile boolean checkHasErrors;

	/**
	 * @param deviceName name of a device description shipped with the plug-in
	 * @param peMode mode the project is edited in
	 */
	public ProjectPE(String deviceName, int peMode) {
		hwProxy = new HWProxy(deviceName);
		this.peMode = peMode;
	}

	@Override
	public HWProxy getHWProxy() {
		return hwProxy;
	}

	@Override
	public int getPEmode() {
		return peMode;
	}

	public List<Comp> getComponents() {
		return components;
	}

	public void removeComponent(Comp comp) {
		if (components.remove(comp)) {
			comp.fireChanged(IPEBeanEventsListener.REMOVED);
		}
	}

	/**
	 * Records the result of the last check of the project.
	 */
	public void fireProjectCheckCompleted(boolean hasErrors) {
		checkHasErrors = hasErrors;
	}

	public boolean hasErrors() {
		return checkHasErrors;
	}
}
