// Stand-in for the activator of the platform's grid bundle: start registers the grid data
// service over the folder named by the framework property grid.data, and getService looks a
// service up in its bundle context.
package com.grid.gridinfo.impl;

import com.grid.gridinfo.IGridData;

import java.io.File;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class Activator implements BundleActivator {

	private static BundleContext context = null;

	@Override
	public void start(BundleContext context) throws Exception {
		Activator.context = context;
		context.registerService(IGridData.class.getName(), new FolderGridData(new File(context.getProperty("grid.data"))), null);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		Activator.context = null;
	}

	/**
	 * Null when no service is registered under the class name.
	 */
	public static Object getService(String className) {
		ServiceReference<?> sr = context.getServiceReference(className);
		if (sr != null) {
			return context.getService(sr);
		}
		return null;
	}
}
