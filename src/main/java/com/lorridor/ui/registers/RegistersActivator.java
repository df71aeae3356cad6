package com.lorridor.ui.registers;

import com.lorridor.ui.registers.views.RegistersView;
import com.lorridor.utils.NonNull;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class RegistersActivator extends AbstractUIPlugin {

	/**
	 * The plug-in ID
	 */
	public static final @NonNull String PLUGIN_ID = "com.freescale.lorridor.ui.registers"; //$NON-NLS-1$
	public static final @NonNull String VIEW_ID = "com.lorridor.ui.deviceinit.views.RegistryInit";
	
	/**
	 * The shared instance
	 */
	private static RegistersActivator plugin;
	private RegistersView registersView;
	
	public Object initialComponent = null;

	// --------------------------------------------------------------------------------------

	/**
	 * The constructor
	 */
	public RegistersActivator() {
	}

	// --------------------------------------------------------------------------------------

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set after super.start, so getDefault returns null until start completes, and again after
		// stop.
		plugin = this;

	} // end start

	// --------------------------------------------------------------------------------------

	/**
	 * Free references.
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so static helpers see a stopped plug-in at once. logAppend
		// then drops messages.
		plugin = null;
		registersView = null;
		super.stop(context);
		
	} // end stop

	// --------------------------------------------------------------------------------------

	/**
	 * Returns the shared instance
	 * @return the shared instance
	 */
	public static RegistersActivator getDefault() {
		return plugin;
		
	} // end getDefault

	// --------------------------------------------------------------------------------------

	/**
	 * Returns an image descriptor for the image file at the given plug-in relative path
	 *
	 * @param path the path
	 * 
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
		
	} // end getImageDescriptor

	// --------------------------------------------------------------------------------------

	/**
	 * Returns shared image from plugin image registry; if it is not registered yet, it is
	 * created from the icons folder and registered
	 * @param imageName Image Name
	 * 
	 * @return image
	 */
	public static Image getSharedImage(String imageName) {
		// Requires a started plug-in, since getDefault is dereferenced directly.
		ImageRegistry imr = getDefault().getImageRegistry();
		// The key for "zero_enabled" is "PE_ICONS_REGS_zero_enabled". The file read on a miss is
		// "icons/zero_enabled.gif".
		Image image = imr.get(RegistersResources.IMAGE_REGISTRY_PREFIX + imageName);
		if (image != null) {
			return image;
		} // end if

		image = getImageDescriptor(RegistersResources.IMAGE_REGISTRY_PATH + imageName + ".gif").createImage();
		imr.put(RegistersResources.IMAGE_REGISTRY_PREFIX + imageName, image);
		// The registry owns the stored image, so callers must not dispose what is returned.
		return imr.get(RegistersResources.IMAGE_REGISTRY_PREFIX + imageName);

	} // end getSharedImage
	
	// --------------------------------------------------------------------------------------
	
	public RegistersView getRegistersView() {
		// Open View when called from outside
		try {
			// The result is whatever setRegistersView last stored. It can still be null after
			// showView, or if opening the view failed.
			getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(VIEW_ID);
		} catch (PartInitException e) {
			e.printStackTrace();
		}
		return registersView;
	}

	// --------------------------------------------------------------------------------------
	/**
	 * get registers view w/o opening a view, if not opened - returns null
	 * @return the registers view or null
	 */
	public RegistersView getRegistersViewNoAutoShow(){
		return registersView;
	}
	
	// --------------------------------------------------------------------------------------
	/**
	 *  tells whether registers view is active in the workbench or not
	 *  w/o workbench opening the view up
	 * @return true if the registers view is set
	 */
	public boolean isRegistersViewRunning(){
		// True only after setRegistersView stored a non-null view and stop has not cleared it.
		if (registersView != null){
			return true;
		}
		return false;
	}

	// --------------------------------------------------------------------------------------

	public void setRegistersView(RegistersView registersView) {
		this.registersView = registersView;
	}
	
	/**
	 * Logs a generic item with the specified message.
	 * @param Severity the severity for the log entry
	 * @param Message the actual message
	 */
	public static void logAppend(int Severity, String Message) {
		// Messages logged before start or after stop are silently dropped.
		if (plugin != null) {
			ILog log = plugin.getLog();
			if (log != null) {
				log.log(new Status(Severity, plugin.getBundle().getSymbolicName(), 0, Message, null));
			} // end if
		} // end if
	} // end logAppend
	
	public void showRegistersForBean(Object newComponent){
		// Stored for a view that opens later, and handed to the one that is open.
		this.initialComponent=newComponent;
		if (registersView != null) {
			registersView.showRegistersForBean(newComponent);
		}
	}
	
} // end RegistersActivator class
