/*
 * Fetches the registered IGridData service through XmlActivator's stored context, or null if none
 * is registered.
 */
package com.cloud.xml;

import com.cloud.XmlActivator;
import com.grid.gridinfo.IGridData;

public class BundleUtil {
	
	/**
	 * 获取OSGI的外部接口实例
	 * @return
	 */
	public static IGridData getGridData() {
		return (IGridData) XmlActivator.getReferenceService(IGridData.class.getName());
	}

}
