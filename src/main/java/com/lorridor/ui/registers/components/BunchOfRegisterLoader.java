package com.lorridor.ui.registers.components;

import com.lorridor.core.db.IBunchOfRegisters;
import com.lorridor.core.db.ICPURegister;
import com.lorridor.utils.NonNull;
import com.lorridor.utils.Nullable;
import com.lorridor.utils.lang.CollectionsUtils;

import java.util.Collection;
import java.util.HashMap;

/**
 * Holds the current register groups and merges them by register name into a previous set of group
 * instances.
 */
public class BunchOfRegisterLoader {
	Collection<IBunchOfRegisters> registerGroups;
	private @Nullable Object owner;
	
	public Object getData() {
		return registerGroups;
	}

	public void setData(Collection<IBunchOfRegisters> regGroups) {
		this.registerGroups = regGroups;
	}
	
	public void setOwner(@Nullable Object editedBean) {
		owner = editedBean;
	}
	
	public @Nullable Object getOwner() {
		return owner;
	}
	

	/**
	 * Sets register group after new import of component Also updates values of already saved
	 * registers (user settings)
	 * 
	 * @param oldRegisterGroups the old register groups
	 */
	public void applyRegistersOnOldInstances(@NonNull Collection<IBunchOfRegisters> oldRegisterGroups) {
		// Both maps are keyed by register name. A name repeated across groups keeps only the last
		// register seen.
		HashMap<String, ICPURegister> allOldRegisters = createCollectionFromBunch(oldRegisterGroups);
		HashMap<String, ICPURegister> allNewRegisters = createCollectionFromBunch(registerGroups);
		
		// Old registers with a namesake take the new settings. Those without one are removed from
		// the old group that holds them.
		for (ICPURegister oldReg : allOldRegisters.values()) {
			ICPURegister newReg = allNewRegisters.get(oldReg.getName());
			if (newReg != null) {
				oldReg.applyNewRegisterSettings(newReg);
			} else {
				IBunchOfRegisters bunch = findBunchWithRegister(oldReg.getName(), oldRegisterGroups);
				if (bunch != null) {
					bunch.getRegisters().remove(oldReg);
				}
			}
		} // end for
		// Registers absent from the old set go into the last group of oldRegisterGroups, which must
		// be non-empty.
		for (ICPURegister newReg : allNewRegisters.values()) {
				ICPURegister oldReg = allOldRegisters.get(newReg.getName());
				if (oldReg == null) {
					IBunchOfRegisters lastGroup = CollectionsUtils.get(oldRegisterGroups, oldRegisterGroups.size()-1);
					lastGroup.getRegisters().add(newReg);
				}
		}
		
	} // end applyRegistersOnOldInstances

	/* search the register in collection with the same name and return bunch of that register */
	private static IBunchOfRegisters findBunchWithRegister(@NonNull String regName, @NonNull Collection<IBunchOfRegisters> searchGroup) {
			// Returns the first group containing the name, or null.
			for (IBunchOfRegisters bunch: searchGroup) {
				if (bunch.findRegister(regName) != null) {
					return bunch;
				}
			}
			return null; //not found
	}
	
	private static HashMap<String, ICPURegister> createCollectionFromBunch(@Nullable Collection<IBunchOfRegisters> groups) {
		HashMap<String, ICPURegister> map = new HashMap<String, ICPURegister>();
		// A null collection yields an empty map.
		if (groups == null)
			return map;
		for (IBunchOfRegisters bunch : groups) {
			for (ICPURegister reg : bunch.getRegisters()) {
				map.put(reg.getName(), reg);
			}
		}
		return map;
	}
	

}
