/*
 * A dialog fragment anchored bottom-left that shows the current username and a four-row menu for
 * account, customer service, gift pack and logout. Tapping a row opens another dialog or posts a
 * logout request. It registers on the default EventBus in initView and unregisters in
 * onDestroyView. The package-level hasRedPoint flag comes from the arguments, from the get_gg
 * unread count and from RedDotEvent, and decides whether row 1 shows a red dot. Showing the dialog
 * hides the floating button, and dismissing it restores the button unless the account dialog
 * caused the close.
 */
package com.obmenia.sdk.dialog;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.demo.eventbus.AccountChangeEvent;
import com.obmenia.demo.eventbus.AccountUpgradeEvent;
import com.obmenia.demo.eventbus.RedDotEvent;
import com.obmenia.demo.eventbus.RedDotInFloatViewEvent;
import com.obmenia.demo.eventbus.RedPointShowEvent;
import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.activity.CommonWebActivity;
import com.obmenia.sdk.adapter.CommonAdapter;
import com.obmenia.sdk.adapter.ViewHolder;
import com.obmenia.sdk.dialog.callback.DismissCallback;
import com.obmenia.sdk.floatView.FloatWindow;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.model.NoticeBean;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.widget.TitleView;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Description:个人中心弹窗
 */
public class UserCenterDialog extends BaseDialogFragment implements android.view.View.OnClickListener,
        AdapterView.OnItemClickListener {
    private TitleView titleView;
    private TextView accountText;
    private ListView listView;
    private ArrayList<String> items;
    private CommonAdapter<String> adapter;
    // 账号弹窗关闭本窗口时不恢复悬浮按钮
    private boolean accountChanged = false;

    /**
     * Order matters: convert and onItemClick both branch on positions 0 to 3, so reordering labels
     * swaps icons and actions.
     */
    private String[] menuLabels = {"账号", "客服", "礼包", "注销"};

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // The enter/exit animation style is looked up by name and applied only when a dialog
            // window exists.
            getDialog().getWindow().getAttributes().windowAnimations = RUtils.addRInfo(mContext, "style", "FragmentDialogAnimation");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics outMetrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // Gravity pins the window to the screen's bottom-left corner.
            params.gravity = Gravity.LEFT | Gravity.BOTTOM;
            window.setAttributes(params);
            // In landscape both sizes come from the height, e.g. 1920x1080 gives 918 wide by 972
            // high.
            if (outMetrics.widthPixels > outMetrics.heightPixels) {//横屏
                getDialog().getWindow().setLayout((int) (outMetrics.heightPixels * 0.85),
                        (int) (outMetrics.heightPixels * 0.9));
            } else {//竖屏
                // In portrait, e.g. 1080x1920 gives 756 wide by 1824 high.
                getDialog().getWindow().setLayout((int) (outMetrics.widthPixels * 0.7),
                        (int) (outMetrics.heightPixels * 0.95));
            }
        }
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_user_center_n";
    }

    @Override
    public void initView(View root) {
        // Registration is paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        this.titleView = (TitleView) root.findViewById(RUtils.addRInfo("id", "buer_user_center_banner_tv"));
        this.titleView.setText("账号");
        this.accountText = (TextView) root.findViewById(RUtils.addRInfo("id", "buer_user_center_account"));
        // With no logged-in user, the account text keeps whatever the layout defines.
        if (BeSdk.getInstance().getUser() != null)
            this.accountText.setText(BeSdk.getInstance().getUser().getUsername());
        // Wrapped in an ArrayList so the adapter gets a list it can change.
        items = new ArrayList<>(Arrays.asList(menuLabels));
        listView = (ListView) root.findViewById(RUtils.addRInfo("id", "buer_user_center_lv"));
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Bundle.getBoolean returns false when the key is absent, so the dot starts hidden by
            // default.
            hasRedPoint = arguments.getBoolean("isRedPoint");
        }
        adapter = new CommonAdapter<String>(mContext, RUtils.addRInfo("layout", "buer_item_account")) {
            @Override
            public void convert(ViewHolder helper, String item, final int position, View convertView) {
                helper.setText(RUtils.addRInfo("id", "buer_account_tv"), item);
                if (position == 0) {
                    helper.setImageResource(RUtils.addRInfo("id", "buer_account_iv"), RUtils.addRInfo("drawable", "buer_account_account"));
                }
                if (position == 1) {
                    helper.setImageResource(RUtils.addRInfo("id", "buer_account_iv"), RUtils.addRInfo("drawable", "buer_account_service"));
                    // Dot visibility is set on every bind of row 1, so notifyDataSetChanged picks
                    // up the current hasRedPoint.
                    if (hasRedPoint) {
                        helper.setVisible(RUtils.addRInfo("id", "buer_account_reddot_iv"), true);
                    } else {
                        helper.setVisible(RUtils.addRInfo("id", "buer_account_reddot_iv"), false);
                    }

                }
                if (position == 2) {
                    helper.setImageResource(RUtils.addRInfo("id", "buer_account_iv"), RUtils.addRInfo("drawable", "buer_account_gift"));
                }
                if (position == 3) {
                    helper.setImageResource(RUtils.addRInfo("id", "buer_account_iv"), RUtils.addRInfo("drawable", "buer_account_logout"));
                }
            }
        };
        adapter.setDatas(items);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        // With the divider drawable removed, the 32 px height leaves blank spacing between rows.
        listView.setDividerHeight(32);
        listView.setOnItemClickListener(this);
        // The unread count is fetched as soon as the view is built; its response redraws the list.
        loadUnreadCount();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            LogReporter.getInstance().reportEvent("190");
            AccountDialog accountDialog = new AccountDialog();
            // When the account dialog dismisses, accountChanged is set before this dialog closes,
            // so onDismiss skips restoring the floating button.
            accountDialog.setListener(new DismissCallback() {
                @Override
                public void onDismiss() {
                    accountChanged = true;
                    UserCenterDialog.this.dismiss();
                }
            });
            accountDialog.show(getFragmentManager(), "accountDialog");
        } else if (position == 1) {
            LogReporter.getInstance().reportEvent("530");
            ContactCustomerServicesDialog customerServicesDialog = new ContactCustomerServicesDialog();
            // Arguments carry the dot flag only when it is set; otherwise the customer-service
            // dialog gets null arguments.
            Bundle bundle = null;
            if (hasRedPoint) {
                bundle = new Bundle();
                bundle.putBoolean("isRedPoint", true);
            }
            customerServicesDialog.setArguments(bundle);
            customerServicesDialog.show(mContext.getFragmentManager(), "contactCustomerServicesDialog");

        } else if (position == 2) {
            LogReporter.getInstance().reportEvent("400");
            GiftBagDialog giftBagDialog = new GiftBagDialog();
            giftBagDialog.show(getFragmentManager(), "giftBagDialog");
        } else {
            LogReporter.getInstance().reportEvent("370");
            HttpUtils
                    .getInstance()
                    .postBASE_URL()
                    .addDo("unlogin")
                    .isShowprogressDia(mContext, true, "正在注销")
                    .build()
                    .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                        @Override
                        protected void onNext(LoginReturn lr) {
                            // On a successful "unlogin" reply, result code 8 goes to the SDK,
                            // auto-login is turned off in preferences, and the dialog closes.
                            BeSdk.getInstance().onResult(8, "logout success");
                            SPUtils.put(mContext, "isautologin", false);
                            dismiss();
                        }
                    });

        }
    }

    /**
     * Asks get_gg (type 0) for the unread notice count; a count above zero turns the dot on, e.g.
     * 3 gives true and 0 gives false. The list is then redrawn. It runs from initView and from
     * RedPointShowEvent.
     */
    private void loadUnreadCount() {
        HttpUtils
                .getInstance()
                .postBASE_URL()
                .addDo("get_gg")
                .addParams("type", "0")
                .build()
                .execute(new CallBackAdapter<NoticeBean>(NoticeBean.class) {
                    @Override
                    protected void onNext(NoticeBean noticeBean) {
                        Log.e("未读消息数量:" + noticeBean.getNums());
                        hasRedPoint = noticeBean.getNums() > 0;
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Only the url is passed to CommonWebActivity.
     */
    private void openWebPage(String title, String url) {
        mContext.startActivity(new Intent(mContext, CommonWebActivity.class)
                .putExtra("url", url));
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // The floating button is hidden after the dialog is shown; onDismiss brings it back.
        FloatWindow.getInstance().makeButtonInvisible();
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!accountChanged) {
            FloatWindow.getInstance().restoreButton();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // If no dot remains at teardown, the float view is told to clear its own dot.
        if (!hasRedPoint) {
            EventBus.getDefault().post(new RedDotInFloatViewEvent(false));
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * greenrobot's onEvent runs on the posting thread; only read "0" triggers a refetch, and other
     * values are ignored.
     */
    public void onEvent(RedPointShowEvent event) {
        if (event.getRead().equals("0")) {
            loadUnreadCount();
        }
    }

    public void onEvent(AccountUpgradeEvent event) {
        dismiss();
    }

    public void onEventMainThread(AccountChangeEvent event) {
        dismiss();
    }

    /**
     * Set from the unread notice count (get_gg), cleared by RedDotEvent and read by the adapter,
     * so row 1 redraws with or without the dot after notifyDataSetChanged.
     */
    boolean hasRedPoint = false;

    /**
     * Runs on the main thread, clears the dot and redraws row 1 without it.
     */
    public void onEventMainThread(RedDotEvent redDotEvent) {
        hasRedPoint = false;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
    }
}
