package com.lorridor.core;

import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.core.db.BunchOfRegisters;
import com.lorridor.core.db.CPURegister;
import com.lorridor.core.db.CPURegisterBit;
import com.lorridor.core.db.IBunchOfRegisters;
import com.lorridor.utils.number.NumberFormatter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The hardware of a project: the device description, read from the plug-in's
 * devices/NAME.xml, and the peripheral that the registers are configured for.
 */
public class HWProxy {
	/** The device element; DOM reads are not thread safe, so its users are synchronized. */
	private final Element device;
	private volatile String configRegsPeriphery = ""; //$NON-NLS-1$

	public HWProxy(String deviceName) {
		try (InputStream in = HWProxy.class.getResourceAsStream("devices/" + deviceName + ".xml")) { //$NON-NLS-1$ //$NON-NLS-2$
			device = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} catch (Exception e) {
			throw new IllegalArgumentException("Unknown device " + deviceName, e); //$NON-NLS-1$
		}
	}

	private static List<Element> elements(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		List<Element> list = new ArrayList<Element>();
		for (int i = 0; i < nodes.getLength(); i++) {
			list.add((Element) nodes.item(i));
		}
		return list;
	}

	/**
	 * @return the names of the device's peripherals
	 */
	public synchronized String[] getPeripheralsForInitialization() {
		List<String> names = new ArrayList<String>();
		for (Element peripheral : elements(device, "peripheral")) { //$NON-NLS-1$
			names.add(peripheral.getAttribute("name")); //$NON-NLS-1$
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * @return the main peripheral of a bean, null for other components
	 */
	public String getPeripheryForComponent(Comp comp) {
		return comp instanceof Bean ? ((Bean) comp).getPeriphery() : null;
	}

	public String getConfigRegsPeriphery() {
		return configRegsPeriphery;
	}

	/**
	 * Sets the peripheral whose registers are configured.
	 */
	public void setConfigRegsPeriphery(String periphery) {
		configRegsPeriphery = periphery;
	}

	/**
	 * Creates the register groups of a peripheral, owned by the component, each init value taken
	 * from the component's settings for that peripheral, else the value after reset.
	 * 
	 * @return new instances on every call; empty for an unknown peripheral
	 */
	public synchronized List<IBunchOfRegisters> getCompAndPripheralInitializationRegisters(IPEProject project, Comp comp,
			String periphery) {
		List<IBunchOfRegisters> groups = new ArrayList<IBunchOfRegisters>();
		for (Element peripheral : elements(device, "peripheral")) { //$NON-NLS-1$
			if (!peripheral.getAttribute("name").equals(periphery)) { //$NON-NLS-1$
				continue;
			}
			for (Element group : elements(peripheral, "group")) { //$NON-NLS-1$
				BunchOfRegisters bunch = new BunchOfRegisters(group.getAttribute("name"), group.getAttribute("description")); //$NON-NLS-1$ //$NON-NLS-2$
				for (Element r : elements(group, "register")) { //$NON-NLS-1$
					String name = r.getAttribute("name"); //$NON-NLS-1$
					String reset = r.getAttribute("reset"); //$NON-NLS-1$
					String value = comp instanceof Bean ? ((Bean) comp).getRegValueFromBeanSettings(periphery, name) : null;
					CPURegister reg = new CPURegister(comp, name, r.getAttribute("hint"), //$NON-NLS-1$
							NumberFormatter.hexadecimalToBigInt(r.getAttribute("address")), reset, value == null ? reset : value); //$NON-NLS-1$
					for (Element b : elements(r, "bit")) { //$NON-NLS-1$
						reg.getBits().add(new CPURegisterBit(reg, b.getAttribute("name"), b.getAttribute("hint"), //$NON-NLS-1$ //$NON-NLS-2$
								Integer.parseInt(b.getAttribute("position")), Integer.parseInt(b.getAttribute("width")), //$NON-NLS-1$ //$NON-NLS-2$
								Boolean.parseBoolean(b.getAttribute("readonly")))); //$NON-NLS-1$
					}
					bunch.getRegisters().add(reg);
				}
				groups.add(bunch);
			}
		}
		return groups;
	}
}
