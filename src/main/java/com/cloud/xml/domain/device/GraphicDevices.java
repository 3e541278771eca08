/*
 * A component whose element is written with the tag name graphics.
 */
package com.cloud.xml.domain.device;

import com.cloud.xml.domain.struct.DocXmlComponent;

public class GraphicDevices extends DocXmlComponent{

	public GraphicDevices() {
		super("graphics");
	}

}
