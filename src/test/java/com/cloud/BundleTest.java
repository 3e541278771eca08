/*
 * Checks that BundleUtil reaches the grid data service while the framework runs, and that
 * Activator returns that same registered instance. Unknown service names give null, and once the
 * framework stops the lookup throws NullPointerException.
 */
package com.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.cloud.xml.BundleUtil;
import com.grid.gridinfo.IGridData;
import com.grid.gridinfo.impl.Activator;

import org.junit.Rule;
import org.junit.Test;

public class BundleTest {

	@Rule
	public GridFramework grid = new GridFramework();

	@Test
	public void gridServiceIsFoundBetweenStartAndStop() throws Exception {
		grid.put("vm1", "vm.id=vm1");
		assertEquals("vm1", BundleUtil.getGridData().getResInfo("vm1").get("vm.id"));
		assertSame(BundleUtil.getGridData(), Activator.getService(IGridData.class.getName()));
		assertNull(XmlActivator.getReferenceService("no.such.Service"));
		grid.stop();
		assertThrows(NullPointerException.class, BundleUtil::getGridData);
	}
}
