/*
 * Creates a DocXmlComponent named "cpu" by default; the one-argument constructor lets the caller
 * choose another element name.
 */
package com.cloud.xml.domain.cpu;

import com.cloud.xml.domain.struct.DocXmlComponent;

/**
 * <b>function:</b> CPU模型和拓扑结构
 *
 */
public class CpuModelTopology extends DocXmlComponent{

	public CpuModelTopology(String elementName) {
		super(elementName);
	}

	public CpuModelTopology() {
		super("cpu");
	}

}
