/*
 * Lists notices in a ListView and marks them read when tapped. A NoticeBean event posted on
 * EventBus replaces the adapter's items. Each row shows a time and a title, coloured by the read
 * flag: 0 means unread and 1 means read. Tapping a row opens its URL in CommonWebActivity and
 * sends a notice_read request with the notice id. When that request succeeds, the code posts
 * RedPointShowEvent with "0", marks the bean as read and redraws the list. Registration happens in
 * onCreateView and is undone in onDestroyView.
 */
package com.obmenia.sdk.dialog.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obmenia.demo.eventbus.RedPointShowEvent;
import com.obmenia.sdk.activity.CommonWebActivity;
import com.obmenia.sdk.adapter.CommonAdapter;
import com.obmenia.sdk.adapter.ViewHolder;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.BaseData;
import com.obmenia.sdk.model.NoticeBean;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import de.greenrobot.event.EventBus;

public class NoticeListFragment extends Fragment {

    private ListView listView;
    private CommonAdapter<NoticeBean.DataBean> adapter;

    private String sessionKey, cacheKey;
    /**
     * These flag values are compared with getRead() when binding rows and are written back after a
     * successful read report.
     */
    private final int readStatus = 1;
    private final int unreadStatus = 0;

    private WebView webView;
    private Context context;
    private View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        EventBus.getDefault().register(this);
        // Inflated once and reused across view recreations.
        if (rootView == null) {
            rootView = inflater.inflate(RUtils.addRInfo("layout", "buer_fragment_notice_list"), null);//加载布局
        }
        // A reused view may still sit in its previous container and must be detached before it is
        // returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        setupListView();
        return rootView;
    }

    private void setupListView() {
        listView = (ListView) rootView.findViewById(RUtils.addRInfo("id", "listView"));
        if (listView != null) {
            listView.setBackgroundColor(Color.WHITE);
            // A white cache hint matches the white background, so rows do not flash another colour
            // while scrolling.
            listView.setCacheColorHint(Color.WHITE);
            listView.setVerticalFadingEdgeEnabled(false);
            listView.setHorizontalFadingEdgeEnabled(false);
        }
        // The adapter calls convert for each row with that row's bean and position, and convert
        // passes them to bindNoticeItem.
        adapter = new CommonAdapter<NoticeBean.DataBean>(context,
                RUtils.addRInfo("layout", "buer_item_notice")) {
            @Override
            public void convert(ViewHolder holder, NoticeBean.DataBean bean, int pos, View view) {
                bindNoticeItem(holder, bean, pos, view);
            }

            public void bindNoticeItem(ViewHolder viewHolder, NoticeBean.DataBean notice, int pos, View view) {
                viewHolder.setText(RUtils.addRInfo("id", "buer_tv_time"), notice.getTdate());
                viewHolder.setText(RUtils.addRInfo("id", "buer_tv_title"), notice.getTitle());
                // Unread rows get the highlight colour on both text views and read rows get grey.
                // A flag other than 0 or 1 sets no colour.
                if (notice.getRead() == unreadStatus) {
                    Log.i("第" + pos + "条消息未读");
                    viewHolder.setTextColor(RUtils.addRInfo("id", "buer_tv_time"), 0xFFFF9A17);
                    viewHolder.setTextColor(RUtils.addRInfo("id", "buer_tv_title"), 0xFFFF9A17);
                } else if (notice.getRead() == readStatus) {
                    Log.i("第" + pos + "条消息已读");
                    viewHolder.setTextColor(RUtils.addRInfo("id", "buer_tv_time"), 0xFF616161);
                    viewHolder.setTextColor(RUtils.addRInfo("id", "buer_tv_title"), 0xFF616161);
                }
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bean is read through the parent's adapter at the tapped position, and the
                // success callback later updates that same object.
                final NoticeBean.DataBean data = (NoticeBean.DataBean) parent.getAdapter().getItem(position);
                // The page opens at once. The read report goes out afterwards and does not hold up
                // navigation.
                context.startActivity(new Intent(context, CommonWebActivity.class).putExtra("url", data.getURL()));
                HttpUtils.getInstance().postBASE_URL().addDo("notice_read")
                        .addParams("notice_id", data.getNotice_id())
                        .build().execute(new CallBackAdapter<BaseData>(BaseData.class) {
                    @Override
                    protected void onNext(BaseData bd) {
                        Log.i("已读消息上报成功 : " + data.getNotice_id());
                        // Tells other EventBus subscribers about the read state. It is posted
                        // before the local row is updated.
                        EventBus.getDefault().post(new RedPointShowEvent("0"));
                        if (adapter != null) {
                            // The bean is marked read so the redraw shows it grey.
                            data.setRead(readStatus);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    // Called when a NoticeBean is posted
    public void onEventMainThread(NoticeBean event) {
        // The adapter's rows are replaced with the event's list, and a null event is ignored.
        if (event != null) {
            adapter.setDatas(event.getData());
        }
    }
}
