/*
 * Lists gifts from the server and lets the user claim a code for one. onCreateView inflates the
 * layout once and reuses rootView afterwards. initViews then builds the adapter and loads the list
 * with do=gamecode. Tapping a row opens GiftContentDialog. Tapping a row's claim button requests a
 * code, reloads the list, posts the GiftDatas on the default EventBus and shows the code in
 * GetGiftCodeDialog. context comes from onAttach and must be set before initViews builds the
 * adapter.
 */
package com.obmenia.sdk.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obmenia.BeSdk;
import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.adapter.CommonAdapter;
import com.obmenia.sdk.adapter.ViewHolder;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.GiftCodeJBean;
import com.obmenia.sdk.model.GiftDatas;
import com.obmenia.sdk.model.GiftFragmentJBean;
import com.obmenia.sdk.model.LoginIntConfig;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import de.greenrobot.event.EventBus;

/**
 * 礼包内容
 */

public class GiftBagFragment extends Fragment {

    /**
     * Kept across view destruction so later onCreateView calls reuse the same inflated tree.
     */
    private View rootView;
    private Context context;

    private CommonAdapter<GiftDatas> adapter;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(RUtils.addRInfo("layout", "buer_fragment_gift_bag"), null);
        }
        // A view can have only one parent, and the cached rootView may still be attached to an old
        // container. Detaching it prevents an IllegalStateException when the new container adds
        // it.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null)
            parent.removeView(rootView);
        // This runs on every onCreateView, even with a cached rootView, so the adapter is rebuilt
        // and the list reloaded each time.
        initViews();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so context is already set when the adapter is
        // created.
        this.context = activity;
    }

    private void initViews() {
        listView = (ListView) rootView.findViewById(RUtils.addRInfo("id", "buer_lv_gift_bag"));
        if (listView != null) {
            listView.setVerticalFadingEdgeEnabled(false); // 取消竖直渐变边框
            listView.setHorizontalFadingEdgeEnabled(false); // 取消水平渐变边框
        }
        adapter = new CommonAdapter<GiftDatas>(context, RUtils.addRInfo("layout", "buer_item_gift_bag")) {
            @Override
            public void convert(ViewHolder viewholder, GiftDatas item, int position, View mView) {
                bindItem(viewholder, item, position, mView);
            }

            public void bindItem(ViewHolder holder, final GiftDatas giftData, int i, View convertView) {
                holder.setText(RUtils.addRInfo("id", "buer_tv_gift_name"), giftData.getName());
                holder.setText(RUtils.addRInfo("id", "buer_main_text_content"), giftData.getContent());
                holder.setText(RUtils.addRInfo("id", "buer_tv_gift_surplus"), "剩余量:" + giftData.getNum());
                holder.setText(RUtils.addRInfo("id", "buer_tv_gift_deadline"), "截止日期:" + giftData.getE_date());
                // 设置领取按钮
                if (giftData.getHad() == 1) {
                    holder.setText(RUtils.addRInfo("id", "buer_btn_getgift"), "已领取");
                    holder.setEnabled(RUtils.addRInfo("id", "buer_btn_getgift"), false);
                } else {
                    if (giftData.getTotal() == 0) {
                        holder.setText(RUtils.addRInfo("id", "buer_btn_getgift"), "已领完");
                        holder.setEnabled(RUtils.addRInfo("id", "buer_btn_getgift"), false);
                    } else {
                        holder.setText(RUtils.addRInfo("id", "buer_btn_getgift"), "领取");
                        holder.setEnabled(RUtils.addRInfo("id", "buer_btn_getgift"), true);
                    }
                }
                // The listener is reset on every bind because row views are recycled, so each
                // click uses the GiftDatas bound to that row at that time. A disabled button
                // delivers no clicks.
                holder.setOnClickListener(RUtils.addRInfo("id", "buer_btn_getgift"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 埋点
                        LogReporter.getInstance().report("430");

                        requestGiftCode(giftData);
                    }
                });
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 埋点
                LogReporter.getInstance().report("420");

                // The item is taken from the ListView's adapter by position, then passed to the
                // detail dialog.
                GiftDatas giftData = (GiftDatas) parent.getAdapter().getItem(position);
                // The detail dialog keeps the item in its arguments, so it has it again after
                // being recreated.
                new GiftContentDialog(giftData).show(GiftBagFragment.this.getFragmentManager(), "giftContentDialog");
            }
        });

        loadGiftList(true);
    }

    /**
     * 领取礼包码
     */
    private void requestGiftCode(final GiftDatas giftData) {
        // 取礼包码
        HttpUtils.getInstance().postBASE_URL().addDo("get_gamecode")
                .addParams("giftbag_id", giftData.getHd() + "")
                .build()
                .execute(new CallBackAdapter<GiftCodeJBean>(GiftCodeJBean.class) {
                    // On success the list is reloaded so had and total reflect the claim, the
                    // claimed item is posted to EventBus subscribers, and the returned code is
                    // shown. The reload is asynchronous and finishes independently of the code
                    // dialog.
                    @Override
                    protected void onNext(GiftCodeJBean result) {
                        loadGiftList(false);
                        Log.i("giftDatas", result.getInfo().getCode());
                        EventBus.getDefault().post(giftData);
                        new GetGiftCodeDialog(result.getInfo().getCode()).show(GiftBagFragment.this.getFragmentManager(), "getGiftCodeDialog");
                    }
                });
    }

    private void requestLoginConfig() {
        HttpUtils.getInstance().postBASE_URL()
                .addDo("loginInitConfig")
                .addParams("uname", BeSdk.getInstance().getUser().getUsername())
                .build()
                .execute(new CallBackAdapter<LoginIntConfig>(LoginIntConfig.class) {
                    @Override
                    protected void onNext(LoginIntConfig config) {

                    }
                });
    }

    /**
     * 加载礼包列表（参数当前未使用）
     */
    private void loadGiftList(boolean forceRefresh) {
        // Sends do=gamecode with no extra parameters. Each success hands the whole returned list
        // to the adapter, so the claim reload and the initial load use the same path.
        HttpUtils.getInstance().postBASE_URL()
                .addDo("gamecode")
                .build()
                .execute(new CallBackAdapter<GiftFragmentJBean>(GiftFragmentJBean.class) {
                    @Override
                    protected void onNext(GiftFragmentJBean result) {
                        adapter.setDatas(result.getData());
                    }
                });
    }
}
