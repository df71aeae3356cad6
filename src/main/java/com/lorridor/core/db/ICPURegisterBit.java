package com.lorridor.core.db;

import java.math.BigInteger;

/**
 * A bit field of a register; its values and masks are its slice of the register's.
 */
public interface ICPURegisterBit extends ICPUDeviceCommonName {

	ICPURegister getParent();

	/**
	 * @return the index of the lowest bit of the field
	 */
	int getPosition();

	int getWidth();

	boolean isReadOnly();

	BigInteger getInitValue();

	String getInitValueMask();

	BigInteger getAfterReset();

	String getAfterResetMask();

	boolean isChanged();
}
