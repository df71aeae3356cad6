/*
 * Checks the register view and RegistersHelper against the DEMO8 demo device, in method-name order
 * on the workbench UI thread. Loads run asynchronously, so tests reach state through waitFor,
 * which pumps the display until a condition holds. show hands a component to the activator and
 * waits until the tree's first group has the expected name. helper reads the view's private field
 * to get at the viewer and combo. closeView runs after each test, hiding the view and clearing the
 * shown component so the next test starts empty.
 */
package com.lorridor.ui.registers.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lorridor.core.Bean;
import com.lorridor.core.Configuration;
import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.core.ProjectPE;
import com.lorridor.core.db.ICPURegister;
import com.lorridor.ui.registers.RegistersActivator;
import com.lorridor.ui.registers.RegistersResources;
import com.lorridor.ui.registers.views.RegistersView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.osgi.framework.Bundle;

/**
 * What the register view does, run in the workbench on its UI thread, on the demo device.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RegistersViewTest {
	/**
	 * JUnit makes a fresh instance per test method, so each test gets its own project rather than
	 * sharing edits.
	 */
	private final ProjectPE project = new ProjectPE("DEMO8", 0);

	/** Runs the event loop until the condition holds, for at most 10 seconds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			// Fails as soon as the deadline passes while the condition is still false, so a load
			// that never arrives cannot hang the run.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// readAndDispatch returns false when no event was waiting; sleeping then avoids a busy
			// loop. Display.getCurrent is only non-null on a UI thread, so callers must be on one.
			if (!Display.getCurrent().readAndDispatch()) {
				Thread.sleep(10);
			}
		}
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	static RegistersHelper helper(RegistersView view) throws Exception {
		// Renaming the view's registers field breaks every test that goes through this method.
		Field field = RegistersView.class.getDeclaredField("registers");
		field.setAccessible(true);
		return (RegistersHelper) field.get(view);
	}

	/** The texts of a row's cells, joined by "|". */
	static String row(TreeItem item) {
		List<String> texts = new ArrayList<String>();
		// Walks every column, so the extra Bits column of a helper built with all flags is
		// included too.
		for (int i = 0; i < item.getParent().getColumnCount(); i++) {
			texts.add(item.getText(i));
		}
		return String.join("|", texts);
	}

	static boolean shows(Tree tree, String firstGroup) {
		// An empty tree counts as not showing, which keeps waitFor pumping until the asynchronous
		// load has filled in the first group.
		return tree.getItemCount() > 0 && tree.getItem(0).getText().equals(firstGroup);
	}

	/** Hands the component to the plug-in as its caller does, opens the view and waits for the group. */
	static RegistersHelper show(Object component, String firstGroup) throws Exception {
		RegistersActivator.getDefault().showRegistersForBean(component);
		RegistersHelper helper = helper(RegistersActivator.getDefault().getRegistersView());
		waitFor(() -> shows(helper.getViewer().getTree(), firstGroup));
		// Expanding creates the child rows that the tests then reach with getItem.
		helper.getViewer().expandAll();
		return helper;
	}

	/** A bean of the project that answers no project, as a component that has left it. */
	static Bean withoutProject(ProjectPE project) {
		return new Bean(project, "GPIOA") {
			@Override
			public IPEProject getProject() {
				return null;
			}
		};
	}

	/** Types the text into the init value cell of the element. */
	static void edit(TreeViewer viewer, Object element, String text) {
		// Column 1 is Init value. The cell editor's Text is found among the tree's children, and
		// applyEditorValue commits whatever was typed.
		viewer.editElement(element, 1);
		assertTrue(viewer.isCellEditorActive());
		for (Control control : viewer.getTree().getChildren()) {
			if (control instanceof Text) {
				((Text) control).setText(text);
			}
		}
		viewer.applyEditorValue();
	}

	/** The colour that the tree paints at a point of its item bounds (below the header). */
	static RGB pixel(Tree tree, int x, int y) {
		// Paints the whole tree into an off-screen image and reads one pixel; y is shifted by the
		// header height so callers can pass item-bound coordinates.
		Image image = new Image(tree.getDisplay(), tree.getSize().x, tree.getSize().y);
		GC gc = new GC(image);
		tree.print(gc);
		gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();
		// The palette maps the raw pixel value to a colour for both direct and indexed image data.
		return data.palette.getRGB(data.getPixel(x, y + tree.getHeaderHeight()));
	}

	@After
	public void closeView() {
		// The no-auto-show lookup avoids opening the view just to close it.
		RegistersView view = RegistersActivator.getDefault().getRegistersViewNoAutoShow();
		if (view != null) {
			page().hideView(view);
		}
		RegistersActivator.getDefault().showRegistersForBean(null);
	}

	@Test
	public void pluginStartsLogsLoadsIconsAndStops() throws Exception {
		RegistersActivator plugin = RegistersActivator.getDefault();
		assertEquals(Bundle.ACTIVE, plugin.getBundle().getState());
		List<String> logged = new ArrayList<String>();
		ILogListener listener = (status, id) -> logged.add(status.getMessage());
		Platform.addLogListener(listener);
		RegistersActivator.logAppend(IStatus.WARNING, "logged by the view");
		Image zero = RegistersActivator.getSharedImage(RegistersResources.IMAGE_ZERO);
		assertEquals(new Rectangle(0, 0, 16, 16), zero.getBounds());
		assertSame(zero, RegistersActivator.getSharedImage(RegistersResources.IMAGE_ZERO));
		assertNotNull(RegistersActivator.getSharedImage(RegistersResources.IMAGE_ONE));

		// While the bundle is stopped, getDefault is null and a message logged then must not reach
		// the listener; only the first message is expected once the bundle is started again.
		plugin.getBundle().stop();
		assertNull(RegistersActivator.getDefault());
		RegistersActivator.logAppend(IStatus.WARNING, "dropped");
		plugin.getBundle().start();
		Platform.removeLogListener(listener);
		assertEquals(List.of("logged by the view"), logged);
		assertNotNull(RegistersActivator.getDefault());
	}

	@Test
	public void viewOpensWithItsControlsAndUnlinksOnClose() throws Exception {
		RegistersActivator plugin = RegistersActivator.getDefault();
		RegistersView view = plugin.getRegistersView();
		assertTrue(plugin.isRegistersViewRunning());
		assertSame(view, plugin.getRegistersViewNoAutoShow());
		RegistersHelper helper = helper(view);
		assertNotNull(helper.comboPeripherals);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < helper.getViewer().getTree().getColumnCount(); i++) {
			titles.add(helper.getViewer().getTree().getColumn(i).getText());
		}
		assertEquals(List.of("Name", "Init value", "After reset", "Address"), titles);
		page().hideView(view);
		assertFalse(plugin.isRegistersViewRunning());
		assertNull(plugin.getRegistersViewNoAutoShow());
	}

	@Test
	public void showsTheBeanRegistersAndNothingForOtherComponents() throws Exception {
		Bean bean = new Bean(project, "GPIOA");
		// 10000001 is 0x81, so PTADD shows 0x81, its bit 7 row shows 1, and the six-bit field row
		// shows the low bits 000001; reset values stay zero.
		bean.applyRegValueIntoBeanSettings("PTADD", "10000001", -1, "GPIOA");
		RegistersHelper helper = show(bean, "Port A");
		assertArrayEquals(new String[] { "ADC0", "GPIOA", "TPM1" }, helper.comboPeripherals.getItems());
		assertEquals("GPIOA", helper.comboPeripherals.getText());
		TreeItem group = helper.getViewer().getTree().getItem(0);
		// The untouched PTAD row shows question marks in both value columns and is not marked as
		// changed.
		assertEquals("PTAD|????????|????????|0x0000", row(group.getItem(0)));
		TreeItem ptadd = group.getItem(1);
		assertEquals("PTADD|0x81|0x00|0x0001", row(ptadd));
		assertEquals("PTADD7|1|0|", row(ptadd.getItem(0)));
		assertEquals("PTADD|000001|000000|", row(ptadd.getItem(2)));
		assertTrue(((ICPURegister) ptadd.getData()).isChanged());
		assertFalse(((ICPURegister) group.getItem(0).getData()).isChanged());
		assertEquals("Pin 7 output", helper.getTextHint(ptadd.getItem(0).getData()));
		assertEquals("General purpose port A\n8 pins", helper.getTextHint(group.getData()));
		assertFalse("project check", project.hasErrors());

		// A bean that answers no project empties both the tree and the combo, and a Configuration,
		// which is not a bean, empties the tree as well.
		RegistersActivator.getDefault().showRegistersForBean(withoutProject(project));
		waitFor(() -> helper.getViewer().getTree().getItemCount() == 0 && helper.comboPeripherals.getItemCount() == 0);
		show(bean, "Port A");
		RegistersActivator.getDefault().showRegistersForBean(new Configuration(project));
		waitFor(() -> helper.getViewer().getTree().getItemCount() == 0);
		assertEquals(0, helper.comboPeripherals.getItemCount());
	}

	@Test
	public void anotherPeripheralChosenInTheCombo() throws Exception {
		RegistersHelper helper = show(new Bean(project, "GPIOA"), "Port A");
		// Choosing TPM1 should replace the groups and record TPM1 as the project's configured
		// periphery.
		helper.comboPeripherals.select(helper.comboPeripherals.indexOf("TPM1"));
		Tree tree = helper.getViewer().getTree();
		waitFor(() -> shows(tree, "Timer control"));
		assertEquals("TPM1", project.getHWProxy().getConfigRegsPeriphery());
		helper.getViewer().expandAll();
		TreeItem group = tree.getItem(0);
		assertEquals("TPM1SC|0x00|0x00|0x0030", row(group.getItem(0)));
		assertEquals("TPM1CNT", group.getItem(1).getText());
		assertEquals("TPM1MOD|0x0000|0x0000|0x0033", row(group.getItem(2)));
		assertEquals("TOF TOIE CLKS PS", String.join(" ", group.getItem(0).getItem(0).getText(),
				group.getItem(0).getItem(1).getText(), group.getItem(0).getItem(2).getText(), group.getItem(0).getItem(3).getText()));

		// A reload for ADC0 that ends after the reload for a later choice, GPIOA, shows nothing.
		helper.selectedPeriphery = "ADC0";
		// A second thread reloads ADC0 off the UI thread; the loop waits until that thread is
		// inside syncExec, where it stays blocked because this UI thread is sleeping rather than
		// dispatching. If the thread ends without reaching syncExec, the loop also stops.
		Thread older = new Thread(() -> helper.refreshRegisters(true));
		older.start();
		while (older.isAlive() && Arrays.stream(older.getStackTrace()).noneMatch(f -> f.getMethodName().equals("syncExec"))) {
			Thread.sleep(1);
		}
		// The GPIOA reload then runs on the UI thread, and waitFor lets the ADC0 reload finish
		// afterwards; the tree must still show Port A, so the stale result is dropped.
		helper.selectedPeriphery = "GPIOA";
		helper.refreshRegisters(true);
		waitFor(() -> !older.isAlive());
		assertTrue(shows(tree, "Port A"));
	}

	@Test
	public void initValueEditedKeepsReadOnlyBitsAndRefusesBadText() throws Exception {
		Bean bean = new Bean(project, "TPM1");
		RegistersHelper helper = show(bean, "Timer control");
		TreeViewer viewer = helper.getViewer();
		TreeItem sc = viewer.getTree().getItem(0).getItem(0);
		// Typing 0xFF (11111111) is stored as 01011111, which is 0x5F: bits 7 and 5 are read-only
		// and stay 0.
		edit(viewer, sc.getData(), "0xFF");
		waitFor(() -> "01011111".equals(bean.getRegValueFromBeanSettings("TPM1", "TPM1SC")));
		assertEquals("0x5F", sc.getText(1));
		// Text that does not parse leaves the stored value and the cell at 0x5F.
		edit(viewer, sc.getData(), "0xZZ");
		assertEquals("0x5F", sc.getText(1));

		// The second register of the group, TPM1CNT, opens no editor.
		viewer.editElement(viewer.getTree().getItem(0).getItem(1).getData(), 1);
		assertFalse("read-only register", viewer.isCellEditorActive());
		// The project in PE mode 1 shows the same first group name, so the wait also checks that
		// the rows now belong to the new bean before trying to edit.
		Bean noConversion = new Bean(new ProjectPE("DEMO8", 1), "TPM1");
		noConversion.setConversionFromRegisterValueSupported(false);
		RegistersActivator.getDefault().showRegistersForBean(noConversion);
		waitFor(() -> shows(viewer.getTree(), "Timer control") && viewer.getTree().getItem(0).getItemCount() > 0
				&& ((ICPURegister) viewer.getTree().getItem(0).getItem(0).getData()).getOwner() == noConversion);
		viewer.editElement(viewer.getTree().getItem(0).getItem(0).getData(), 1);
		assertFalse("PE mode 1 without conversion", viewer.isCellEditorActive());
	}

	@Test
	public void followsPropertyChangesAndRemoval() throws Exception {
		Bean bean = new Bean(project, "GPIOA");
		RegistersHelper helper = show(bean, "Port A");
		Tree tree = helper.getViewer().getTree();
		Object ptadd = tree.getItem(0).getItem(1).getData();
		bean.applyRegValueIntoBeanSettings("PTADD", "00000011", -1, "GPIOA");
		assertSame(ptadd, tree.getItem(0).getItem(1).getData());
		assertEquals("0x03", tree.getItem(0).getItem(1).getText(1));
		bean.setTransactionMode(true);
		bean.applyRegValueIntoBeanSettings("PTADD", "00000111", -1, "GPIOA");
		assertEquals("skipped in a transaction", "0x03", tree.getItem(0).getItem(1).getText(1));
		bean.setTransactionMode(false);

		bean.setPeriphery("ADC0");
		waitFor(() -> "ADC0".equals(helper.comboPeripherals.getText()) && shows(tree, "Control"));
		project.removeComponent(bean);
		waitFor(() -> tree.getItemCount() == 0);
	}

	@Test
	public void columnWidthsKeptWhenTheViewOpensAgain() throws Exception {
		RegistersView view = RegistersActivator.getDefault().getRegistersView();
		helper(view).getViewer().getTree().getColumn(1).setWidth(123);
		page().hideView(view);
		view = RegistersActivator.getDefault().getRegistersView();
		assertEquals(123, helper(view).getViewer().getTree().getColumn(1).getWidth());
	}

	@Test
	public void helperWithAllFlagsShowsBitsAndFlipsOnDoubleClick() throws Exception {
		Shell shell = new Shell(Display.getCurrent());
		try {
			shell.setLayout(new FillLayout());
			shell.setSize(700, 300);
			// 0x1F turns on every flag, which adds the Bits column at index 4 and bit images on
			// the field rows.
			RegistersHelper helper = new RegistersHelper(shell, 0x1F);
			shell.open();
			Bean bean = new Bean(project, "TPM1");
			helper.showRegistersForBean(bean);
			Tree tree = helper.getViewer().getTree();
			waitFor(() -> shows(tree, "Timer control"));
			helper.getViewer().expandAll();
			assertEquals("Bits", tree.getColumn(4).getText());
			TreeItem sc = tree.getItem(0).getItem(0);
			assertSame(RegistersActivator.getSharedImage(RegistersResources.IMAGE_ZERO), sc.getItem(1).getImage());

			// Waits until a hit test at the row's own bounds finds it, so the double-click below
			// lands on TOIE once the layout has settled.
			waitFor(() -> tree.getItem(new Point(sc.getItem(1).getBounds(0).x + 2, sc.getItem(1).getBounds(0).y + 2)) == sc.getItem(1));
			Rectangle toie = sc.getItem(1).getBounds(0);
			Event click = new Event();
			click.x = toie.x + 2;
			click.y = toie.y + 2;
			click.button = 1;
			// Double-clicking the TOIE row flips bit 6: 00000000 becomes 01000000, and the row's
			// image changes from zero to one.
			tree.notifyListeners(SWT.MouseDoubleClick, click);
			waitFor(() -> "01000000".equals(bean.getRegValueFromBeanSettings("TPM1", "TPM1SC")));
			waitFor(() -> sc.getItem(1).getImage() == RegistersActivator.getSharedImage(RegistersResources.IMAGE_ONE));

			Rectangle bits = sc.getBounds(4);
			// Samples 5 pixels above the middle of the Bits cell. The first box is TOF, read-only
			// and painted grey; the box 14 pixels to its right is TOIE, writable and painted in
			// the list background.
			int y = bits.y + bits.height / 2 - 5;
			RGB grey = tree.getDisplay().getSystemColor(SWT.COLOR_GRAY).getRGB();
			assertEquals("read-only TOF box", grey, pixel(tree, bits.x + 4, y));
			assertEquals("writable TOIE box", tree.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND).getRGB(),
					pixel(tree, bits.x + 14 + 4, y));
			Rectangle name = sc.getBounds(0);
			// A changed register is painted yellow near the right edge of its name cell.
			assertEquals("changed register", new RGB(255, 255, 0), pixel(tree, name.x + name.width - 3, y));

			RegistersHelper plain = new RegistersHelper(shell, RegistersHelper.NONE);
			plain.showRegistersForBean(bean);
			// Checked without waitFor, so with NONE the tree is expected to be filled by the time
			// showRegistersForBean returns.
			assertTrue(shows(plain.getViewer().getTree(), "Timer control"));
			Bean noProject = withoutProject(project);
			plain.showRegistersForBean(noProject);
			// A value applied to a bean with no project leaves the plain helper's tree empty.
			noProject.applyRegValueIntoBeanSettings("PTADD", "00000001", -1, "GPIOA");
			assertEquals(0, plain.getViewer().getTree().getItemCount());
		} finally {
			// Disposing the shell in finally also disposes both helpers' controls, even when an
			// assertion fails.
			shell.dispose();
		}
	}
}
