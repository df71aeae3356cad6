/*
 * A named group of registers, filled in place through the live collection from getRegisters and
 * searched by register name; the register tree shows its name and its registers as children.
 */
package com.lorridor.core.db;

import java.util.ArrayList;
import java.util.Collection;

public class BunchOfRegisters implements IBunchOfRegisters {
	private final String name;
	private final String description;
	private final Collection<ICPURegister> registers = new ArrayList<ICPURegister>();

	public BunchOfRegisters(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public Collection<ICPURegister> getRegisters() {
		return registers;
	}

	/**
	 * Linear search in insertion order; the first register with that exact name wins, and the
	 * result is null when none matches.
	 */
	@Override
	public ICPURegister findRegister(String regName) {
		for (ICPURegister reg : registers) {
			if (reg.getName().equals(regName)) {
				return reg;
			}
		}
		return null;
	}
}
