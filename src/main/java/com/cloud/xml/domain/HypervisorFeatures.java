/*
 * Builds the libvirt features element. The constructor always adds pae, acpi and apic, while
 * processHyperv can add a hyperv block of eight settings. VMDomain only constructs this class, so
 * the XML it produces carries just the three base features.
 */
package com.cloud.xml.domain;

import com.cloud.xml.domain.struct.DocXmlComponent;
import com.cloud.xml.domain.struct.TextElement;
import com.cloud.xml.domain.struct.TextElementList;

public class HypervisorFeatures extends DocXmlComponent {

	public HypervisorFeatures() {
		super("features");
		initProp();
	}

	/**
	 * These are bare elements with no text or attributes, so their presence alone switches each
	 * feature on.
	 */
	public void initProp() {
		this.addTextElement(new TextElement("pae"));
		this.addTextElement(new TextElement("acpi"));
		this.addTextElement(new TextElement("apic"));
	}

	private void processKvm() {
		TextElementList kvm = new TextElementList("kvm");
		TextElement hidden = new TextElement("hidden");
		hidden.setAttribute("state", "on");
		kvm.addTextElement(hidden);
		this.addTextElement(kvm);
	}

	public void processHyperv() {
		DocXmlComponent hyperv = new DocXmlComponent("hyperv");
		TextElement relaxed = new TextElement("relaxed");
		TextElement vapic = new TextElement("vapic");
		TextElement spinlocks = new TextElement("spinlocks");
		TextElement vpindex = new TextElement("vpindex");
		TextElement runtime = new TextElement("runtime");
		TextElement synic = new TextElement("synic");
		TextElement reset = new TextElement("reset");
		TextElement vendor_id = new TextElement("vendor_id");

		hyperv.addTextElement(relaxed);
		hyperv.addTextElement(vapic);
		hyperv.addTextElement(spinlocks);
		hyperv.addTextElement(vpindex);
		hyperv.addTextElement(runtime);
		hyperv.addTextElement(synic);
		hyperv.addTextElement(reset);
		hyperv.addTextElement(vendor_id);

		// Sets state="on" through the hyperv component once its children are added, and spinlocks
		// and vendor_id then get their own extra attributes.
		hyperv.setListAttribute("state", "on");
		spinlocks.setAttribute("retries", "4096");
		vendor_id.setAttribute("value", "KVM Hv");
		this.addDocComponentElement(hyperv);
	}

}
