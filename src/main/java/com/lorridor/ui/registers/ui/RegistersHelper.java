/*
 * Shows the registers that a bean initializes in a tree with name, init value and, optionally,
 * reset value, address and bit columns, above which an optional combo box picks the peripheral.
 * The constructor builds the widgets and then the listeners, and showRegistersForBean attaches the
 * bean event listener to the chosen bean and fills the peripheral list. A combo change, or a bean
 * property change, leads to refreshRegisters, which fetches register groups on the calling thread
 * and applies them to the viewer on the UI thread. The selected peripheral, the previous
 * peripheral and a few flags are shared between worker threads and the UI thread. Column widths
 * can be saved to and restored from a preference node.
 */
package com.lorridor.ui.registers.ui;

import com.lorridor.core.Bean;
import com.lorridor.core.Comp;
import com.lorridor.core.Configuration;
import com.lorridor.core.IComponent;
import com.lorridor.core.PEinterface.IPEBeanEventsListener;
import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.core.ProjectPE;
import com.lorridor.core.db.BunchOfRegisters;
import com.lorridor.core.db.IBunchOfRegisters;
import com.lorridor.core.db.ICPUDeviceCommonName;
import com.lorridor.core.db.ICPURegister;
import com.lorridor.core.db.ICPURegisterBit;
import com.lorridor.debug.Logging;
import com.lorridor.ui.progress.UIJobHelper;
import com.lorridor.ui.registers.CommonStrings;
import com.lorridor.ui.registers.RegistersActivator;
import com.lorridor.ui.registers.RegistersResources;
import com.lorridor.ui.registers.components.BunchOfRegisterLoader;
import com.lorridor.ui.registers.components.RegisterPaintListener;
import com.lorridor.utils.number.NumberFormatter;
import com.lorridor.utils.runtime.Rap;
import com.lorridor.utils.text.UtilsText;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.osgi.service.prefs.Preferences;

/**
 * Register pane helper.
 */
public class RegistersHelper {

	/** No GUI additional features enabled. */
	public static final int NONE = 0;

	/** Show register icons in the UI. */
	public static final int SHOW_REGISTER_ICONS = 0x01;

	/** Show peripheral selection combo box in the UI. */
	public static final int SHOW_PERIPHERAL_SELECTION = 0x02;

	/** Editable initialization values. */
	public static final int EDIT_INITIAL_VALUES = 0x04;

	/** Show register addresses. */
	public static final int SHOW_COLUMN_ADDRESS = 0x08;

	/** Show value after reset column. */
	public static final int SHOW_COLUMN_AFTER_RESET = 0x10;
	

	/** Default column width. */
	private static final int DEFAULT_COLUMN_WIDTH = 70;

	/** Peripheries, if applicable. */
	Combo comboPeripherals;

	/** Helper variable to disable events in peripherals combo. */
	boolean disabledComboEvents = false;

	/** Registers viewer. */
	TreeViewer viewer;

	/** Register names column. */
	private TreeViewerColumn columnNames;

	/** Register address column. */
	private TreeViewerColumn columnAddress;

	/** Initial value column. */
	private TreeViewerColumn columnInit;

	/** Value after reset column. */
	private TreeViewerColumn columnAfterReset;

	/** Register bits column. */
	private TreeViewerColumn columnBits;

	/** Edited bean. */
	Comp editedBean;

	/** Property watcher. */
	private IPEBeanEventsListener peObjectListener;

	/** Currently selected peripheral. */
	volatile String selectedPeriphery = ""; // NOPMD

	/** Main peripheral of the edited bean. */
	volatile String beanMainPeriphery;

	/** Register helper type flags. */
	int flags = NONE;

	/** Parent passed to the helper. */
	private Composite fParent;

	/** Parent of the viewer - the panel with the peripheral combo box, if shown. */
	Composite newParent;

    /**
     * Set when a new bean gets attached. It forces the next combo change to reload even if the
     * peripheral name did not change, and it makes populatePeripherals send a modify event itself.
     * Cleared once the combo listener has acted on it.
     */
    boolean invalidatedPrevRegisters = false;
	
	/**
	 * Peripheral whose registers the last applied reload showed, with an empty string in place of
	 * null. refreshRegisters compares it with the current selection to decide whether the viewer
	 * input can be reused.
	 */
	String prevSelectedPeriphery = "";

