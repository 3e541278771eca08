/*
 * Creates a DocXmlComponent with its element name fixed to "controller".
 */
package com.cloud.xml.domain.device;

import com.cloud.xml.domain.struct.DocXmlComponent;

public class Controller extends DocXmlComponent{

	public Controller() {
		super("controller");
	}
}
