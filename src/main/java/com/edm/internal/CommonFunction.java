package com.edm.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Reads the program's settings from config/platform.properties, relative to the working folder,
 * and builds the names that depend on them.
 */
public class CommonFunction {

	static final String SETTINGS_FILE = "config/platform.properties";

	static Properties settings() {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(SETTINGS_FILE)) {
			properties.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException("Could not read " + SETTINGS_FILE, e);
		}
		return properties;
	}

	/**
	 * The web link of the application, always ending in "/".
	 */
	public static String getLink() {
		String link = settings().getProperty("LINK", "");
		return link.endsWith("/") ? link : link + "/";
	}

	/**
	 * The log file of one run of a service, e.g. logs/9150_12_1_0.log for task 12, attempt 1,
	 * step 0 with LOG_DIR=logs.
	 */
	public String getLogFile(int serviceId, int taskId, int attemptNo, int stepNo) {
		String folder = settings().getProperty("LOG_DIR", "logs");
		return new File(folder, serviceId + "_" + taskId + "_" + attemptNo + "_" + stepNo + ".log").getPath();
	}
}
