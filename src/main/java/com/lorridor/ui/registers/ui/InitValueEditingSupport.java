package com.lorridor.ui.registers.ui;

import com.lorridor.core.Bean;
import com.lorridor.core.Comp;
import com.lorridor.core.db.ICPURegister;
import com.lorridor.core.db.ICPURegisterBit;
import com.lorridor.ui.inspector.IInspectorPluginViewer;
import com.lorridor.ui.inspector.InspectorActivator;
import com.lorridor.utils.ErrorBeep;
import com.lorridor.utils.NonNull;
import com.lorridor.utils.number.NumberFormatter;

import java.math.BigInteger;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Editing for the init value column. canEdit accepts only registers, although values of bits are
 * shown as well.
 */
class InitValueEditingSupport extends EditingSupport {
	/** Viewer data key of the RegistersHelper */
	public static final @NonNull String PE_REG_HELPER_CLASS_KEY = "PE_REG_HELPER_CLASS_KEY"; //$NON-NLS-1$
	
	public InitValueEditingSupport(ColumnViewer viewer) {
		super(viewer);

	} // end InitValueEditingSupport constructor
	
	@Override
	protected boolean canEdit(Object element) {
		if (element instanceof ICPURegister) {
			ICPURegister register = (ICPURegister) element;
			Object owner = register.getOwner();
			if (owner instanceof Comp) {
				Comp comp = (Comp) owner;
				// In PE mode 1, a component that cannot convert from register values makes the
				// register read-only.
				if (comp.getProject().getPEmode() == 1 && 
						!comp.isConversionFromRegisterValueSupported()) {
					return false;
				}
			}
			return !register.isAllReadOnly();
		} // end if
		return false;

	} // end canEdit

	/**
	 * return cell editor
	 */
	@Override
	protected CellEditor getCellEditor(Object element) {
		Composite parent = (Composite) getViewer().getControl();
		return new TextCellEditor(parent);
		
	} // end getCellEditor

	/** Get value formatted as hexadecimal string */
	@Override
	protected Object getValue(Object element) {
		// Values go to the TextCellEditor as hex strings, which setValue parses back.
		if (element instanceof ICPURegister) {
			ICPURegister reg = (ICPURegister) element;
			return NumberFormatter.formatHexadecimal(reg.getInitValue(), 2); // show as HEX
		} else if (element instanceof ICPURegisterBit) {
			ICPURegisterBit bit = (ICPURegisterBit) element;
			return NumberFormatter.formatHexadecimal(bit.getInitValue(), 1); // show as HEX
		} else {
			return null;
		}
		
	} // end getValue

	/** Return newValue to which are applied read only bits from oldValue. */
	protected BigInteger roBitsMasked(BigInteger initValue, BigInteger oldValue, BigInteger mask)
	{
		// bit is writable with value from new value: initValue & mask
		// bit is read only  or left unchanged: oldValue & ~mask
		long masked2 = initValue.longValue() & mask.longValue() | oldValue.longValue() & ~mask.longValue();
		// Bits inside the mask take the new value and the others keep the old one. With new 0xAB,
		// old 0x12 and mask 0xF0, the result is 0xA0 | 0x02 = 0xA2.
		BigInteger masked = initValue.and(mask).or(oldValue.and(mask.not()));
		// Cross-check with long arithmetic. The two agree whenever the result fits in 64 bits.
		if (masked.longValue() != masked2) 
			System.out.println("Internal error");
		return masked;
	}

	/**
	 * Set value when editing has been done
	 * @param element edited register or register bit
	 * @param value Entered value may be integer, hexadecimal number.
	 */
	@Override
	protected void setValue(Object element, Object value) {
		ICPURegister register = null;
		
		if (element instanceof ICPURegister) {
			register = (ICPURegister) element;
		} else if (element instanceof ICPURegisterBit) {
			ICPURegisterBit bit = (ICPURegisterBit) element;
			register = bit.getParent();
		} // end if
		
		if (register != null) {
			BigInteger oldValue = register.getInitValue();
			// The writable mask selects the bits that take the entered value.
			BigInteger writableMask = register.getWritableMask();
			if (value instanceof Integer) {
				register.setInitValue(roBitsMasked(BigInteger.valueOf((Integer) value), oldValue, writableMask));
			} else {
				if (value instanceof BigInteger) { // BigInteger
					register.setInitValue(roBitsMasked((BigInteger) value, oldValue, writableMask));
				} else if (value instanceof Long) { // Just in case
					register.setInitValue(roBitsMasked(BigInteger.valueOf((Long) value), oldValue, writableMask));
				} else { // String? hexadecimal number conversion
					// Text that cannot be parsed beeps and leaves the init value unchanged.
					try {
						register.setInitValue(roBitsMasked(NumberFormatter.hexadecimalToBigInt(value.toString()), oldValue, writableMask));
					} catch (StringIndexOutOfBoundsException e1) {
						ErrorBeep.beep();
					} catch (NumberFormatException e2) {
						ErrorBeep.beep();
					} // end try
				} // end if
			} // end if
			// Compares references, not numeric values. The update runs whenever getInitValue
			// returns a different object than before.
			if (oldValue != register.getInitValue()) {
			    Object owner = register.getOwner();
				if (owner instanceof Bean) {
				    final Bean bean = (Bean)owner;
				    final ICPURegister finalReg = register;
					// The bean is updated on a separate thread, so the editor returns without
					// waiting. The inspector's old property values are saved before the bean
					// changes.
					Thread th = new Thread(new Runnable() {
						public void run() {
							if (InspectorActivator.getDefault().isInspectorViewOpened()){
								IInspectorPluginViewer view = InspectorActivator.getDefault().getInspectorViewDoNotShow();
								if (view != null) {
									view.getInspector().saveOldPropertiesValues();
								}
							}
							
							// The periphery is "" when the viewer holds no helper under this key.
							RegistersHelper regHelper = (RegistersHelper) getViewer().getData(PE_REG_HELPER_CLASS_KEY);
							bean.applyRegValueIntoBeanSettings(finalReg.getName(),
									finalReg.getInitValueMask(), -1,
									regHelper == null ? "" : regHelper.getSelectedPeriphery());
						}
					}, "Processor Expert RegisterHelper - setValue");
					th.start();
				}
				// Runs at once on the calling thread, without waiting for the background update.
				register.applyNewRegisterSettings(null);
			}
		} // end if
		// Refreshes and redraws even when nothing changed, so the change highlight is repainted.
		getViewer().refresh(element);
		getViewer().getControl().redraw();
		
	} // end setValue
	
} // end InitValueEditingSupport class