	/**
	 * Replaced with the parent's display in createPartControl. Worker threads use it to run viewer
	 * and combo updates with syncExec.
	 */
	Display display = Display.getDefault();

	/**
	 * Gets the selected peripheral.
	 *
	 * @return the selectedPeriphery
	 */
	public String getSelectedPeriphery() {
		return selectedPeriphery;
	}

	/**
	 * Gets the bean main peripheral.
	 *
	 * @return the beanMainPeriphery
	 */
	public String getBeanMainPeriphery() {
		return beanMainPeriphery;
	}

	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            Composite container.
	 * @param flags
	 *            Feature flags.
	 */
	public RegistersHelper(Composite parent, final int flags) {
		// Flags must be stored before the widgets are built, because building reads them, and the
		// listeners come after that because the combo listener needs the combo to exist.
		this.flags = flags;
		createPartControl(parent);
		initializePEListeners();
	}

	/**
	 * Creates partial UI elements.
	 * 
	 * @param parent
	 *            Composite container.
	 */
	public void createPartControl(Composite parent) {
		display = parent.getDisplay();
		fParent = parent;

		newParent = parent;

		// With peripheral selection, a one-column grid panel holds the combo above the tree and
		// becomes the viewer's parent. Otherwise the tree goes straight into the given parent.
		if ((SHOW_PERIPHERAL_SELECTION & flags) > 0) {
			Composite panel = new Composite(parent, SWT.NONE);
			newParent = panel;
			GridLayout gridLayout = new GridLayout(1, false);
			panel.setLayout(gridLayout);
			comboPeripherals = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		}

		viewer = new TreeViewer(newParent, SWT.FULL_SELECTION | SWT.BORDER);
		// Stores this helper on the viewer under the editing support key, so code that only holds
		// the viewer can reach it.
		viewer.setData(InitValueEditingSupport.PE_REG_HELPER_CLASS_KEY, this);
		viewer.setContentProvider(new RegistryContentProvider());
		viewer.setLabelProvider(new RegistryLabelProvider());
		viewer.setSorter(new RegisterSorter());
		viewer.setAutoExpandLevel(2);
		viewer.getTree().setLinesVisible(true);
		viewer.getTree().setHeaderVisible(true);

		RegisterPaintListener regPaint = new RegisterPaintListener();
		
		// Custom item drawing is installed only when Rap.isActive() is false. Otherwise the cells
		// show just what the label providers return.
		if (!Rap.isActive()) {
			// Use custom drawing
			viewer.getTree().addListener(SWT.EraseItem, regPaint);
			viewer.getTree().addListener(SWT.PaintItem, regPaint);
			viewer.getTree().addListener(SWT.MeasureItem, regPaint);
		}

		viewer.getTree().addMouseListener(new RegisterMouseListener());

		// GridData is set only in the panel case, where the panel's GridLayout reads it; the
		// caller's parent may use another layout.
		if ((SHOW_PERIPHERAL_SELECTION & flags) > 0) {
			GridData layoutData = new GridData(GridData.FILL, GridData.FILL, true, true);
			viewer.getTree().setLayoutData(layoutData);
		}

		createColumns();
		// Without this call the getToolTipText overrides of the column label providers would not
		// show.
		ColumnViewerToolTipSupport.enableFor(viewer);
		newParent.layout();
	}

	/**
	 * Gets property hints for register objects or groups.
	 * 
	 * @param element
	 *            Register object.
	 * @return Html-free string describing register.
	 */
	protected String getTextHint(Object element) {
		// Registers and bits give their extended hint and groups give their description, both with
		// HTML stripped. Any other element gets a fixed placeholder.
		if (element instanceof ICPUDeviceCommonName) {
			return UtilsText.html2Text(((ICPUDeviceCommonName) element).getExtendedHint());
		}
		if (element instanceof BunchOfRegisters) {
			return UtilsText.html2Text(((BunchOfRegisters) element).getDescription());
		}
		return "<unknown>";
	}

