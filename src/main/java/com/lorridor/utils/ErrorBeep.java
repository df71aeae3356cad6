package com.lorridor.utils;

import org.eclipse.swt.widgets.Display;

/**
 * Tells the user that an input was refused.
 */
public class ErrorBeep {

	public static void beep() {
		Display.getDefault().beep();
	}
}
