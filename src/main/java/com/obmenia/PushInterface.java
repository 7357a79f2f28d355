/*
 * Push plugin contract, type 3: start and stop push, manage aliases and tags, and pass a JSON
 * string for a scheduled notification.
 */
package com.obmenia;

public interface PushInterface extends Plugin {
	
	int PLUGIN_TYPE = 3;
	
	public void startPush();
	
	public void stopPush();
	
	public void addAlias(String alias);
	
	public void removeAlias(String alias);
	
	public void addTags(String... tags);
	
	public void removeTags(String... tags);
	
	//把这次推送需要的参数传给平台
	public void scheduleNotification(String jsonExtra);
}
