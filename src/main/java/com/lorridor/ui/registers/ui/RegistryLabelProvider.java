/*
 * Labels tree elements by name: registers and bit fields through their common name interface,
 * groups through BunchOfRegisters, anything else through the default label.
 */
package com.lorridor.ui.registers.ui;

import com.lorridor.core.db.BunchOfRegisters;
import com.lorridor.core.db.ICPUDeviceCommonName;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * The names of the register tree's elements.
 */
public class RegistryLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		if (element instanceof ICPUDeviceCommonName) {
			return ((ICPUDeviceCommonName) element).getName();
		}
		// BunchOfRegisters doesn't implement the name interface, hence its own case.
		if (element instanceof BunchOfRegisters) {
			return ((BunchOfRegisters) element).getName();
		}
		return super.getText(element);
	}
}
