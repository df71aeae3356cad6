package com.lorridor.utils.runtime;

import org.eclipse.swt.SWT;

public class Rap {

	/**
	 * @return whether SWT runs as RAP (the remote application platform)
	 */
	public static boolean isActive() {
		return "rap".equals(SWT.getPlatform()); //$NON-NLS-1$
	}
}
