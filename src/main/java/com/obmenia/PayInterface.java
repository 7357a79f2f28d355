/*
 * Payment plugin contract, type 2, taking one PayParams per payment.
 */
package com.obmenia;

public interface PayInterface extends Plugin{
	
	int PLUGIN_TYPE = 2;
	
	/**
	 * 支付
	 *
	 * @param params
	 */
	public void pay(PayParams params);
}
