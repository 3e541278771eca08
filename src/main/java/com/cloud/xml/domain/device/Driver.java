/*
 * Creates a DocXmlComponent with its element name fixed to "driver".
 */
package com.cloud.xml.domain.device;

import com.cloud.xml.domain.struct.DocXmlComponent;

public class Driver extends DocXmlComponent {

	public Driver() {
		super("driver");
	}

}
