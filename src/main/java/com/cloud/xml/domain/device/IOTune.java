/*
 * Creates a TextElementList with its element name fixed to "iotune".
 */
package com.cloud.xml.domain.device;

import com.cloud.xml.domain.struct.TextElementList;

public class IOTune extends TextElementList{

	public IOTune() {
		super("iotune");
	}
}
