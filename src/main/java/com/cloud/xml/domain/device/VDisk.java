/*
 * Creates a DocXmlComponent with its element name fixed to "disk".
 */
package com.cloud.xml.domain.device;

import com.cloud.xml.domain.struct.DocXmlComponent;

/**
 * <b>function:</b> 云主机 vDisk
 *
 */
public class VDisk extends DocXmlComponent{

	public VDisk() {
		super("disk");
	}

}
