package com.lorridor.core.db;

import java.util.Collection;

/**
 * A group of registers.
 */
public interface IBunchOfRegisters {

	/**
	 * @return the registers of the group; changes to it change the group
	 */
	Collection<ICPURegister> getRegisters();

	/**
	 * @return the register of that name, or null
	 */
	ICPURegister findRegister(String name);
}
