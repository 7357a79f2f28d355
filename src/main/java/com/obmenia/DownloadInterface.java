/*
 * Download plugin contract, type 6: fetch a URL with force and goOn flags.
 */
package com.obmenia;

public interface DownloadInterface extends Plugin {
	
	int PLUGIN_TYPE = 6;
	
	//是否强制下载,是否继续在后台
	public void download(String url, boolean force, boolean goOn);
	
}
