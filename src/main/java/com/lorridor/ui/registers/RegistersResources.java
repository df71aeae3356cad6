/*
 * Names icons in the image registry; base names get the prefix for registry keys, and the path
 * plus ".gif" for files.
 */
package com.lorridor.ui.registers;

import com.lorridor.utils.NonNull;

public class RegistersResources {
	public static @NonNull final String IMAGE_REGISTRY_PREFIX = "PE_ICONS_REGS_";
	public static @NonNull final String IMAGE_REGISTRY_PATH = "icons/";

	public static @NonNull final String IMAGE_ZERO = "zero_enabled";
	public static @NonNull final String IMAGE_ONE = "one_enabled";

	
}
