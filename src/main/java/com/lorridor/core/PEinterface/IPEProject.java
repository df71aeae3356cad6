package com.lorridor.core.PEinterface;

import com.lorridor.core.HWProxy;

/**
 * A user's project on one device.
 */
public interface IPEProject {

	HWProxy getHWProxy();

	/**
	 * @return the mode the project is edited in; in mode 1 registers are edited only for
	 *         components that can convert their settings from register values
	 */
	int getPEmode();
}
