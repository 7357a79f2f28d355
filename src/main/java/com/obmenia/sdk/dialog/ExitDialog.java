/*
 * Asks the user to confirm leaving. The confirm button reports an event, hides the floating window
 * and finishes the host activity, while cancel only reports and closes.
 */
package com.obmenia.sdk.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.floatView.FloatWindow;
import com.obmenia.sdk.utils.RUtils;

public class ExitDialog extends BaseDialogFragment {

    private Button sure;
    private Button cancel;

    public ExitDialog(){
    }

    @Override
    public String getLayoutId() {
        return "buer_exit_fragment";
    }

    @Override
    public void initView(View view) {
        sure=(Button)view.findViewById(RUtils.addRInfo("id","buer_exit_sure"));
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is finished only while it is attached and not already finishing,
                // but the dialog is dismissed in every case, so this button never leaves it open.
                if(getActivity()!=null && !getActivity().isFinishing()){
                    LogReporter.getInstance().report("660");
                    FloatWindow.getInstance().hideFloat();
                    getActivity().finish();
                }
                dismiss();
            }
        });
        cancel=(Button)view.findViewById(RUtils.addRInfo("id","buer_exit_cencal"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogReporter.getInstance().report("650");
                dismiss();
            }
        });

        TextView titleView = (TextView)view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        titleView.setText("温馨提示");
    }
}
