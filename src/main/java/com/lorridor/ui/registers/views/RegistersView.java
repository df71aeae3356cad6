/*
 * Eclipse workbench view that shows the registers of a bean through a RegistersHelper-built tree
 * viewer. The constructor registers the view with the activator singleton and gets the plug-in's
 * instance-scope preference node. createPartControl builds the helper, loads its settings from the
 * "registers" child node, attaches the context menu, action bars and help, then shows the
 * activator's initial component. saveState writes those settings back, and dispose unregisters the
 * view. Every method that uses registers or viewer needs createPartControl to have run first,
 * since only it assigns them.
 */
package com.lorridor.ui.registers.views;

import com.lorridor.ui.registers.RegistersActivator;
import com.lorridor.ui.registers.ui.RegistersHelper;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * Peripheral register view. This view shows the registers for the currently edited bean.
 * 
 */

public class RegistersView extends ViewPart {
	private TreeViewer viewer;
	private RegistersHelper registers;

	private Composite parent;

	class NameSorter extends ViewerSorter {
	}

	// preference
	private IEclipsePreferences prefs;

	public RegistersView() {
		// Registers this instance with the activator singleton; dispose sets it back to null so
		// the activator keeps no reference to a closed view.
		RegistersActivator.getDefault().setRegistersView(this);
		prefs = new InstanceScope().getNode(RegistersActivator.PLUGIN_ID);
	}

	/**
	 * @see ViewPart#saveState(IMemento)
	 */
	@Override
	public void saveState(IMemento memento) {
		super.saveState(memento);
		// Stores the helper's settings under the same "registers" child node that
		// createPartControl reads them from.
		registers.savePreferences(prefs.node("registers")); //$NON-NLS-1$
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
		this.parent = parent;
		// The bitwise OR of the helper's flags selects which of its features this view turns on.
		registers = new RegistersHelper(parent, RegistersHelper.SHOW_PERIPHERAL_SELECTION | RegistersHelper.EDIT_INITIAL_VALUES
				| RegistersHelper.SHOW_COLUMN_ADDRESS | RegistersHelper.SHOW_COLUMN_AFTER_RESET);
		viewer = registers.getViewer();
		// Starts the viewer with no bean; the activator's initial component is shown only after
		// preferences, menus and help are in place.
		registers.showRegistersForBean(null);

		// load preferences
		registers.loadPreferences(prefs.node("registers")); //$NON-NLS-1$

		hookContextMenu();
		contributeToActionBars();
		setContextHelp();

		// show registers for the initial component
		registers.showRegistersForBean(RegistersActivator.getDefault().initialComponent);
	}

	private void setContextHelp() {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.freescale.lorridor.ui.registers.InitInspector"); //$NON-NLS-1$
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The menu is emptied before each showing, so fillContextMenu rebuilds it every time and
		// its separator never piles up.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				RegistersView.this.fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		// Registering with the site lets other plug-ins contribute items to the menu's "additions"
		// group.
		getSite().registerContextMenu(menuMgr, viewer);
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
	}

	void fillContextMenu(IMenuManager manager) {
		manager.add(new Separator("additions")); //$NON-NLS-1$
	}

	private void fillLocalToolBar(IToolBarManager manager) {
	}

	private void showMessage(String message) {
		MessageDialog.openInformation(viewer.getControl().getShell(), "Device Init", message); //$NON-NLS-1$
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	public void showRegistersForBean(Object editedBean) {
		registers.showRegistersForBean(editedBean);
	}

	@Override
	public void dispose() {
		RegistersActivator.getDefault().setRegistersView(null);
		// Clears the shown bean before the superclass disposes the part.
		registers.showRegistersForBean(null);
		super.dispose();
	}

}
