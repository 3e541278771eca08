package com.cloud.example;

import com.cloud.XmlActivator;
import com.cloud.xml.domain.VMDomain;
import com.grid.gridinfo.impl.Activator;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.osgi.framework.Constants;

/**
 * Starts the bundle in an embedded Felix framework over a grid data folder and prints the domain
 * XML of one VM. Arguments: data folder, VM id, then "install" and key=value pairs for param.
 */
public class DomainXmlExample {

	public static void main(String[] args) throws Exception {
		Map<String, Object> config = new HashMap<String, Object>();
		// Both activators run as system bundle activators, so the grid service and the references
		// XmlActivator looks up exist without installing any bundle.
		config.put("felix.systembundle.activators", Arrays.asList(new Activator(), new XmlActivator()));
		config.put("grid.data", args[0]);
		// A fresh temporary cache on every run keeps Felix from picking up bundle state left by an
		// earlier run.
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString());
		Felix felix = new Felix(config);
		felix.start();
		try {
			boolean install = false;
			Map<String, Object> param = new HashMap<String, Object>();
			for (int i = 2; i < args.length; i++) {
				if ("install".equals(args[i])) {
					install = true;
				} else {
					// Limit 2 keeps any later '=' inside the value; an argument with no '=' throws
					// ArrayIndexOutOfBoundsException.
					String[] keyValue = args[i].split("=", 2);
					param.put(keyValue[0], keyValue[1]);
				}
			}
			System.out.println(new VMDomain().createVmXml(args[1], install, param));
		} finally {
			felix.stop();
			// A timeout of 0 waits without limit, so the activators have stopped before main
			// returns.
			felix.waitForStop(0);
		}
	}
}
