package com.lorridor.example;

import com.lorridor.core.Bean;
import com.lorridor.core.ProjectPE;
import com.lorridor.ui.registers.RegistersActivator;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;

/**
 * Plays the program that uses the register view: once the workbench is up, it makes a project on
 * the demo device with one bean on the ADC0 peripheral, hands the bean to the plug-in and opens
 * the view.
 */
public class ExampleStartup implements IStartup {

	@Override
	public void earlyStartup() {
		// As a product's launcher would, let the JVM end when the workbench closes.
		System.setProperty("osgi.noShutdown", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			Bean bean = new Bean(new ProjectPE("DEMO8", 0), "ADC0");
			RegistersActivator.getDefault().showRegistersForBean(bean);
			RegistersActivator.getDefault().getRegistersView();
		});
	}
}
