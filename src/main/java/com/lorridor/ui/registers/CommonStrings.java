/*
 * Looks up localized text for the registers UI from a resource bundle loaded when the class
 * initializes. It also defines key constants for column headings and a group prefix. A missing key
 * returns a marked string rather than throwing.
 */
package com.lorridor.ui.registers;

import com.lorridor.utils.NonNull;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class CommonStrings {
	private static @NonNull final String BUNDLE_NAME = "com.lorridor.ui.registers.commonstrings"; //$NON-NLS-1$

	private static ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * Each instantiation reloads the bundle into the shared static field, replacing the one used
	 * by every caller of getString.
	 */
	public CommonStrings() {
		RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key such as "X" returns "!X!".
			return '!' + key + '!';
		}
	}
	
	/* general settings */
	public static @NonNull final String REGISTER_NAME_COLUMN = "REGISTER_NAME_COLUMN";
	public static @NonNull final String REGISTER_INIT_COLUMN = "REGISTER_INIT_COLUMN";
	public static @NonNull final String REGISTER_ADDRESS_COLUMN = "REGISTER_ADDRESS_COLUMN";
	public static @NonNull final String REGISTER_RESET_COLUMN = "REGISTER_RESET_COLUMN";
	public static @NonNull final String REGISTER_BITS_COLUMN = "REGISTER_BITS_COLUMN";
	
	public static @NonNull final String REG_GROUP_PREFIX = "group.";
}
