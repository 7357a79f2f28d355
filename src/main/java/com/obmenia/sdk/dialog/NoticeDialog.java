/*
 * Shows a two-tab notice dialog whose tabs switch between two child fragments stacked in one
 * container. On creation it registers with the event bus, creates or recovers the child fragments,
 * and requests the notice from the server; the response goes out on the bus rather than being
 * applied here. Checking a radio button hides one child and shows the other, a RedPointShowEvent
 * triggers a fresh request, and the close icon dismisses the dialog. Bus registration in onCreate
 * is paired with unregistration in onDestroy.
 */
package com.obmenia.sdk.dialog;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obmenia.connect.SdkManager;
import com.obmenia.demo.eventbus.RedPointShowEvent;
import com.obmenia.sdk.adapter.CommonAdapter;
import com.obmenia.sdk.dialog.fragment.NewMessageFragment;
import com.obmenia.sdk.dialog.fragment.NoticeListFragment;
import com.obmenia.sdk.model.NoticeBean;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import de.greenrobot.event.EventBus;

public class NoticeDialog extends BaseDialogFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private RadioGroup rg;
    private RadioButton rbNow, rbHistory;
    private ImageView ivClose;
    private NoticeListFragment historyFragment;
    private NewMessageFragment nowFragment;
    private Fragment shownFragment;
    private WebView webView;
    private CommonAdapter adapter;
    private TextView tvTitle;
    private String text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration comes before the first request so this dialog is subscribed before any
        // refresh event can arrive.
        EventBus.getDefault().register(this);
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
    }


    private void init(Bundle savedInstanceState) {
        FragmentTransaction fragmentTransaction = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            fragmentTransaction = getChildFragmentManager().beginTransaction();
        }

        // After recreation the child manager has already restored both fragments, so they are
        // looked up by the same tags used when adding them; changing a tag in one place breaks the
        // other.
        if (savedInstanceState != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                nowFragment = (NewMessageFragment) getChildFragmentManager().findFragmentByTag("newMessageFragment");
                historyFragment = (NoticeListFragment) getChildFragmentManager().findFragmentByTag("noticeListFragment");
            }

        } else {
            nowFragment = new NewMessageFragment();
            historyFragment = new NoticeListFragment();
            // Both children share the container and are both added, so which one is visible
            // depends only on the hide/show calls in onCheckedChanged.
            fragmentTransaction.add(RUtils.addRInfo("id", "buer_fl_notice"), nowFragment, "newMessageFragment");
            fragmentTransaction.add(RUtils.addRInfo("id", "buer_fl_notice"), historyFragment, "noticeListFragment");
        }

        // When recovering from saved state this commits an empty transaction.
        fragmentTransaction.commit();

        loadNotice();
    }


    /**
     * Posts do=get_gg with type=1 and rebroadcasts the parsed NoticeBean unchanged.
     */
    private void loadNotice() {
        // The fetched notice is handed to the child fragments via the event bus
        HttpUtils.getInstance()
                .postBASE_URL()
                .addDo("get_gg").addParams("type", "1")
                .build()
                .execute(new CallBackAdapter<NoticeBean>(NoticeBean.class) {
                    @Override
                    protected void onNext(NoticeBean notice) {
                        EventBus.getDefault().post(notice);
                    }
                });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        FragmentTransaction fragmentTransaction = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            fragmentTransaction = getChildFragmentManager().beginTransaction();
        }
        // The checked button's id picks which child to show; any other id leaves the transaction
        // uncommitted.
        if (checkedId == rbNow.getId()) {
            SdkManager.isOfficialChannel();
            fragmentTransaction.hide(historyFragment);
            fragmentTransaction.show(nowFragment);
            // commitAllowingStateLoss lets a tab switch go through even after the state has been
            // saved, instead of throwing.
            fragmentTransaction.commitAllowingStateLoss();
            // Records the currently visible child.
            shownFragment = nowFragment;
        } else if (checkedId == rbHistory.getId()) {
            SdkManager.isOfficialChannel();
            fragmentTransaction.hide(nowFragment);
            fragmentTransaction.show(historyFragment);
            fragmentTransaction.commitAllowingStateLoss();
            shownFragment = historyFragment;
        }
    }


    @Override
    public String getLayoutId() {
        return "buer_dialog_notice";
    }

    @Override
    public void initView(View view) {
        rg = (RadioGroup) view.findViewById(RUtils.addRInfo("id", "buer_rg_notice"));
        rbNow = (RadioButton) view.findViewById(RUtils.addRInfo("id", "buer_rb_new_notice"));
        rbHistory = (RadioButton) view.findViewById(RUtils.addRInfo("id", "buer_rb_select_history"));
        rg.setOnCheckedChangeListener(this);
        // The listener is set on the line above, so checking this button runs onCheckedChanged and
        // makes the new-message child visible with the history child hidden.
        rbNow.setChecked(true);
        ivClose = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        ivClose.setOnClickListener(this);
        tvTitle = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        SdkManager.isOfficialChannel();
    }

    @Override
    public void onClick(View v) {
        // Compared by reference, since only the close icon is registered with this listener.
        if (ivClose == v) {
            dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * EventBus delivers this on the main thread because of the onEventMainThread name; each
     * red-point event repeats the notice request.
     */
    public void onEventMainThread(RedPointShowEvent event) {
        loadNotice();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
