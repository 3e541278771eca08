/*
 * Declares the contract for turning a list's text elements into JDOM elements.
 */
package com.cloud.xml.domain.istruct;

import com.cloud.xml.LibvritXmlException;

import java.util.List;

import org.jdom2.Element;

public interface ITextElementList {
	public List<Element> textElementsToDocElements() throws LibvritXmlException;
}
