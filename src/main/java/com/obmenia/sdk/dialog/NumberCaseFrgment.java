/*
 * Lists the gift codes the user already holds and opens a code dialog when a row is tapped. Each
 * time its view is created it registers with the event bus, reuses or inflates the root view,
 * binds a fresh adapter to the list and fetches the codes, keeping only owned entries. Any
 * GiftDatas posted on the bus triggers a refetch. A global layout listener sends one log report
 * once the fragment is visible and then removes itself. Registration in onCreateView is paired
 * with unregistration in onDestroyView, so they follow the view's lifecycle.
 */
package com.obmenia.sdk.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.adapter.CommonAdapter;
import com.obmenia.sdk.adapter.ViewHolder;
import com.obmenia.sdk.model.GiftDatas;
import com.obmenia.sdk.model.GiftFragmentJBean;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import de.greenrobot.event.EventBus;

public class NumberCaseFrgment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener {


    protected CommonAdapter<GiftDatas> giftAdapter;

    private View rootView;
    private Context context;
    private ListView lvNumberCase;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the adapter built in setData.
        this.context = activity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        // The root view survives view recreation; it is detached from any previous parent below so
        // it can be returned again without an "already has a parent" error.
        if (rootView == null) {
            rootView = inflater.inflate(RUtils.addRInfo("layout", "buer_fragment_number_case"), null);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Runs on every view creation, so each time a new adapter replaces the old one and a new
        // request is sent.
        setData(rootView);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        return rootView;
    }


    private void setData(View rootView) {
        lvNumberCase = (ListView) rootView.findViewById(RUtils.addRInfo("id", "buer_lv_number_case"));
        giftAdapter = new CommonAdapter<GiftDatas>(context, RUtils.addRInfo("layout", "buer_item_number_case")) {

            @Override
            public void convert(ViewHolder holder, GiftDatas data, int position, View convertView) {
                bindItem(holder, data, position, convertView);
            }

            public void bindItem(ViewHolder holder, GiftDatas data, int position, View convertView) {
                holder.setText(RUtils.addRInfo("id", "buer_tv_gift_name"), data.getName());
                holder.setText(RUtils.addRInfo("id", "buer_tv_end_time"), data.getE_date());
                holder.setText(RUtils.addRInfo("id", "buer_tv_gift_content"), data.getContent());
                holder.setText(RUtils.addRInfo("id", "buer_tv_gift_code"), data.getCode());
            }
        };

        lvNumberCase.setAdapter(giftAdapter);
        lvNumberCase.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped item is taken from the adapter by position and its code is passed to
                // the dialog.
                GiftDatas giftDatas = (GiftDatas) parent.getAdapter().getItem(position);
                GetGiftCodeDialog giftCodeDialog = new GetGiftCodeDialog(giftDatas.getCode());
                giftCodeDialog.show(getFragmentManager(), "getGiftCodeDialog");
            }
        });

        loadGiftCodes();
    }

    /**
     * Any GiftDatas event, whatever its contents, only triggers a full reload.
     */
    public void onEventMainThread(GiftDatas giftDatas) {
        loadGiftCodes();
    }

    private void loadGiftCodes() {
        HttpUtils.getInstance()
                .postBASE_URL()
                .addDo("gamecode")
                .build()
                .execute(new CallBackAdapter<GiftFragmentJBean>(GiftFragmentJBean.class) {

                    @Override
                    protected void onNext(GiftFragmentJBean giftFragmentJBean) {
                        // With null data the adapter keeps whatever it showed before.
                        if (giftFragmentJBean.getData() != null) {
                            // Keep only the codes the user already owns
                            for (int i = giftFragmentJBean.getData().size() - 1; i >= 0; i--) {
                                if (giftFragmentJBean.getData().get(i).getHad() != 1) {
                                    giftFragmentJBean.getData().remove(i);
                                }
                            }
                            giftAdapter.setDatas(giftFragmentJBean.getData());
                        }
                    }
                });
    }


    @Override
    public void onGlobalLayout() {
        // Layout passes can happen while the fragment is hidden; the listener stays until the
        // first visible pass, so the report is sent once per view creation.
        if (isVisible()) {
            LogReporter.getInstance().report("450");
            if (rootView != null) {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Removed again here because the listener is still attached if the fragment never became
        // visible.
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
