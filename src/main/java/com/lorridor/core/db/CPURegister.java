/*
 * One register that a component initializes: its description data, plus an init value kept both as
 * a BigInteger and as a binary mask that may hold '?' for unknown bits. The constructor and
 * setInitValue keep the two forms in step. The bit fields are added after construction to the live
 * list from getBits and read their slices of the register's masks and value.
 */
package com.lorridor.core.db;

import com.lorridor.utils.number.NumberFormatter;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class CPURegister implements ICPURegister {
	private final Object owner;
	private final String name;
	private final String hint;
	private final BigInteger address;
	private final String afterResetMask;
	private final List<ICPURegisterBit> bits = new ArrayList<ICPURegisterBit>();
	private BigInteger initValue;
	private String initValueMask;

	/**
	 * @param afterResetMask value after reset; its length is the width
	 * @param initValueMask init value, as wide as the value after reset
	 */
	public CPURegister(Object owner, String name, String hint, BigInteger address, String afterResetMask,
			String initValueMask) {
		this.owner = owner;
		this.name = name;
		this.hint = hint;
		this.address = address;
		this.afterResetMask = afterResetMask;
		this.initValueMask = initValueMask;
		// Unknown bits count as 0 in the number, so "1?01" gives 9 while the mask keeps the '?'.
		initValue = new BigInteger(initValueMask.replace('?', '0'), 2);
	}

	/**
	 * @return the value of a mask, -1 when a bit of it is unknown
	 */
	static BigInteger maskValue(String mask) {
		return mask.contains("?") ? BigInteger.ONE.negate() : new BigInteger(mask, 2); //$NON-NLS-1$
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getExtendedHint() {
		return hint;
	}

	@Override
	public Object getOwner() {
		return owner;
	}

	@Override
	public BigInteger getAddress() {
		return address;
	}

	@Override
	public int getWidth() {
		return afterResetMask.length();
	}

	@Override
	public BigInteger getInitValue() {
		return initValue;
	}

	@Override
	public void setInitValue(BigInteger value) {
		initValue = value;
		// Padding to the width keeps the mask as wide as the reset mask, e.g. 5 in an 8-bit
		// register gives "00000101"; a set value has no '?' left, so hasValidInitValue turns true.
		initValueMask = NumberFormatter.formatBinary(value, getWidth());
	}

	@Override
	public String getInitValueMask() {
		return initValueMask;
	}

	@Override
	public boolean hasValidInitValue() {
		return !initValueMask.contains("?"); //$NON-NLS-1$
	}

	@Override
	public BigInteger getAfterReset() {
		return maskValue(afterResetMask);
	}

	@Override
	public String getAfterResetMask() {
		return afterResetMask;
	}

	@Override
	public BigInteger getWritableMask() {
		BigInteger mask = BigInteger.ZERO;
		for (ICPURegisterBit bit : bits) {
			if (!bit.isReadOnly()) {
				// Each writable field adds width ones shifted to its position: position 2 with
				// width 3 gives (1<<3)-1 = 7, shifted to 28, binary 11100.
				mask = mask.or(BigInteger.ONE.shiftLeft(bit.getWidth()).subtract(BigInteger.ONE).shiftLeft(bit.getPosition()));
			}
		}
		return mask;
	}

	@Override
	public boolean isAllReadOnly() {
		return getWritableMask().signum() == 0;
	}

	@Override
	public boolean isChanged() {
		// Compares text, so an init mask of "00" against a reset mask of "?0" counts as changed.
		return !initValueMask.equals(afterResetMask);
	}

	@Override
	public void applyNewRegisterSettings(ICPURegister newReg) {
		if (newReg != null) {
			initValue = newReg.getInitValue();
			initValueMask = newReg.getInitValueMask();
		}
	}

	@Override
	public List<ICPURegisterBit> getBits() {
		return bits;
	}
}
