/*
 * Orders siblings in the register tree: registers by ascending address, bit fields by descending
 * position so the MSB field comes first, and anything else by the default comparison of labels.
 */
package com.lorridor.ui.registers.ui;

import com.lorridor.core.db.ICPURegister;
import com.lorridor.core.db.ICPURegisterBit;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Sorts registers by address and bit fields by position, MSB first; groups by name.
 */
public class RegisterSorter extends ViewerSorter {

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		if (e1 instanceof ICPURegister && e2 instanceof ICPURegister) {
			return ((ICPURegister) e1).getAddress().compareTo(((ICPURegister) e2).getAddress());
		}
		if (e1 instanceof ICPURegisterBit && e2 instanceof ICPURegisterBit) {
			// The arguments are swapped to sort by descending position.
			return Integer.compare(((ICPURegisterBit) e2).getPosition(), ((ICPURegisterBit) e1).getPosition());
		}
		return super.compare(viewer, e1, e2);
	}
}
