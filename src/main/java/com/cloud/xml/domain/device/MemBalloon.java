/*
 * A component whose element is written with the tag name memballoon.
 */
package com.cloud.xml.domain.device;

import com.cloud.xml.domain.struct.DocXmlComponent;

public class MemBalloon extends DocXmlComponent{

	public MemBalloon() {
		super("memballoon");
	}

}
