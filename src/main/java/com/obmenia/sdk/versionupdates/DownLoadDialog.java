/*
 * Dialog fragment that shows download progress from UpdateFile events posted on EventBus and turns
 * into an install button once the download reaches 100% or success. It subscribes in initView and
 * unsubscribes in onDestroy, so events are handled only while it is alive. setMessage must be
 * called before the view is built, since initView applies the text, and the button calls
 * installApk on the shared ApkDownloader.
 */
package com.obmenia.sdk.versionupdates;

import android.app.DownloadManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmenia.sdk.dialog.BaseDialogFragment;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.versionupdates.bean.UpdateFile;
import com.obmenia.sdk.widget.LoadingProgress;
import de.greenrobot.event.EventBus;

/**
 * 下载进度对话框
 */
public class DownLoadDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * 进度条
     */
    private LoadingProgress progressBar;
    /**
     * 确定按钮
     */
    private TextView confirmButton;
    /**
     * 文本信息
     */
    private TextView hintView;
    /**
     * 百分比文本信息
     */
    private TextView percentView;
    /**
     * 文件大小
     */
    private TextView sizeView;

    private  LinearLayout progressLayout;

    //文本信息
    private String message;

    @Override
    public void initView(View view) {
        // EventBus delivers UpdateFile events to onEventMainThread on the main thread because of
        // that method's name.
        EventBus.getDefault().register(this);
        progressLayout = (LinearLayout) view.findViewById( RUtils.addRInfo("id", "buer_ll_progress"));
        progressBar = (LoadingProgress) view.findViewById( RUtils.addRInfo("id", "buer_progress"));
        confirmButton = (TextView) view.findViewById( RUtils.addRInfo("id", "buer_tv_confirm"));
        hintView = (TextView) view.findViewById( RUtils.addRInfo("id", "buer_tv_hint"));
        percentView = (TextView) view.findViewById( RUtils.addRInfo("id", "buer_tv_percent"));
        sizeView = (TextView) view.findViewById( RUtils.addRInfo("id", "buer_zise"));
        hintView.setText(message);
        confirmButton.setOnClickListener(this);
        // Back presses and outside taps cannot close the dialog during a download.
        setCancelable(false);
    }

    /**
     * getCode is the percent, getOffset the bytes downloaded and getLength the total bytes.
     */
    public void onEventMainThread(UpdateFile event) {
        if (progressBar != null && event != null) {
            progressBar.setProgress(event.getCode());
            percentView.setText(event.getCode() + "%");
            float totalMb = event.getLength()/1024/1024;

            // Keeps two decimals: 5,767,168 bytes times 100 divided by 1,048,576 gives 550, and
            // 550 / 100f shows as 5.5.
            long length = event.getOffset() * 100L / 1024 /1024;
            float downloadedMb= length/100f;

            // Caps the downloaded value so it never reads above the total.
            if (downloadedMb>totalMb){
                downloadedMb=totalMb;
            }
            String msg=downloadedMb+"M/"+(event.getLength() / 1024 /1024)+"M";
            sizeView.setText(msg);
            // Either condition counts as done; the event from installApk carries both.
            if (event.getFlag() == DownloadManager.STATUS_SUCCESSFUL || event.getCode() == 100) {
                //下载完成
                progressBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                confirmButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            //安装
            ApkDownloader.getInstance().installApk();
        }
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_download";
    }
}
