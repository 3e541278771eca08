package com.cloud.xml.domain;

import com.cloud.xml.LibvritXmlException;
import com.cloud.xml.Util;
import com.cloud.xml.domain.struct.DocXmlComponent;

import org.jdom2.Element;

/**
 * The libvirt domain root element; the description is written as its own element, while the
 * title is kept only, because VMDomain writes the title element itself.
 */
public class DocDomain extends DocXmlComponent {

	private String title;
	private String description;

	public DocDomain() {
		super("domain");
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public Element getElement() throws LibvritXmlException {
		// Only the description is added here; adding the stored title as well would give the
		// domain two title elements, and the start XML must have exactly one.
		Element meElement = super.getElement();
		// Whitespace-only descriptions count as empty and are left out.
		if (!Util.isNullOrEmpty(description)) {
			meElement.addContent(new Element("description").setText(description));
		}
		return meElement;
	}
}
