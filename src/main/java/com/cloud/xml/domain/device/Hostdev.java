/*
 * Creates a DocXmlComponent with its element name fixed to "hostdev".
 */
package com.cloud.xml.domain.device;

import com.cloud.xml.domain.struct.DocXmlComponent;

public class Hostdev extends DocXmlComponent{

	public Hostdev() {
		super("hostdev");
	}

}
