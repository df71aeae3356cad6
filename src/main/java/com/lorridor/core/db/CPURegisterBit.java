/*
 * A bit field that stores only its place in the parent register and reads every value from the
 * parent, so a change to the register shows at once in its fields.
 */
package com.lorridor.core.db;

import java.math.BigInteger;

public class CPURegisterBit implements ICPURegisterBit {
	private final ICPURegister parent;
	private final String name;
	private final String hint;
	private final int position;
	private final int width;
	private final boolean readOnly;

	public CPURegisterBit(ICPURegister parent, String name, String hint, int position, int width, boolean readOnly) {
		this.parent = parent;
		this.name = name;
		this.hint = hint;
		this.position = position;
		this.width = width;
		this.readOnly = readOnly;
	}

	/** The field's characters of a register mask, which is MSB first. */
	private String slice(String registerMask) {
		// Position counts from the LSB but the mask starts at the MSB: in an 8-character mask,
		// position 2 with width 3 gives end 6 and characters 3 to 5, which are bits 4 down to 2.
		int end = registerMask.length() - position;
		return registerMask.substring(end - width, end);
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
	public ICPURegister getParent() {
		return parent;
	}

	@Override
	public int getPosition() {
		return position;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public boolean isReadOnly() {
		return readOnly;
	}

	@Override
	public BigInteger getInitValue() {
		// Shift, then keep width bits: init 180 (10110100) at position 2, width 3 gives 45 & 7 =
		// 5.
		return parent.getInitValue().shiftRight(position).and(BigInteger.ONE.shiftLeft(width).subtract(BigInteger.ONE));
	}

	@Override
	public String getInitValueMask() {
		return slice(parent.getInitValueMask());
	}

	@Override
	public BigInteger getAfterReset() {
		// Only this field's slice is checked, so an unknown bit elsewhere in the register doesn't
		// make the field -1.
		return CPURegister.maskValue(getAfterResetMask());
	}

	@Override
	public String getAfterResetMask() {
		return slice(parent.getAfterResetMask());
	}

	@Override
	public boolean isChanged() {
		return !getInitValueMask().equals(getAfterResetMask());
	}
}
