/*
 * Fixed libvirt lifecycle actions: power-off destroys the domain, reboot and crash restart it, and
 * a lock failure powers it off.
 */
package com.cloud.xml.domain;

import com.cloud.xml.domain.struct.DocXmlComponent;
import com.cloud.xml.domain.struct.TextElement;

public class EventsConfiguration extends DocXmlComponent {

	/**
	 * The four text elements are added in a fixed order, and none of their values depend on the
	 * VM.
	 */
	public EventsConfiguration() {
		super("");
		TextElement on_poweroff = new TextElement("on_poweroff");
		on_poweroff.setText("destroy");
		this.addTextElement(on_poweroff);
		TextElement on_reboot = new TextElement("on_reboot");
		on_reboot.setText("restart");
		this.addTextElement(on_reboot);
		TextElement on_crash = new TextElement("on_crash");
		on_crash.setText("restart");
		this.addTextElement(on_crash);
		TextElement on_lockfailure = new TextElement("on_lockfailure");
		on_lockfailure.setText("poweroff");
		this.addTextElement(on_lockfailure);
	}
}
