package com.lorridor.core.db;

import java.math.BigInteger;
import java.util.List;

/**
 * A register that a component initializes. Masks are binary text, one character a bit, MSB
 * first, '?' for an unknown bit.
 */
public interface ICPURegister extends ICPUDeviceCommonName {

	/**
	 * @return the component that owns this instance
	 */
	Object getOwner();

	BigInteger getAddress();

	/**
	 * @return the count of bits
	 */
	int getWidth();

	/**
	 * @return the init value, unknown bits as 0; the same instance until the value is set
	 */
	BigInteger getInitValue();

	void setInitValue(BigInteger value);

	String getInitValueMask();

	/**
	 * @return false while an init bit is unknown
	 */
	boolean hasValidInitValue();

	/**
	 * @return the value after reset, -1 when a bit of it is unknown
	 */
	BigInteger getAfterReset();

	String getAfterResetMask();

	/**
	 * @return the bits of the fields that are not read-only
	 */
	BigInteger getWritableMask();

	boolean isAllReadOnly();

	/**
	 * @return whether the init value differs from the value after reset
	 */
	boolean isChanged();

	/**
	 * Takes the init value of a new instance of this register; null keeps the own one.
	 */
	void applyNewRegisterSettings(ICPURegister newReg);

	List<ICPURegisterBit> getBits();
}
