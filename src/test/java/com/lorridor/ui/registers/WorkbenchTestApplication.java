/*
 * Acts as the workbench's test harness. start registers this object with the workbench's testable
 * object, then starts the IDE workbench application, which calls runTests once its UI is up.
 * runTests runs both JUnit classes inside the testable object and stores the Result in the shared
 * field. When the workbench returns, start prints each failure and a passed/failed count, and
 * returns 1 on any failure or a missing result, otherwise EXIT_OK.
 */
package com.lorridor.ui.registers;

import com.lorridor.core.RegisterRulesTest;
import com.lorridor.ui.registers.ui.RegistersViewTest;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.testing.ITestHarness;
import org.eclipse.ui.testing.TestableObject;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs the IDE workbench application and, once it is up, the tests on its UI thread; then closes
 * the workbench and exits non-zero when a test failed.
 */
public class WorkbenchTestApplication implements IApplication, ITestHarness {
	private Result result;

	@Override
	public Object start(IApplicationContext context) throws Exception {
		PlatformUI.getTestableObject().setTestHarness(this);
		// Takes the class named by the first run element of the IDE workbench application
		// extension and starts it; that call blocks until the workbench exits.
		IConfigurationElement run = Platform.getExtensionRegistry()
				.getExtension(Platform.PI_RUNTIME, Platform.PT_APPLICATIONS, "org.eclipse.ui.ide.workbench")
				.getConfigurationElements()[0].getChildren("run")[0];
		((IApplication) run.createExecutableExtension("class")).start(context);
		System.setProperty("osgi.noShutdown", "false");
		// Null means the workbench never called runTests, which is reported as one failure.
		if (result == null) {
			System.out.println("0 passed, 1 failed: the tests did not run");
			return Integer.valueOf(1);
		}
		for (Failure failure : result.getFailures()) {
			System.out.println("FAILED " + failure.getTestHeader() + ": " + failure.getTrace());
		}
		System.out.println((result.getRunCount() - result.getFailureCount()) + " passed, " + result.getFailureCount() + " failed");
		return result.wasSuccessful() ? EXIT_OK : Integer.valueOf(1);
	}

	@Override
	public void runTests() {
		TestableObject testable = PlatformUI.getTestableObject();
		testable.testingStarting();
		testable.runTest(() -> result = JUnitCore.runClasses(RegistersViewTest.class, RegisterRulesTest.class));
		testable.testingFinished();
	}

	@Override
	public void stop() {
	}
}
