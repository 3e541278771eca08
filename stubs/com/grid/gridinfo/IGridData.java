// Stand-in for the grid data service interface of the platform's grid bundle, which no registry
// serves: only the calls this bundle makes.
package com.grid.gridinfo;

import java.util.List;
import java.util.Map;

public interface IGridData {

	/**
	 * The attributes of one resource; an empty map for an unknown id.
	 */
	Map<String, String> getResInfo(String id);

	/**
	 * Every resource whose attribute key equals value; an empty list, never null.
	 */
	List<Map<String, String>> searchRes(String key, String value);

	/**
	 * The resources that the named relation links to id1.
	 */
	List<Map<String, String>> searchResById1(String id1, String relation);
}