	/**
	 * Installs the peripheral combo listener and the bean change listener.
	 */
	private void initializePEListeners() {
		if (comboPeripherals != null) {
			comboPeripherals.addModifyListener(new ModifyListener() {

				@Override
				public void modifyText(ModifyEvent e) {
					if (disabledComboEvents) {
						return;
					}
					// An index of -1 means nothing is selected, which maps to the empty
					// peripheral.
					int index = comboPeripherals.getSelectionIndex();
					String newSelectedPeriphery = index != -1 ? comboPeripherals.getItem(index) : "";
					// A reload happens when a new bean invalidated the old registers, or when the
					// name differs from the selected or the last shown peripheral. Picking the
					// same item again with the flag clear does nothing.
					if (invalidatedPrevRegisters || !newSelectedPeriphery.equals(selectedPeriphery) || !newSelectedPeriphery.equals(prevSelectedPeriphery)) {
						invalidatedPrevRegisters = false;
						selectedPeriphery = newSelectedPeriphery;

						if (editedBean != null) {
							final IPEProject project = editedBean.getProject();
							if (project != null) { // peripheral selection is NOT handled if project==null
								// The hardware proxy is told the peripheral before the reload,
								// which fetches registers for it.
								project.getHWProxy().setConfigRegsPeriphery(selectedPeriphery);
							}
						}

						if (viewer.getTree().isDisposed()) {
							return;
						}
						// The reload runs on a new thread. refreshRegisters hands the viewer
						// update back to the UI thread itself.
						new Thread(new Runnable() {
							public void run() {
								refreshRegisters(true);
							}
						}, "Processor Expert RegisterHelper - comboPeripherals:modifyText").start();
					}
				}
			});

		}
		peObjectListener = new IPEBeanEventsListener() {
			public void beanChanged(IComponent component, int type) {

				switch (type) {
				// A removed bean empties the view and detaches the listener through the same path
				// as selecting no bean.
				case REMOVED:
					showRegistersForBean(null);
					break;
				case PROPERTY_CHANGED:
					boolean flagToUpdate = false;
					// Skip property changes during a transaction
					if (((Comp) component).isTransactionMode()) {
						return;
					}

					// The combo follows the bean's main peripheral only while it shows that main
					// peripheral. A peripheral the user picked by hand is kept, and only a reload
					// of its values follows.
					if (selectedPeriphery != null && beanMainPeriphery != null
							&& selectedPeriphery.equals(beanMainPeriphery)) { // overwrite combo selection by
																				// main Bean peripheral only if combo
																				// selects main peripheral
						String newMainPeriphery = editedBean.getProject() == null ? null : editedBean.getProject().getHWProxy()
								.getPeripheryForComponent(editedBean);
						if (newMainPeriphery != null && !newMainPeriphery.equals(beanMainPeriphery)) {
							beanMainPeriphery = newMainPeriphery;
							selectedPeriphery = newMainPeriphery; // Select new main peripheral too

							if (comboPeripherals != null && !display.isDisposed()) {
								// Bean events may come from any thread, so the combo is updated
								// through syncExec. The bean and tree are checked again inside,
								// since both can change before it runs.
								display.syncExec(new Runnable() {
									@Override
									public void run() {
										if (viewer.getTree().isDisposed() || editedBean == null) {
											return;
										}
										int tgtIndex = comboPeripherals.indexOf(selectedPeriphery);
										if (tgtIndex != -1) {
											comboPeripherals.select(tgtIndex);
										}
									};
								});
							}

							flagToUpdate = true;
						}
					} else if ("".equals(selectedPeriphery)) { // NOPMD
						populatePeripherals(editedBean);
						flagToUpdate = true;
					}
					// With the flag false, an unchanged peripheral keeps the current input and
					// only updates its values in place.
					refreshRegisters(flagToUpdate);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Creates columns.
	 */
	private void createColumns() {
		// Removes existing columns, so a second call does not add them twice.
		for (TreeColumn column : viewer.getTree().getColumns()) {
			column.dispose();
		}

		columnNames = new TreeViewerColumn(viewer, SWT.NONE);
		columnNames.getColumn().setWidth(150);
		columnNames.getColumn().setMoveable(true);
		columnNames.getColumn().setText(CommonStrings.getString(CommonStrings.REGISTER_NAME_COLUMN));
		columnNames.setLabelProvider(new ColumnLabelProvider() {
			private String getTextLabel(Object element) {
				if (element instanceof ICPUDeviceCommonName) {
					return ((ICPUDeviceCommonName) element).getName();
				}
				if (element instanceof BunchOfRegisters) {
					return ((BunchOfRegisters) element).getName();
				}
				return "<unknown>";
			}

			@Override
			public String getText(Object element) {
				return getTextLabel(element);
			}

			@Override
			public String getToolTipText(Object element) {
				return getTextHint(element);
			}

			@Override
			public Color getForeground(Object element) {
				return null;
			}

			// Add the images for the register bits
			public Image getImage(Object element) {
				// Icons appear only with SHOW_REGISTER_ICONS, and only on bits. A zero init value
				// gives the zero image and any other value gives the one image.
				if ((RegistersHelper.SHOW_REGISTER_ICONS & flags) > 0 && element instanceof ICPURegisterBit) {
					ICPURegisterBit bit = (ICPURegisterBit) element;
					if (bit.getInitValue().equals(BigInteger.ZERO)) {
						return RegistersActivator.getSharedImage(RegistersResources.IMAGE_ZERO);
					}
					return RegistersActivator.getSharedImage(RegistersResources.IMAGE_ONE);
				}
				return null;
			}
		});

		columnInit = new TreeViewerColumn(viewer, SWT.NONE);
		columnInit.getColumn().setWidth(DEFAULT_COLUMN_WIDTH);
		columnInit.getColumn().setMoveable(true);
		columnInit.getColumn().setText(CommonStrings.getString(CommonStrings.REGISTER_INIT_COLUMN));
		columnInit.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof ICPURegister) {
					ICPURegister reg = (ICPURegister) element;
					if (reg.hasValidInitValue()) {
						// The digit count is width / 4; for example, a 32-bit register gives 8 hex
						// digits and a 12-bit one gives 3.
						return NumberFormatter.formatHexadecimal(reg.getInitValue(), reg.getWidth() / 4);
					}
					// Without a valid init value, the mask text is shown instead of a number.
					return reg.getInitValueMask();
				}
				if (element instanceof ICPURegisterBit) {
					// Get value and check for mask
					ICPURegisterBit bit = (ICPURegisterBit) element;
					// A mask that contains '?' is shown as it stands; otherwise the value is
					// formatted in binary with the field width as the digit count.
					if (bit.getInitValueMask().contains("?")) {
						return bit.getInitValueMask();
					}
					return NumberFormatter.formatBinary(bit.getInitValue(), bit.getWidth());
				}
				return "";
			}

			@Override
			public String getToolTipText(Object element) {
				return getTextHint(element);
			}

			@Override
			public Color getForeground(Object element) {
				if (element instanceof ICPURegisterBit) {
					ICPURegisterBit bit = (ICPURegisterBit) element;
					// Read-only bits are shown in dark gray. A register is grayed only when all of
					// its bits are read-only.
					if (bit.isReadOnly()) {
						return viewer.getTree().getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
					}
				} else if (element instanceof ICPURegister) {
					ICPURegister reg = (ICPURegister) element;
					if (reg.isAllReadOnly()) {
						return viewer.getTree().getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
					}
				}
				return null;
			}
		});

		// Editing of the init column is added only with EDIT_INITIAL_VALUES.
		if ((EDIT_INITIAL_VALUES & flags) > 0) {
			columnInit.setEditingSupport(new InitValueEditingSupport(getViewer()));
		}

		if ((SHOW_COLUMN_AFTER_RESET & flags) > 0) {
			columnAfterReset = new TreeViewerColumn(viewer, SWT.NONE);
			columnAfterReset.getColumn().setWidth(DEFAULT_COLUMN_WIDTH);
			columnAfterReset.getColumn().setMoveable(true);
			columnAfterReset.getColumn().setText(CommonStrings.getString(CommonStrings.REGISTER_RESET_COLUMN));
			columnAfterReset.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					if (element instanceof ICPURegister) {
						ICPURegister reg = (ICPURegister) element;
						BigInteger afterReset = reg.getAfterReset();
						// An after-reset value of -1 serves as a marker, and the reset mask text
						// is shown in its place.
						if (afterReset.compareTo(BigInteger.ONE.negate()) == 0) {
							return reg.getAfterResetMask();
						}
						return NumberFormatter.formatHexadecimal(afterReset, reg.getWidth() / 4);
					} else if (element instanceof ICPURegisterBit) {
						BigInteger afterReset = ((ICPURegisterBit) element).getAfterReset();
						if (afterReset.compareTo(BigInteger.ONE.negate()) == 0) {
							return ((ICPURegisterBit) element).getAfterResetMask();
						}
						return NumberFormatter.formatBinary(afterReset, ((ICPURegisterBit) element).getWidth());
					} else {
						return "";
					}
				}

				@Override
				public String getToolTipText(Object element) {
					return getTextHint(element);
				}

				@Override
				public Color getForeground(Object element) {
					// The whole reset column is drawn in dark gray, and it has no editing support.
					return viewer.getTree().getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
				}
			});
		}

		if ((SHOW_COLUMN_ADDRESS & flags) > 0) {
			columnAddress = new TreeViewerColumn(viewer, SWT.NONE);
			columnAddress.getColumn().setWidth(DEFAULT_COLUMN_WIDTH);
			columnAddress.getColumn().setMoveable(true);
			columnAddress.getColumn().setText(CommonStrings.getString(CommonStrings.REGISTER_ADDRESS_COLUMN));
			columnAddress.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					if (element instanceof ICPURegister) {
						ICPURegister reg = (ICPURegister) element;
						// Addresses always get 4 hex digits, whatever the register width.
						return NumberFormatter.formatHexadecimal(reg.getAddress(), 4);
					} else if (element instanceof ICPURegisterBit) {
						return "";
					} else {
						return "";
					}
				}

				@Override
				public String getToolTipText(Object element) {
					return getTextHint(element);
				}
			});
		}

		if ((SHOW_REGISTER_ICONS & flags) > 0) {
			columnBits = new TreeViewerColumn(viewer, SWT.NONE);
			// The bits column gives no text of its own, only tooltips.
			columnBits.getColumn().setWidth(200);
			columnBits.getColumn().setMoveable(true);
			columnBits.getColumn().setText(CommonStrings.getString(CommonStrings.REGISTER_BITS_COLUMN));
			columnBits.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					return "";
				}

				@Override
				public String getToolTipText(Object element) {
					return getTextHint(element);
				}
			});
		}
	}

	/**
	 * Instructs Registers pane to display registers for given bean.
	 * 
	 * @param bean
	 *            Bean.
	 */
	public void showRegistersForBean(Object bean) {

		boolean newBean = false;
		Object eb = bean;

		// remove listener from old edited bean
		if (editedBean != null && editedBean != eb) {
			// The listener is removed from the previous bean before anything else, so that bean's
			// events no longer reach this helper.
			editedBean.removeListener(peObjectListener);
		}

		// Any input that is not a Bean is treated as no bean. A Configuration is dropped silently,
		// and other types are logged.
		if (eb != null && !(eb instanceof Bean)) {
			if (!(eb instanceof Configuration)) {
				Logging.logDebug("RegistersHelper() : expected Bean instance.", RegistersActivator.PLUGIN_ID);
			}
			eb = null;
		}

		// This is computed after the input is normalized, so two different non-Bean inputs in a
		// row count as no change.
		newBean = (editedBean != eb);

		if (newBean && eb != null) {
			((Bean) eb).addListener(peObjectListener);
            // This makes sure the combo path reloads for the new bean even if its peripheral has
            // the same name as before.
            invalidatedPrevRegisters = true;
		}

		editedBean = (Comp) eb;

		// With a combo, the reload comes from the combo's modify listener once populatePeripherals
		// has set the items and selection. Without one, it reloads here.
		if (newBean) {
			populatePeripherals(editedBean);
			if (comboPeripherals == null) {
				refreshRegisters(newBean);
			}
		} else {
			refreshRegisters(newBean);
		}
	}

	/**
	 * Refresh related registers.
	 */
	void refreshRegisters(boolean newOwnerBeanOrNewPeriphery) {
		
		// This returns early only on the UI thread. Worker threads carry on, and the disposed
		// check inside the runnable covers them.
		if (Display.getCurrent() != null && viewer.getTree().isDisposed()) {
			return;
		}

		final BunchOfRegisterLoader loader = new BunchOfRegisterLoader();
		loader.setOwner(editedBean);
		Collection<IBunchOfRegisters> registerGroupsTmp = null;
		// A snapshot of the selection is used both to fetch the registers and, later, to drop the
		// result if the selection moved on in the meantime.
		final String fetchedPeriphery = selectedPeriphery;
		if (editedBean != null && editedBean.getProject() != null) {
			// A local copy of the bean is used because the field can be changed by other threads
			// during the fetch. The check below fires the project check event only if the bean is
			// still the same.
			Comp tmpEditedBean = editedBean;
			IPEProject prj = tmpEditedBean.getProject();
			if (prj != null) {
				registerGroupsTmp = prj.getHWProxy().getCompAndPripheralInitializationRegisters(prj, tmpEditedBean, fetchedPeriphery);
				loader.setData(registerGroupsTmp);
				if (tmpEditedBean == editedBean) {
					((ProjectPE) prj).fireProjectCheckCompleted(tmpEditedBean.hasError(true));
				}
			}
		}
		// This stays null when there is no bean or no project, so the viewer input is cleared.
		final Collection<IBunchOfRegisters> registerGroups = registerGroupsTmp;

		// Reuse the existing input when neither the bean nor the periphery changed
		Runnable runnable = new Runnable() {
			public void run() {
				// A reload for a peripheral that is no longer selected is dropped: the reload for
				// the later choice shows that one.
				if (viewer.getControl().isDisposed() || !Objects.equals(fetchedPeriphery, selectedPeriphery)) {
					return;
				}

				// If the bean and peripheral are the same and an input exists, new values are
				// applied to the objects already shown and the tree is refreshed, instead of
				// replacing the input.
				if (!newOwnerBeanOrNewPeriphery && (selectedPeriphery == null ? "" : selectedPeriphery).equals(prevSelectedPeriphery) && viewer.getInput() != null) {
					loader.applyRegistersOnOldInstances((List) viewer.getInput());
					viewer.refresh();
					viewer.getControl().redraw();
				} else {
					Object dataInput = registerGroups;
					// An empty group collection is shown as no input.
					if (dataInput instanceof Collection && ((Collection) dataInput).size() == 0) {
						dataInput = null;
					}
					viewer.setInput(dataInput);
				}
				prevSelectedPeriphery = selectedPeriphery == null ? "" : selectedPeriphery;
			}
		};

		// A non-null current display means this is the UI thread, so the update runs at once.
		// Otherwise syncExec blocks the worker until it is applied.
		if (Display.getCurrent() != null) {
			runnable.run(); // running on UI thread
		} else {
			display.syncExec(runnable);
		}
	}

	/**
	 * Fill peripherals items.
	 * 
	 * @param editedBean
	 *            Edited bean.
	 */
	void populatePeripherals(final Comp editedBean) {
		// With a combo, the peripheral list and the main peripheral are fetched on a worker
		// thread, and the combo is then changed in a UI job.
		if (comboPeripherals != null) {
			class PopulateRun implements Runnable {

				@Override
				public void run() {
					String periphNames[]; // NOPMD
					if (editedBean != null && editedBean.getProject() != null) {
						IPEProject proj = editedBean.getProject();
						periphNames = proj.getHWProxy().getPeripheralsForInitialization();
						selectedPeriphery = editedBean.getProject().getHWProxy()
								.getPeripheryForComponent(editedBean);
						beanMainPeriphery = selectedPeriphery;
					} else {
						periphNames = new String[] {};
					}
					// Sorting keeps the combo alphabetical, and it makes the Arrays.equals check
					// against the current items meaningful.
					Arrays.sort(periphNames);

					if (display.isDisposed()) {
						return;
					}
					UIJobHelper.runUIJobSystem(new Runnable() {
						public void run() {
							if (comboPeripherals.isDisposed()) {
								return;
							}
							// Update combos only if really changed
							if (!Arrays.equals(periphNames, comboPeripherals.getItems())) {
								try {
									// Modify events are muted only while non-empty items are set.
									// Setting an empty list lets the listener run and reload with
									// the empty peripheral.
									disabledComboEvents = periphNames.length > 0; // suppress modify events only when
																					// setting non-empty content
									comboPeripherals.setItems(periphNames);
								} finally {
									disabledComboEvents = false;
								}
							}

							if (periphNames.length > 0 && selectedPeriphery != null) {
								int tgtIndex = comboPeripherals.indexOf(selectedPeriphery);
								// A peripheral that is not in the list falls back to the first
								// item.
								if (tgtIndex == -1) {
									// selectedPeriphery is not in the list of available peripherals
									tgtIndex = 0;
								}
								if (tgtIndex != -1) {
									comboPeripherals.select(tgtIndex);
									// select sends no modify event when the index stays the same,
									// yet a new bean must still be loaded.
									if (invalidatedPrevRegisters) {
										// The modify event is sent by hand so that a new bean with
										// an unchanged selection index still gets its registers
										// loaded.
										comboPeripherals.notifyListeners(SWT.Modify, new Event());
									}
								}
							}
							newParent.layout();
						}
					}, display);
				}
			} // End class PopulateRun

			Thread thread = new Thread(new PopulateRun(), "Processor Expert Periph. init - populate peripheries");
			thread.start();
		} else {

			// differentiate main bean's peripheral
			if (editedBean != null && editedBean.getProject() != null) {
				selectedPeriphery = editedBean.getProject().getHWProxy()
						.getPeripheryForComponent(editedBean);
				if (selectedPeriphery == null) {
					selectedPeriphery = ""; // NOPMD
				}
				beanMainPeriphery = selectedPeriphery;
				IPEProject project = editedBean.getProject();
				if (project != null) {
					project.getHWProxy().setConfigRegsPeriphery(selectedPeriphery);
				}
			}
		}
	}

	/**
	 * Gets the viewer.
	 * 
	 * @return Viewer.
	 */
	public TreeViewer getViewer() {
		return viewer;
	}

	/**
	 * Gets the edited bean.
	 * 
	 * @return Bean.
	 */
	public Comp getEditedBean() {
		return editedBean;
	}

	/**
	 * Load preferences.
	 * 
	 * @param pref
	 *            Preference node.
	 */
	public void loadPreferences(Preferences pref) {
		// Optional columns exist only when their flag was set. Each width falls back to the
		// current width when no value is stored under its key.
		if (columnAddress != null) {
			columnAddress.getColumn().setWidth(pref.getInt("columnAddress", columnAddress.getColumn().getWidth()));
		}
		if (columnAfterReset != null) {
			columnAfterReset.getColumn().setWidth(pref.getInt("columnAfterReset", columnAfterReset.getColumn().getWidth()));
		}
		if (columnBits != null) {
			columnBits.getColumn().setWidth(pref.getInt("columnBits", columnBits.getColumn().getWidth()));
		}
		// The name and init columns are always created, so they are set without a null check; the
		// widgets must already have been built.
		columnInit.getColumn().setWidth(pref.getInt("columnInit", columnInit.getColumn().getWidth()));
		columnNames.getColumn().setWidth(pref.getInt("columnNames", columnNames.getColumn().getWidth()));
	}

	/**
	 * Save preferences.
	 * 
	 * @param pref
	 *            Preferences node.
	 */
	public void savePreferences(Preferences pref) {
		if (columnAddress != null) {
			// The keys must match the ones loadPreferences reads for the widths to round-trip.
			pref.putInt("columnAddress", columnAddress.getColumn().getWidth());
		}
		if (columnAfterReset != null) {
			pref.putInt("columnAfterReset", columnAfterReset.getColumn().getWidth());
		}
		if (columnBits != null) {
			pref.putInt("columnBits", columnBits.getColumn().getWidth());
		}
		pref.putInt("columnInit", columnInit.getColumn().getWidth());
		pref.putInt("columnNames", columnNames.getColumn().getWidth());
	}

	/**
	 * With editable init values, a double-click on a one-bit field flips the bit through the init
	 * value editing, so read-only bits and the bean's settings are handled as by an edit.
	 */
	class RegisterMouseListener extends MouseAdapter {
		@Override
		public void mouseDoubleClick(MouseEvent e) {
			// Double-clicking does nothing unless init values are editable.
			if ((EDIT_INITIAL_VALUES & flags) == 0) {
				return;
			}
			TreeItem item = viewer.getTree().getItem(new Point(e.x, e.y));
			if (item != null && item.getData() instanceof ICPURegisterBit) {
				ICPURegisterBit bit = (ICPURegisterBit) item.getData();
				InitValueEditingSupport editing = new InitValueEditingSupport(viewer);
				// Only one-bit fields whose parent register can be edited are toggled. For
				// example, with a parent init value of 0x05 and a bit at position 1, flipBit gives
				// 0x07, and that value is written for the bit through the editing support.
				if (bit.getWidth() == 1 && editing.canEdit(bit.getParent())) {
					editing.setValue(bit, bit.getParent().getInitValue().flipBit(bit.getPosition()));
				}
			}
		}
	}
}
