package com.lorridor.core;

import com.lorridor.core.PEinterface.IPEBeanEventsListener;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A component that initializes its main peripheral; its settings keep register values by
 * peripheral.
 */
public class Bean extends Comp {
	private volatile String periphery;
	private final Map<String, Map<String, String>> regSettings = new ConcurrentHashMap<String, Map<String, String>>();

	public Bean(ProjectPE project, String periphery) {
		super(project);
		this.periphery = periphery;
	}

	/**
	 * @return the main peripheral
	 */
	public String getPeriphery() {
		return periphery;
	}

	public void setPeriphery(String periphery) {
		this.periphery = periphery;
		fireChanged(IPEBeanEventsListener.PROPERTY_CHANGED);
	}

	/**
	 * The component is in error when the device has no such peripheral.
	 */
	@Override
	public boolean hasError(boolean check) {
		return !Arrays.asList(getProject().getHWProxy().getPeripheralsForInitialization()).contains(periphery);
	}

	/**
	 * Keeps a register value in the settings for the peripheral.
	 * 
	 * @param regName register name
	 * @param initValueMask binary value, MSB first
	 * @param bitIndex -1 for the whole register
	 * @param periph peripheral of the register
	 */
	public void applyRegValueIntoBeanSettings(String regName, String initValueMask, int bitIndex, String periph) {
		regSettings.computeIfAbsent(periph, p -> new ConcurrentHashMap<String, String>()).put(regName, initValueMask);
		fireChanged(IPEBeanEventsListener.PROPERTY_CHANGED);
	}

	/**
	 * @return the value kept for the register of the peripheral, or null
	 */
	public String getRegValueFromBeanSettings(String periph, String regName) {
		Map<String, String> values = regSettings.get(periph);
		return values == null ? null : values.get(regName);
	}
}
