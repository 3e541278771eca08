/*
 * Creates a DocXmlComponent with its element name fixed to "source".
 */
package com.cloud.xml.domain.device;

import com.cloud.xml.domain.struct.DocXmlComponent;

public class Source extends DocXmlComponent{

	public Source() {
		super("source");
	}

}
