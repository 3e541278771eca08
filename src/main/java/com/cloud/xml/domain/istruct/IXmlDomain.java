/*
 * Declares the contract for producing one JDOM element from a domain object.
 */
package com.cloud.xml.domain.istruct;

import com.cloud.xml.LibvritXmlException;

import org.jdom2.Element;

public interface IXmlDomain {
	
	public Element getElement() throws LibvritXmlException;
}
