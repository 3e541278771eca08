/*
 * Tests the VM metadata XML built from the grid records of vm1, one vdisk and one vnic. They cover
 * its layout, MD5 signing into vm.encrypt, clearing that signature, and reading the XML back into
 * a map.
 */
package com.cloud.xml.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.cloud.GridFramework;
import com.system.SystemException;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class VmMedatDataXmlTest {

	@Rule
	public GridFramework grid = new GridFramework();

	@Before
	public void records() throws Exception {
		grid.put("vm1", "vm.id=vm1", "vm.name=web");
		grid.put("disk-1", "vdisk.id=disk-1", "vdisk.vmid=vm1");
		grid.put("vnic-1", "vnic.id=vnic-1", "vnic.vmid=vm1");
	}

	@Test
	public void metadataHoldsTheVmItsVdisksVnicsAndAnEmptyEncrypt() throws Exception {
		// Element names are the record keys; vdisks and vnics nest as vm.vdisks/vm.vdisk and
		// vm.vnics/vm.vnic, and vm.encrypt starts empty.
		Element vm = GridFramework.parse(VmMedatDataXml.buildVmMetaDataXml("vm1"));
		assertEquals("vm", vm.getName());
		assertEquals("web", vm.getChildText("vm.name"));
		assertEquals("disk-1", vm.getChild("vm.vdisks").getChild("vm.vdisk").getChildText("vdisk.id"));
		assertEquals("vnic-1", vm.getChild("vm.vnics").getChild("vm.vnic").getChildText("vnic.id"));
		assertEquals("", vm.getChildText("vm.encrypt"));
	}

	@Test
	public void signingPutsTheMd5OfTheXmlAndNoSignClearsIt() throws Exception {
		String xml = VmMedatDataXml.buildVmMetaDataXml("vm1");
		// The expected signature is the MD5 of the unsigned XML's UTF-8 bytes, written as 32
		// lowercase hex digits; %032x keeps any leading zeros.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(xml.getBytes(StandardCharsets.UTF_8))));
		String signed = VmMedatDataXml.buildVmMetaDataXmlSign(xml);
		assertEquals(md5, GridFramework.parse(signed).getChildText("vm.encrypt"));
		// NoSign empties vm.encrypt again, and signing a bare vm element throws SystemException.
		assertEquals("", GridFramework.parse(VmMedatDataXml.buildVmMetaDataXmlNoSign(signed)).getChildText("vm.encrypt"));
		assertThrows(SystemException.class, () -> VmMedatDataXml.buildVmMetaDataXmlSign("<vm/>"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void metadataReadsBackIntoLeafValuesAndLists() {
		Map<String, Object> data = VmMedatDataXml.generateVmDataFromXml(VmMedatDataXml.buildVmMetaDataXml("vm1"));
		assertEquals("vm1", data.get("vm.id"));
		// Reading back keeps leaf values under their keys, leaves out the empty vm.encrypt, and
		// turns vm.vdisks and vm.vnics into lists of maps; malformed XML throws SystemException.
		assertFalse(data.containsKey("vm.encrypt"));
		assertEquals("disk-1", ((List<Map<String, Object>>) data.get("vm.vdisks")).get(0).get("vdisk.id"));
		assertEquals("vm1", ((List<Map<String, Object>>) data.get("vm.vnics")).get(0).get("vnic.vmid"));
		assertThrows(SystemException.class, () -> VmMedatDataXml.generateVmDataFromXml("<vm>"));
	}
}
