/*
 * A popup that lists either month labels or year labels, chosen by mode, and posts the tapped
 * row's index on the default EventBus before closing. The constructor stores the size and fills
 * both lists. setMode stores the mode and then has the base class inflate the layout and call
 * initContent, which reads mode, so setMode must run before the popup has content. The posted
 * value is a list index, not a year or month number.
 */
package com.obmenia.sdk.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obmenia.demo.eventbus.EventInt;
import com.obmenia.sdk.adapter.CommonAdapter;
import com.obmenia.sdk.adapter.ViewHolder;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.utils.RUtils;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Description:选择年月弹出的窗口Popup
 */
public class DatePickerPopup extends LayoutPopupWindow {
    private ListView listView;
    private CommonAdapter<String> adapter;
    private String mode; // 取值为year或者month

    private List<String> monthItems;
    private List<String> yearItems;
    private int popupWidth, popupHeight;

    public DatePickerPopup(Activity activity, int width, int height) {
        super(activity);

        popupWidth = width;
        popupHeight = height;
        Log.i("pop width : " + width);
        Log.i("pop height : " + height);
        // The current year is the upper end of the year list; it is read once, so a popup kept
        // across New Year keeps the old range.
        loadDates(Calendar.getInstance().get(Calendar.YEAR));
    }

    public void setMode(String mode) {
        this.mode = mode;
        buildContentView();
    }

    private void loadDates(int currentYear) {
        yearItems = new ArrayList<>();
        monthItems = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            // Months are zero-padded to two digits, e.g. i=3 gives "03月" and i=11 gives "11月";
            // index 0 is January.
            monthItems.add((i < 10 ? "0" + i + "" : i + "") + "月");
        }

        // Years run newest first down to 2015, e.g. 2017 gives 2017年, 2016年, 2015年. A current year
        // below 2015 leaves the list empty.
        for (int i = 0; i <= currentYear - 2015; i++) {
            yearItems.add((currentYear - i) + "年");
        }
    }

    @Override
    public void initContent(View root) {
        listView = (ListView) root.findViewById(RUtils.addRInfo("id", "buer_ls_select_payrecord_data"));
        adapter = new CommonAdapter<String>(activity, RUtils.addRInfo("layout", "buer_item_select_payrecord_date")) {
            @Override
            public void convert(ViewHolder helper, String item, int position, View convertView) {
                helper.setText(RUtils.addRInfo("id", "buer_tv_select_payrecord_data"), item);
                helper.setTextColor(RUtils.addRInfo("id", "buer_tv_select_payrecord_data"),
                        RUtils.addRInfo("color", "buer_main_text_color"));
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For years, position 0 means the current year; for months, it means January.
                EventBus.getDefault().post(new EventInt(position));
                dismiss();
            }
        });

        // Any mode other than "year" shows the month list.
        adapter.setDatas(mode.equals("year") ? yearItems : monthItems);

        setWidth(popupWidth);
        setHeight(popupHeight);
        // An opaque white background is set along with focus so the popup draws solid and takes
        // input.
        ColorDrawable dw = new ColorDrawable(0xffffffff);
        setFocusable(true);
        setBackgroundDrawable(dw);
    }

    @Override
    public String getLayoutName() {
        return "buer_pop_select_payrecord_date";
    }
}
