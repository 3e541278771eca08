/*
 * Unit tests of the element model that need no framework. They cover how DocXmlComponent and
 * TextElement order and flatten children, the fixed Hyper-V feature set, the vnic slot helper, and
 * the Util number and emptiness checks.
 */
package com.cloud.xml.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.cloud.xml.LibvritXmlException;
import com.cloud.xml.Util;
import com.cloud.xml.domain.device.Devices;
import com.cloud.xml.domain.struct.DocXmlComponent;
import com.cloud.xml.domain.struct.TextElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.jdom2.Element;
import org.junit.Test;

public class ElementModelTest {

	/**
	 * Returns child names in document order, so tests can assert ordering as well as presence.
	 */
	private static List<String> names(List<Element> elements) {
		List<String> names = new ArrayList<String>();
		for (Element element : elements) {
			names.add(element.getName());
		}
		return names;
	}

	@Test
	public void textChildrenComeFirstAndTaglessComponentsFlattenIntoTheirParent() throws Exception {
		// A component with a null tag adds its own children to its parent instead of writing an
		// element of its own.
		DocXmlComponent tagless = new DocXmlComponent(null);
		tagless.addTextElement(new TextElement("a"));
		tagless.addDocComponentElement(new DocXmlComponent("inner"));
		DocXmlComponent root = new DocXmlComponent("root");
		root.addDocComponentElement(tagless);
		TextElement text = new TextElement("t");
		text.setText("x");
		text.setAttribute("k", "v");
		text.setAttribute("empty", "");
		root.addTextElement(text);
		Element element = root.getElement();
		// Text elements are written before components: t was added last yet comes first, followed
		// by the tagless component's a and then inner.
		assertEquals(Arrays.asList("t", "a", "inner"), names(element.getChildren()));
		assertEquals("x", element.getChildText("t"));
		assertEquals("v", element.getChild("t").getAttributeValue("k"));
		// An attribute set to an empty string is not written at all.
		assertNull(element.getChild("t").getAttributeValue("empty"));
		// A tagless component cannot build on its own, and a blank tag name is refused too.
		assertThrows(LibvritXmlException.class, tagless::getElement);
		assertThrows(LibvritXmlException.class, () -> new TextElement(" ").getElement());
	}

	@Test
	public void hypervFeaturesAreAllOn() throws Exception {
		HypervisorFeatures features = new HypervisorFeatures();
		// processHyperv puts hyperv after pae, acpi and apic, with eight flags that are all on;
		// spinlocks also gets retries 4096 and vendor_id the value KVM Hv.
		features.processHyperv();
		Element element = features.getElement();
		assertEquals(Arrays.asList("pae", "acpi", "apic", "hyperv"), names(element.getChildren()));
		List<Element> hyperv = element.getChild("hyperv").getChildren();
		assertEquals(8, hyperv.size());
		for (Element flag : hyperv) {
			assertEquals("on", flag.getAttributeValue("state"));
		}
		assertEquals("4096", element.getChild("hyperv").getChild("spinlocks").getAttributeValue("retries"));
		assertEquals("KVM Hv", element.getChild("hyperv").getChild("vendor_id").getAttributeValue("value"));
	}

	@Test
	public void slotIsTheHexOfTheVnicNumber() {
		// The slot is the number after vnic as two lowercase hex digits, so 26 gives 0x1a; a name
		// that does not start with vnic fails to parse.
		assertEquals("0x03", Devices.FeelTheBase("vnic3"));
		assertEquals("0x1a", Devices.FeelTheBase("vnic26"));
		assertThrows(NumberFormatException.class, () -> Devices.FeelTheBase("eth0"));
	}

	@Test
	public void utilTreatsBadNumbersAsZeroAndBlanksAsEmpty() {
		// parseInt gives 0 for null and for non-numeric text, isNullOrEmpty treats a blank string
		// as empty, and isNullOrZero is true for null or empty lists and maps.
		assertEquals(12, Util.parseInt("12"));
		assertEquals(0, Util.parseInt("abc"));
		assertEquals(0, Util.parseInt(null));
		assertTrue(Util.isNullOrEmpty(" "));
		assertTrue(Util.isNullOrEmpty(null));
		assertFalse(Util.isNullOrEmpty("a"));
		assertTrue(Util.isNullOrZero((List<?>) null));
		assertTrue(Util.isNullOrZero(Collections.emptyList()));
		assertFalse(Util.isNullOrZero(Arrays.asList("a")));
		assertTrue(Util.isNullOrZero(new HashMap<String, String>()));
		assertFalse(Util.isNullOrZero(Collections.singletonMap("a", "b")));
	}
}
