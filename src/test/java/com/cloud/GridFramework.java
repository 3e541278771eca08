package com.cloud;

import com.grid.gridinfo.impl.Activator;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Constants;

/**
 * Test helper: an embedded Felix framework with the grid stand-in's Activator and XmlActivator as
 * its system bundle activators, over a grid data folder in a temporary folder.
 */
public class GridFramework extends ExternalResource {

	private final TemporaryFolder temp = new TemporaryFolder();
	private File data;
	private Felix felix;

	@Override
	protected void before() throws Throwable {
		// The folder is driven by hand rather than as a rule, so it exists before the framework
		// starts and is deleted only after it stops.
		temp.create();
		data = temp.newFolder("data");
		Map<String, Object> config = new HashMap<String, Object>();
		config.put("felix.systembundle.activators", Arrays.asList(new Activator(), new XmlActivator()));
		config.put("grid.data", data.getPath());
		// The bundle cache sits inside the temporary folder, so each test starts with empty
		// framework storage and leaves nothing behind.
		config.put(Constants.FRAMEWORK_STORAGE, temp.newFolder("cache").getPath());
		felix = new Felix(config);
		felix.start();
	}

	@Override
	protected void after() {
		try {
			// Stop comes before delete so the framework lets go of its cache folder first.
			stop();
		} catch (Exception e) {
			// after() cannot throw checked exceptions, so failures are wrapped.
			throw new IllegalStateException(e);
		}
		temp.delete();
	}

	public void stop() throws Exception {
		felix.stop();
		felix.waitForStop(0);
	}

	/**
	 * Writes the resource id, one key=value a line.
	 */
	public void put(String id, String... keyValues) throws Exception {
		// Each call replaces the whole file; with no pairs the file is empty, which is how a test
		// blanks a record.
		Files.write(new File(data, id + ".properties").toPath(), String.join("\n", keyValues).getBytes(StandardCharsets.UTF_8));
	}

	public static Element parse(String xml) throws Exception {
		return new SAXBuilder().build(new StringReader(xml)).getRootElement();
	}
}
