/*
 * Creates a TextElementList with its element name fixed to "clock".
 */
package com.cloud.xml.domain.clock;

import com.cloud.xml.domain.struct.TextElementList;

public class Clock extends TextElementList{

	public Clock() {
		super("clock");
	}
}
