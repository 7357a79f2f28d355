/*
 * Analytics plugin contract, identified by PLUGIN_TYPE 5, covering user login and logout, task and
 * level progress, item purchase, use and bonus events, and payments reported with a price and
 * source.
 */
package com.obmenia;

public interface AnalyticsInterface extends Plugin {
	
	int PLUGIN_TYPE = 5;
	
	public void login(String userId);

	public void startTask(String taskId,String taskName);

	public void finishTask(String taskId);

	public void failTask(String reason);

	public void levelup(int level);

	public void startLevel(String level);

	public void finishLevel(String level);

	public void failLevel(String reason);

	public void buy(String itemName, int itemNumber, double priceInHard);

	public void use(String itemName, int itemNumber, double priceInHard);

	public void bonus(String item, int count, double priceInHard, int id);

	/**
	 * 支付接口，第三方统计
	 * @param price
	 * @param source
	 */
	public void pay(double price,int source);

	public void logout();
}
