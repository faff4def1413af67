/*
 * Stand-in for IBM's branch toolkit (com.ibm.dse.base), which is not available: the toolkit's settings,
 * read from dse.properties on the class path (a system property of the same name overrides a key).
 */
package com.ibm.dse.base;

import java.io.InputStream;
import java.util.Properties;

public class Settings {
	private static KeyedCollection settings;

	public static synchronized KeyedCollection getSettings() {
		if (settings == null) {
			try {
				Properties p = new Properties();
				InputStream in = Settings.class.getResourceAsStream("/dse.properties");
				p.load(in);
				in.close();
				settings = new KeyedCollection("settings");
				for (String key : p.stringPropertyNames()) {
					settings.setValueAt(key, System.getProperty(key, p.getProperty(key)));
				}
			} catch (Exception e) {
				throw new IllegalStateException("dse.properties: " + e, e);
			}
		}
		return settings;
	}
}
