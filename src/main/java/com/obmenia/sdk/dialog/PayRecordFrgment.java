/*
 * Shows the signed-in user's recharge records in a dialog, with a header holding a date and
 * running total above a list of entries fetched from the server. The list loads once with no date
 * when the view is built. It loads again whenever an EventDoubleInt arrives on the default
 * EventBus, such as the year and month chosen in SelectPayRecordDialog, which the select icon
 * opens. Bus registration spans onAttach to onDestroy, so events are only delivered between those
 * two callbacks.
 */
package com.obmenia.sdk.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.connect.SdkManager;
import com.obmenia.demo.eventbus.EventDoubleInt;
import com.obmenia.sdk.adapter.CommonAdapter;
import com.obmenia.sdk.adapter.ViewHolder;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.PayRecordResult;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import de.greenrobot.event.EventBus;

public class PayRecordFrgment extends BaseDialogFragment{
	private Activity activity;
	private TextView titleView;
	private ImageView closeView;
	private TextView dateView;
	private TextView moneyView;
	private ListView recordList;
	private RelativeLayout recordLayout;
	private ImageView selectView;
	protected CommonAdapter recordAdapter;
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		// Registered here so posted year-month choices reach onEvent; paired with the unregister
		// in onDestroy.
		EventBus.getDefault().register(this);
		super.onAttach(activity);
	}
	/**
	 * Posts a get_yb_list request carrying the user's session id, username and a date filter, with
	 * a progress dialog while it runs. A null or empty date is sent as an empty string, which is
	 * how the first load in initView asks for no filter.
	 */
	private void loadRecords(String date){
		HttpUtils.getInstance().postBASE_URL()
						.addDo("get_yb_list").addParams("phpsessid", BeSdk.getInstance().getUser().getSessionId())
						.addParams("uname", BeSdk.getInstance().getUser().getUsername())
						.addParams("date",TextUtils.isEmpty(date) ? "" : date)
						.isShowprogressDia(mContext, true,"正在查询...").build().execute(new CallBackAdapter<PayRecordResult>(PayRecordResult.class) {

				@Override
				protected void onNext(PayRecordResult result) {
					Log.i("date : "+result.getDate());
					Log.i("money : "+result.getAllM());
					// The header date and total change only when the server returns a date, but
					// the list below is replaced on every response.
					if(!TextUtils.isEmpty(result.getDate())){
						dateView.setText(result.getDate());
						moneyView.setText("累计充值￥"+result.getAllM());
					}
					recordAdapter.setDatas(result.getData());
				}
			});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	@Override
	public void initView(View view) {
			 dateView  = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_pay_record_date"));
			 recordLayout = (RelativeLayout) view.findViewById(RUtils.addRInfo("id", "buer_rl_payrecord"));
			 titleView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
			 SdkManager.isBuerChannel();
			moneyView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_pay_record_money"));
			moneyView.setTextColor(getResources().getColor(RUtils.addRInfo("color", "buer_input_text_hint_color")));
			recordList = (ListView) view.findViewById(RUtils.addRInfo("id", "buer_lv_pay_record"));
			selectView = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_img_select"));
			selectView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SelectPayRecordDialog spd = new SelectPayRecordDialog();
					spd.show(getFragmentManager(), "selectPayRecordDialog");
				}
			});
			closeView = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
			closeView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			// Each row is inflated from buer_item_pay_record. The cast in convert expects every
			// item handed to setDatas to be a PayRecordResult.DataBean.
			recordAdapter = new CommonAdapter(mContext, RUtils.addRInfo("layout", "buer_item_pay_record")) {
				@Override
				public void convert(ViewHolder h, Object bean, int position,
						View convertView) {
					bindItem(h, (PayRecordResult.DataBean)bean, position, convertView);
				}
				public void bindItem(ViewHolder helper, PayRecordResult.DataBean item, int position,
						View convertView) {
					helper.setText(RUtils.addRInfo("id", "buer_pay_record_title"), item.getPrdN());
					helper.setText(RUtils.addRInfo("id", "buer_pay_record_time"), item.getDate());
					helper.setTextColor(RUtils.addRInfo("id", "buer_pay_record_time"), RUtils.addRInfo("color", "buer_input_text_hint_color"));
					// A fixed .00 is appended, so an amount of 30 is shown as ￥30.00.
					helper.setText(RUtils.addRInfo("id", "buer_tv_pay_record_money"), "￥"+item.getOiM()+".00");
				}
			};
			recordList.setAdapter(recordAdapter);
			
			// Initial load with no date filter; later loads come only from onEvent.
			loadRecords("");
	}

	@Override
	public String getLayoutId() {
		return "buer_dialog_pay_record";
	}
	/**
	 * EventBus calls this for each posted EventDoubleInt. Year and month are joined without
	 * padding, so month 3 of year Y is sent as Y-3.
	 */
	public void onEvent(EventDoubleInt edi){
		loadRecords(edi.getYear()+"-"+edi.getMonth());
	}
}
