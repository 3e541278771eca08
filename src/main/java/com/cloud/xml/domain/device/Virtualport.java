/*
 * Creates a DocXmlComponent with its element name fixed to "virtualport".
 */
package com.cloud.xml.domain.device;

import com.cloud.xml.domain.struct.DocXmlComponent;

public class Virtualport extends DocXmlComponent{

	public Virtualport() {
		super("virtualport");
	}

}
