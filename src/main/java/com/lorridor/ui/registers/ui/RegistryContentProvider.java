/*
 * Feeds a tree viewer from a collection of register groups: groups give their registers, registers
 * give their bit fields, and bit fields are leaves.
 */
package com.lorridor.ui.registers.ui;

import com.lorridor.core.db.IBunchOfRegisters;
import com.lorridor.core.db.ICPURegister;
import com.lorridor.core.db.ICPURegisterBit;

import java.util.Collection;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * The register tree of a collection of register groups: groups, registers, bit fields.
 */
public class RegistryContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		// The input must be a Collection; any other input fails the cast.
		return ((Collection<?>) inputElement).toArray();
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof IBunchOfRegisters) {
			return ((IBunchOfRegisters) parentElement).getRegisters().toArray();
		}
		if (parentElement instanceof ICPURegister) {
			return ((ICPURegister) parentElement).getBits().toArray();
		}
		return new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		// Only a bit field knows its parent; registers and groups give null.
		return element instanceof ICPURegisterBit ? ((ICPURegisterBit) element).getParent() : null;
	}

	@Override
	public boolean hasChildren(Object element) {
		// Builds the child array to test it, so a register without bit fields is a leaf.
		return getChildren(element).length > 0;
	}
}
