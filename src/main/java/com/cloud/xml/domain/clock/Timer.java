/*
 * Creates a TextElement with its element name fixed to "timer".
 */
package com.cloud.xml.domain.clock;

import com.cloud.xml.domain.struct.TextElement;

public class Timer extends TextElement{

	public Timer() {
		super("timer");
	}
}
