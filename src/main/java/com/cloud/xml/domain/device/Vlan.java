/*
 * Creates a DocXmlComponent with its element name fixed to "vlan".
 */
package com.cloud.xml.domain.device;

import com.cloud.xml.domain.struct.DocXmlComponent;

public class Vlan extends DocXmlComponent{

	public Vlan() {
		super("vlan");
	}

}
