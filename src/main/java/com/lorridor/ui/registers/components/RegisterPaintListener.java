/*
 * Handles SWT owner-draw events for a tree whose items hold register groups, registers or register
 * bits. EraseItem fills the cells of changed registers and bits in yellow. MeasureItem sizes each
 * cell from its text, or from the bit painter for the bits column of a register row. PaintItem
 * draws those bits. One RegisterBoxPainter is shared, so it is pointed at the row's register
 * before each measure or paint.
 */
package com.lorridor.ui.registers.components;

import com.lorridor.core.db.BunchOfRegisters;
import com.lorridor.core.db.ICPURegister;
import com.lorridor.core.db.ICPURegisterBit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Listener for custom tree viewer painting.
 */
public class RegisterPaintListener implements Listener {
	/**
	 * Column whose register cells show bits drawn by bitsPainter instead of text.
	 */
	private static final int COLUMN_IMAGES = 4;

	final int TEXT_MARGIN = 2;
	
	private RegisterBoxPainter bitsPainter = new RegisterBoxPainter();
	
	public void handleEvent(Event event) {
		// Events without a graphics context cannot be drawn or measured, so they are ignored.
		if (event.gc == null) {
			return;
		}
		
		TreeItem item = (TreeItem) event.item;
		Object data = item.getData();

		if (event.type == SWT.EraseItem) {
			if (data instanceof BunchOfRegisters) {
				GC gc=event.gc;
				Color oldForeground = gc.getForeground();
				Color oldBackground = gc.getBackground();
				
				gc.setForeground(event.display.getSystemColor(SWT.COLOR_GRAY));
				gc.setBackground(event.display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
				
				gc.setForeground(oldForeground);
				gc.setBackground(oldBackground);
				
			} else if (data instanceof ICPURegister) {
				ICPURegister reg = (ICPURegister) data;
				// A negative index is not a real column, so nothing is highlighted.
				if (event.index >= 0) {
					GC gc=event.gc;
					// The GC is shared with later drawing of the same item, so its colors are
					// saved and restored around the fill.
					Color oldForeground = gc.getForeground();
					Color oldBackground = gc.getBackground();
					
					gc.setForeground(event.display.getSystemColor(SWT.COLOR_RED));
					gc.setBackground(event.display.getSystemColor(SWT.COLOR_YELLOW));
					// highlight changed registers
					if (reg.isChanged())
						gc.fillRectangle(event.x, event.y, event.width, event.height);
					
					gc.setForeground(oldForeground);
					gc.setBackground(oldBackground);
					
					if (event.index == COLUMN_IMAGES) {
						// Clearing FOREGROUND stops the tree drawing its own content in the bits
						// column, which PaintItem then draws.
						event.detail &= ~SWT.FOREGROUND;
					}
				}
			} else if (data instanceof ICPURegisterBit) {
				ICPURegisterBit bit = (ICPURegisterBit) data;
				if (event.index >= 0) {
					GC gc=event.gc;
					Color oldForeground = gc.getForeground();
					Color oldBackground = gc.getBackground();
					
					gc.setForeground(event.display.getSystemColor(SWT.COLOR_RED));
					gc.setBackground(event.display.getSystemColor(SWT.COLOR_YELLOW));
					// highlight changed bits
					if (bit.isChanged())
						gc.fillRectangle(event.x, event.y, event.width, event.height);
					
					gc.setForeground(oldForeground);
					gc.setBackground(oldBackground);
				}
			}
		} else if (event.type == SWT.MeasureItem) {
			if (event.index == COLUMN_IMAGES && data instanceof ICPURegister) {
				bitsPainter.setRegister((ICPURegister) data);
				Point size = bitsPainter.computeSize(event.width, event.height);
				event.width = size.x;
				event.height = size.y;
			} else {
				// Text cells pad the extent, for example 40 by 15 becomes 44 wide and 17 high.
				String text = item.getText(event.index);
				Point size = event.gc.textExtent(text);
				event.width = size.x + TEXT_MARGIN * 2 ;
				event.height = Math.max(0, size.y + TEXT_MARGIN);
			} 
		} else if (event.type == SWT.PaintItem) {

			if ((event.index == COLUMN_IMAGES) && data instanceof ICPURegister) {
				bitsPainter.setRegister((ICPURegister) data);
				// PaintEvent copies the event's GC and bounds so the painter can draw as if
				// painting a control.
				PaintEvent newEvent = new PaintEvent(event);
				bitsPainter.paintControl(newEvent);
			}
		}
	}
}
