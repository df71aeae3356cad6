package com.lorridor.ui.progress;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;

public class UIJobHelper {

	/**
	 * Runs the runnable in a system UI job on the given display.
	 */
	public static void runUIJobSystem(final Runnable runnable, Display display) {
		UIJob job = new UIJob(display, runnable.toString()) {
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				runnable.run();
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule();
	}
}
