/*
 * Creates a TextElement with its element name fixed to "vcpu".
 */
package com.cloud.xml.domain.cpu;

import com.cloud.xml.domain.struct.TextElement;

/**
 * <b>function:</b> CPU相关的Xml元素
 *
 */
public class CPU extends TextElement{

	public CPU() {
		super("vcpu");
	}
}
