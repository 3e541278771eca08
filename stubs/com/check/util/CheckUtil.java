// Stand-in for the platform's CheckUtil, which no registry serves: the platform's install type
// ("vm" when the platform itself runs on a virtual machine) is read from the system property
// install.on.type, null when unset.
package com.check.util;

public class CheckUtil {

	public static String getInstallOnType() {
		return System.getProperty("install.on.type");
	}
}
