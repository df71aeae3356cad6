package com.lorridor.ui.registers.components;

import com.lorridor.core.db.ICPURegister;

import java.math.BigInteger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

/**
 * Paints the bits of a register as boxes, MSB first, each showing the bit's init value;
 * read-only bits are grey.
 */
public class RegisterBoxPainter {
	/** Size of a bit box in pixels. */
	static final int BOX_SIZE = 14;

	private ICPURegister register;

	public void setRegister(ICPURegister register) {
		this.register = register;
	}

	public Point computeSize(int wHint, int hHint) {
		return new Point(register.getWidth() * BOX_SIZE + 1, BOX_SIZE + 1);
	}

	public void paintControl(PaintEvent e) {
		GC gc = e.gc;
		String mask = register.getInitValueMask();
		int width = register.getWidth();
		BigInteger writableMask = register.getWritableMask();
		int y = e.y + Math.max(0, (e.height - BOX_SIZE) / 2);
		for (int i = 0; i < width; i++) {
			int x = e.x + i * BOX_SIZE;
			boolean writable = writableMask.testBit(width - 1 - i);
			gc.setBackground(e.display.getSystemColor(writable ? SWT.COLOR_LIST_BACKGROUND : SWT.COLOR_GRAY));
			gc.fillRectangle(x, y, BOX_SIZE, BOX_SIZE);
			gc.drawRectangle(x, y, BOX_SIZE, BOX_SIZE);
			String text = mask.substring(i, i + 1);
			Point extent = gc.textExtent(text);
			gc.drawText(text, x + (BOX_SIZE - extent.x) / 2 + 1, y + (BOX_SIZE - extent.y) / 2 + 1, true);
		}
	}
}
