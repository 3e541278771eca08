/*
 * Checked exception that carries only a message and no wrapped cause.
 */
package com.cloud.xml;

public class LibvritXmlException extends Exception {

	public LibvritXmlException(String msg) {
		super(msg);
	}
	
	

}
