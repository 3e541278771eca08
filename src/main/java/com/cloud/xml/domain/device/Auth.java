/*
 * Creates a DocXmlComponent with its element name fixed to "auth".
 */
package com.cloud.xml.domain.device;

import com.cloud.xml.domain.struct.DocXmlComponent;

public class Auth extends DocXmlComponent{

	public Auth() {
		super("auth");
	}

}
