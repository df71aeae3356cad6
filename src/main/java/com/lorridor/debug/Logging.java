package com.lorridor.debug;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class Logging {

	/**
	 * Writes a debug message to the log of the given plug-in.
	 */
	public static void logDebug(String message, String pluginId) {
		ILog.of(Platform.getBundle(pluginId)).log(new Status(IStatus.INFO, pluginId, message));
	}
}
