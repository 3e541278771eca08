/*
 * Holds the OSGi bundle context in a static field between start and stop, so static code can look
 * up registered services by class name.
 */
package com.cloud;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class XmlActivator implements BundleActivator {

	@Override
	public void start(BundleContext context) throws Exception {
		XmlActivator.context = context;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		XmlActivator.context = null;
	}
	
	private static BundleContext context=null;
	
	/**
	 * Returns the service object, or null when no reference is registered under that name.
	 */
	public static Object getReferenceService(String className) {
    	@SuppressWarnings("rawtypes")
		ServiceReference sr=context.getServiceReference(className);
    	if (sr!=null) {
    		return context.getService(sr);
    	}
    	return null;
    }

}
