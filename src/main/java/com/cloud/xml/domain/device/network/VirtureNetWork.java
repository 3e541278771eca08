/*
 * Models a network interface element as a DocXmlComponent, named "interface" by default. It holds
 * three TextElements and the mode and type strings. initProp adds only lockspace and key as
 * children. bridgeToLAN returns the built element and rethrows the checked LibvritXmlException as
 * SystemException.
 */
package com.cloud.xml.domain.device.network;

import com.cloud.xml.LibvritXmlException;
import com.cloud.xml.domain.struct.DocXmlComponent;
import com.cloud.xml.domain.struct.TextElement;
import com.system.SystemException;

import org.jdom2.Element;

public class VirtureNetWork extends DocXmlComponent {

	private String mode;
	private String type;
	private TextElement lockspace = new TextElement("lockspace");
	private TextElement key = new TextElement("key");
	/**
	 * The field is called boot, but its element name is "target", and initProp does not add it.
	 */
	private TextElement boot = new TextElement("target");

	public VirtureNetWork(String name) {
		super(name);
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public TextElement getLockspace() {
		return lockspace;
	}

	public void setLockspace(TextElement lockspace) {
		this.lockspace = lockspace;
	}

	public TextElement getKey() {
		return key;
	}

	public void setKey(TextElement key) {
		this.key = key;
	}

	public TextElement getBoot() {
		return boot;
	}

	public void setBoot(TextElement boot) {
		this.boot = boot;
	}

	public VirtureNetWork() {
		super("interface");
	}

	public void initProp() {
		addTextElement(lockspace);
		addTextElement(key);
	}

	public Element bridgeToLAN() {
		try {
			return super.getElement();
		} catch (LibvritXmlException e) {
			throw new SystemException(e);
		}
	}
}
