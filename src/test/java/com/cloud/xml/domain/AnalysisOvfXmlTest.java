/*
 * Parses an OVF envelope through the static AnalysisOvfXml methods and checks two kinds of result:
 * the map of top-level values it returns, and the disk, CPU and memory results it keeps for the
 * static getters.
 */
package com.cloud.xml.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.system.SystemException;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

public class AnalysisOvfXmlTest {

	private static final String OVF = "<Envelope xmlns=\"http://schemas.dmtf.org/ovf/envelope/1\""
			+ " xmlns:ovf=\"http://schemas.dmtf.org/ovf/envelope/1\""
			+ " xmlns:rasd=\"http://schemas.dmtf.org/wbem/wscim/1/cim-schema/2/CIM_ResourceAllocationSettingData\">"
			+ "<Name>web</Name>"
			+ "<DiskSection><Disk ovf:diskId=\"d1\" ovf:capacity=\"107374182400\"/><Disk ovf:capacity=\"21474836480\"/></DiskSection>"
			+ "<VirtualSystem><VirtualHardwareSection>"
			+ "<Item><rasd:ResourceType>3</rasd:ResourceType><rasd:VirtualQuantity>2</rasd:VirtualQuantity></Item>"
			+ "<Item><rasd:ResourceType>4</rasd:ResourceType><rasd:VirtualQuantity>4096</rasd:VirtualQuantity></Item>"
			+ "</VirtualHardwareSection></VirtualSystem></Envelope>";

	@Test
	public void ovfGivesTopLevelValuesDiskCapacitiesCpusAndMemory() {
		// After two parses the static results still hold two capacities, so each parse replaces
		// them rather than adding to them.
		AnalysisOvfXml.generateVmDataFromXml(new StringReader(OVF));
		Map<String, Object> data = AnalysisOvfXml.generateVmDataFromXml(new StringReader(OVF));
		assertEquals("web", data.get("Name"));
		// DiskSection, which has element children, maps to an empty list, while the leaf Name maps
		// to its text.
		assertEquals(Collections.emptyList(), data.get("DiskSection"));
		// Capacities are kept in document order, including the Disk without a diskId; the
		// ResourceType 3 item gives the CPU count and the ResourceType 4 item the memory size.
		assertEquals(Arrays.asList("107374182400", "21474836480"), AnalysisOvfXml.getVdisk());
		assertEquals(2, AnalysisOvfXml.getRequestnum());
		assertEquals(4096, AnalysisOvfXml.getMemorysize());
		// An unclosed envelope is malformed XML and surfaces as SystemException.
		assertThrows(SystemException.class, () -> AnalysisOvfXml.generateVmDataFromXml(new StringReader("<Envelope>")));
	}
}
