package com.lorridor.core.db;

/**
 * A named item of the device description.
 */
public interface ICPUDeviceCommonName {

	String getName();

	/**
	 * @return the description, may hold HTML markup
	 */
	String getExtendedHint();
}
