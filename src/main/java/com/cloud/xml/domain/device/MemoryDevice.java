/*
 * Creates a DocXmlComponent with its element name fixed to "memory".
 */
package com.cloud.xml.domain.device;

import com.cloud.xml.domain.struct.DocXmlComponent;

public class MemoryDevice extends DocXmlComponent{

	public MemoryDevice() {
		super("memory");
	}
}
