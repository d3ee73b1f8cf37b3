/*
 * Stand-in for the updates host (FTP for menu and configuration files, HTTP port 13800 for the
 * menu icons).
 */
package com.solratra.stubs;

public class UpdateHost {

	/** The names of the files newer than the terminal's "app·cfg·menu" versions, space-separated. */
	public String newerThan(String versions) {
		return "";
	}

	public static UpdateHost start(String host) {
		return new UpdateHost();
	}
}
