/*
 * Declares the contract for turning child components into JDOM elements.
 */
package com.cloud.xml.domain.istruct;

import com.cloud.xml.LibvritXmlException;

import java.util.List;

import org.jdom2.Element;

public interface IXmlDocComponentList {
	public List<Element> comonentsToDocElements() throws LibvritXmlException;
}
