/*
 * Creates a DocXmlComponent with its element name fixed to "filesystem". It also declares private
 * fields named type, accessmode, source, target and readOnly, plus a NamedElement list called
 * drivers.
 */
package com.cloud.xml.domain.device;

import com.cloud.xml.domain.struct.DocXmlComponent;
import com.cloud.xml.domain.struct.NamedElement;

import java.util.List;

/**
 * <b>function:</b> 文件挂载
 */
public class Filesystem extends DocXmlComponent{

	private String type;
	private String accessmode;
	private List<NamedElement> drivers;
	private String source;
	private String target;
	private String readOnly;

	public Filesystem() {
		super("filesystem");
	}
}
