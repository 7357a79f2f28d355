/*
 * Lets the user pick a year and month for the recharge-record query and sends the choice over the
 * default EventBus. The selection starts at the current year and month. Tapping the year or month
 * row sets selectedType and opens a DatePickerPopup below that row. EventInt events received while
 * registered then update the matching label and field. The query button posts the held
 * EventDoubleInt and dismisses; bus registration runs from initView to onDismiss.
 */
package com.obmenia.sdk.dialog;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmenia.connect.SdkManager;
import com.obmenia.demo.eventbus.EventDoubleInt;
import com.obmenia.demo.eventbus.EventInt;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.utils.RUtils;
import de.greenrobot.event.EventBus;

import java.util.Calendar;

public class SelectPayRecordDialog extends BaseDialogFragment implements View.OnClickListener{
	public static final String YEAR_TYPE = "year";
	/**
	 * Mode strings passed to DatePickerPopup.setMode and compared in onClick and onEvent.
	 */
	public final String moonType = "moon";
	private ImageView closeView;
	private TextView titleView;
	private RelativeLayout yearLayout;
	private RelativeLayout moonLayout;
	private TextView yearView;
	private TextView moonView;
	private Button queryButton;
	/**
	 * Holds the month as 1 to 12, unlike the zero-based Calendar.MONTH.
	 */
	private EventDoubleInt selectedDate;
	/**
	 * Set by a row tap before the popup opens; onEvent reads it to decide which field an EventInt
	 * changes.
	 */
	private String selectedType = null;
	private DatePickerPopup datePopup;
	/**
	 * The window is sized from the longer screen side. On a 1920 by 1080 screen, either
	 * orientation gives 864 by 672 pixels.
	 */
	@Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if(getDialog()!=null && getDialog().getWindow()!=null){
			if (dm.widthPixels > dm.heightPixels) {
				getDialog().getWindow().setLayout((int)(dm.widthPixels*0.45), (int)(dm.widthPixels*0.35));
			} else {
				getDialog().getWindow().setLayout((int)(dm.heightPixels*0.45), (int)(dm.heightPixels*0.35));
			}
        }
    }
	@Override
	public void initView(View view) {
		// Registered here and unregistered in onDismiss.
		EventBus.getDefault().register(this);
			closeView = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
			closeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			yearLayout = (RelativeLayout) view.findViewById(RUtils.addRInfo("id", "buer_rl_select_year"));
			moonLayout = (RelativeLayout) view.findViewById(RUtils.addRInfo("id", "buer_rl_select_moon"));
			yearView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_select_year"));
			yearView.setTextColor(getResources().getColor(RUtils.addRInfo("color", "buer_main_text_color")));
			yearView.setText(Calendar.getInstance().get(Calendar.YEAR)+"年");
			moonView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_select_moon"));
			moonView.setTextColor(getResources().getColor(RUtils.addRInfo("color", "buer_main_text_color")));
			// Calendar.MONTH is zero-based, so values 9 to 11 print as 10 to 12 and smaller values
			// are zero-padded; for example, 2 becomes 03月.
			moonView.setText(Calendar.getInstance().get(Calendar.MONTH) >= 9 ? (Calendar.getInstance().get(Calendar.MONTH)+1)+"月" : "0"+((Calendar.getInstance().get(Calendar.MONTH)+1))+"月");
			Log.i("月 ："+(Calendar.getInstance().get(Calendar.MONTH)+1));
			queryButton = (Button) view.findViewById(RUtils.addRInfo("id", "buer_btn_getselect_payrecord_date"));
			queryButton.setOnClickListener(this);
			yearLayout.setOnClickListener(this);
			moonLayout.setOnClickListener(this);
			titleView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
			SdkManager.isBuerChannel();
			// The popup is built after the first layout, when the year row's measured width is
			// known; that width is passed for both size arguments.
			yearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					datePopup = new DatePickerPopup(getActivity(), yearLayout.getWidth(), yearLayout.getWidth());
					yearLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
			// Defaults to the current year and month, so pressing query without choosing anything
			// asks for this month.
			if (selectedDate == null) {
				selectedDate = new EventDoubleInt();
				selectedDate.setYear(Calendar.getInstance().get(Calendar.YEAR));
				selectedDate.setMonth(Calendar.getInstance().get(Calendar.MONTH)+1);
			}
	}
	
	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);
		Log.e(tag);
	}
	@Override
	public void onClick(View v) {
		// Row taps fall through to open the popup, while the query button returns early.
		if(v == yearLayout){
			selectedType = YEAR_TYPE;
		}else if(v == moonLayout){
			selectedType = moonType;
		}else if(queryButton == v){
			// Posts the held EventDoubleInt, which PayRecordFrgment turns into a dated reload.
			EventBus.getDefault().post(selectedDate);
			dismiss();
			return;
		}
		datePopup.setMode(selectedType);
		datePopup.showAsDropDown(selectedType.equals(YEAR_TYPE) ? yearLayout : moonLayout);
	}
	

	@Override
	public String getLayoutId() {
		return "buer_dialog_select_payrecord_date";
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		EventBus.getDefault().unregister(this);
	}
	/**
	 * Year positions count back from now, so position 0 is the current year and position 2 is two
	 * years earlier. Month positions are zero-based, so position 0 shows 01月 and position 11 shows
	 * 12月.
	 */
	public void onEvent(EventInt ei){
		if(selectedType.equals(YEAR_TYPE)){
			yearView.setText(Calendar.getInstance().get(Calendar.YEAR)-ei.getPosition()+"年");
			selectedDate.setYear(Calendar.getInstance().get(Calendar.YEAR)-ei.getPosition());
		}else if(selectedType.equals(moonType)){
			moonView.setText(ei.getPosition() >= 9 ? (ei.getPosition()+1)+"月" : "0"+(ei.getPosition()+1)+"月");
			selectedDate.setMonth(ei.getPosition()+1);
		}
	}
}
