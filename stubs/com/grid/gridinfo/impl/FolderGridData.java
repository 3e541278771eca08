// Stand-in for the platform's grid data service: a grid over a folder of resource files, one
// <id>.properties file (UTF-8) per resource, its keys the attribute names. A relation row is a
// resource holding <relation>.id1 and <relation>.id2.
package com.grid.gridinfo.impl;

import com.grid.gridinfo.IGridData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * searchRes loads each .properties file in sorted name order through getResInfo and keeps those
 * whose attribute equals value, giving an empty list when the folder can't be listed;
 * searchResById1 then loads the id2 resource of each matching row.
 */
public class FolderGridData implements IGridData {

	private static final String EXT = ".properties";

	private final File folder;

	public FolderGridData(File folder) {
		this.folder = folder;
	}

	@Override
	public Map<String, String> getResInfo(String id) {
		Map<String, String> res = new HashMap<String, String>();
		File file = new File(folder, id + EXT);
		if (!file.isFile()) {
			return res;
		}
		Properties props = new Properties();
		try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			props.load(reader);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (String key : props.stringPropertyNames()) {
			res.put(key, props.getProperty(key));
		}
		return res;
	}

	@Override
	public List<Map<String, String>> searchRes(String key, String value) {
		List<Map<String, String>> res = new ArrayList<Map<String, String>>();
		String[] names = folder.list();
		if (names == null) {
			return res;
		}
		Arrays.sort(names);
		for (String name : names) {
			if (name.endsWith(EXT)) {
				Map<String, String> resource = getResInfo(name.substring(0, name.length() - EXT.length()));
				if (value.equals(resource.get(key))) {
					res.add(resource);
				}
			}
		}
		return res;
	}

	@Override
	public List<Map<String, String>> searchResById1(String id1, String relation) {
		List<Map<String, String>> res = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : searchRes(relation + ".id1", id1)) {
			res.add(getResInfo(row.get(relation + ".id2")));
		}
		return res;
	}
}
