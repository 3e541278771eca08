/*
 * Creates a TextElementList named "qemu____commandline" by default; the other constructor accepts
 * any name.
 */
package com.cloud.xml.domain.cpu;

import com.cloud.xml.domain.struct.TextElementList;

/**
 * <b>function:</b> Qemu 参数设置
 *
 */
public class QemuCommand extends TextElementList{

	public QemuCommand(String name) {
		super(name);
	}

	public QemuCommand() {
		super("qemu____commandline");
	}
}
