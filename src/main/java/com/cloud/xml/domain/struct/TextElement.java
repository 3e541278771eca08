package com.cloud.xml.domain.struct;

import com.cloud.xml.LibvritXmlException;

import org.jdom2.Element;

/**
 * A named element that carries text; with no text it is written as an empty element, such as
 * pae.
 */
public class TextElement extends NamedElement {

	private String text;

	public TextElement(String name) {
		super(name);
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public Element getElement() throws LibvritXmlException {
		Element meElement = super.getElement();
		// Only null leaves the element empty; an empty string is set as it is.
		if (text != null) {
			meElement.setText(text);
		}
		return meElement;
	}
}
