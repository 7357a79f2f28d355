/*
 * Logs whether an SMS send succeeded, judged only by the broadcast's result code: RESULT_OK logs
 * success, and every other code logs failure.
 */
package com.obmenia.sdk.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obmenia.sdk.log.Log;

public class SMSBroadcastReceiver extends BroadcastReceiver{

	// 处理短信发送结果
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				Log.i("----发送短信成功---------------------------");
				break;
			default:
				Log.i("----发送短信失败---------------------------");
				break;
			}
		} catch (Exception e) {
				e.getStackTrace();
		}
	}
}
