/*
 * Tests the register model on the DEMO8 device through the hardware proxy: unknown reset bits,
 * writable masks and change flags, how the proxy builds new register instances from a bean's
 * settings, and how the loader merges freshly built registers into the instances already shown.
 */
package com.lorridor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lorridor.core.db.CPURegister;
import com.lorridor.core.db.IBunchOfRegisters;
import com.lorridor.core.db.ICPURegister;
import com.lorridor.core.db.ICPURegisterBit;
import com.lorridor.ui.registers.components.BunchOfRegisterLoader;

import java.math.BigInteger;
import java.util.List;

import org.junit.Test;

/**
 * The rules of the register model and the hardware proxy that the view rests on.
 */
public class RegisterRulesTest {
	/**
	 * JUnit makes a new instance for each test method, so each test starts with its own project;
	 * every Bean made here adds itself to it.
	 */
	private final ProjectPE project = new ProjectPE("DEMO8", 0);
	private final HWProxy proxy = project.getHWProxy();

	private List<IBunchOfRegisters> registers(Comp comp, String periphery) {
		return proxy.getCompAndPripheralInitializationRegisters(project, comp, periphery);
	}

	@Test
	public void unknownResetBitsAndReadOnlyFields() {
		Bean bean = new Bean(project, "ADC0");
		IBunchOfRegisters control = registers(bean, "ADC0").get(0);
		ICPURegister cfg = control.findRegister("ADCCFG");
		assertFalse(cfg.hasValidInitValue());
		// A '?' in the reset mask makes the init value invalid and the whole after-reset value -1.
		assertEquals(BigInteger.ONE.negate(), cfg.getAfterReset());
		ICPURegisterBit mode = cfg.getBits().get(2);
		assertEquals("?0", mode.getAfterResetMask());
		assertEquals(BigInteger.ONE.negate(), mode.getAfterReset());
		// Field 1's slice of the reset mask has no '?', so it reads 0.
		assertEquals(BigInteger.ZERO, cfg.getBits().get(1).getAfterReset());

		ICPURegister sc1 = control.findRegister("ADCSC1");
		assertEquals(BigInteger.valueOf(0x7F), sc1.getWritableMask());
		assertEquals("11111", sc1.getBits().get(3).getInitValueMask());
		// 0x40 sets bit 6 alone; the test expects the change to show in field 1 and not in field
		// 0.
		sc1.setInitValue(BigInteger.valueOf(0x40));
		assertTrue(sc1.isChanged());
		assertTrue(sc1.getBits().get(1).isChanged());
		assertFalse(sc1.getBits().get(0).isChanged());
		assertTrue(registers(bean, "ADC0").get(1).findRegister("ADCR").isAllReadOnly());
		// hasError only asks whether the device lists the bean's peripheral, so the NONE bean is
		// in error.
		assertFalse(bean.hasError(true));
		assertTrue(new Bean(project, "NONE").hasError(true));
	}

	@Test
	public void proxyMakesNewInstancesFromTheBeanSettings() {
		Bean bean = new Bean(project, "GPIOA");
		// Bit index -1 stores the whole register; "00001111" reads as 15.
		bean.applyRegValueIntoBeanSettings("PTADD", "00001111", -1, "GPIOA");
		ICPURegister ptadd = registers(bean, "GPIOA").get(0).findRegister("PTADD");
		assertEquals(BigInteger.valueOf(15), ptadd.getInitValue());
		assertSame(bean, ptadd.getOwner());
		// Each proxy call builds new instances, owned by the bean passed in.
		assertNotSame(ptadd, registers(bean, "GPIOA").get(0).findRegister("PTADD"));
		// A bean without stored settings falls back to the reset mask.
		assertEquals("00000000", registers(new Bean(project, "GPIOA"), "GPIOA").get(0).findRegister("PTADD").getInitValueMask());
		assertTrue(registers(bean, "").isEmpty());
		assertTrue(registers(bean, "UART9").isEmpty());
		assertNull(proxy.getPeripheryForComponent(new Configuration(project)));
	}

	@Test
	public void loaderMergesNewRegistersIntoTheShownInstances() {
		Bean bean = new Bean(project, "ADC0");
		List<IBunchOfRegisters> shown = registers(bean, "ADC0");
		ICPURegister shownSc1 = shown.get(0).findRegister("ADCSC1");
		// The settings change after shown was built, so shown keeps the old value until the loader
		// applies fresh.
		bean.applyRegValueIntoBeanSettings("ADCSC1", "00000001", -1, "ADC0");
		List<IBunchOfRegisters> fresh = registers(bean, "ADC0");
		fresh.get(0).getRegisters().remove(fresh.get(0).findRegister("ADCCFG"));
		fresh.get(1).getRegisters().add(new CPURegister(bean, "ADCEXTRA", "", BigInteger.TEN, "00000000", "00000000"));

		BunchOfRegisterLoader loader = new BunchOfRegisterLoader();
		loader.setData(fresh);
		loader.applyRegistersOnOldInstances(shown);
		// The shown instance stays in place and takes the new value; registers missing from fresh
		// are dropped and new ones are added.
		assertSame(shownSc1, shown.get(0).findRegister("ADCSC1"));
		assertEquals("00000001", shownSc1.getInitValueMask());
		assertNull(shown.get(0).findRegister("ADCCFG"));
		assertEquals("ADCEXTRA", shown.get(1).findRegister("ADCEXTRA").getName());
	}
}
