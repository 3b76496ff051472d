package com.ixsavio.goekawasaki.model;

/**
 * One file that the content server holds, as listed in the cached summary manifest.
 */
public class CachedSummaryManifestData {
	public String Name;
	public String baseDir;
}
