/*
 * Non-cancelable dialog that shows an update offer from its arguments and starts the chosen
 * download path. With download type "1" the confirm button opens the URL in a browser and shows
 * TwDownloadTipsDialog, and the dialog stays open for forced updates (type "3"). Otherwise it
 * shows DownLoadDialog for types "2" and "3", starts DownLoadService and dismisses itself. Forced
 * updates also hide the close button, so on the browser path the user cannot dismiss the dialog.
 */
package com.obmenia.sdk.versionupdates;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.sdk.dialog.BaseDialogFragment;
import com.obmenia.sdk.service.DownLoadService;
import com.obmenia.sdk.utils.RUtils;

/**
 * 版本更新提示页面
 */
public class VersionUpdateDialog extends BaseDialogFragment {
    //更新后的版本名称
    public static final String KEY_VERSION_NAME = "versionName";
    //下载地址
    public static final String KEY_DOWNLOAD_PATH = "downloadPath";
    //更新类型
    public static final String KEY_UPDATE_TYPE = "UpdateType";
    //需要更新的信息
    public static final String KEY_UPDATE_TIP = "UpdateTip";

    //1 跳转到网页下载，其他由下载服务下载
    public static String KEY_DOWNLOAD_TYPE = "downloadType";

    //版本号提示
    private TextView versionText;
    //确定按钮
    private TextView confirmButton;
    //关闭按钮
    private ImageView closeButton;


    @Override
    public void initView(View view) {
        setCancelable(false);
        //版本号提示
        versionText = (TextView) view.findViewById( RUtils.addRInfo("id", "buer_tv_version_upgrade"));
        // KEY_UPDATE_TIP carries the update info's name, set by UpdateChecker.showUpdateDialog.
        versionText.setText(getArguments().getString(KEY_UPDATE_TIP));

        confirmButton = (TextView) view.findViewById( RUtils.addRInfo("id", "buer_tv_confirm"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A missing argument makes equals throw NullPointerException; the catch below
                    // then leaves the click without effect.
                    if (getArguments().getString(KEY_DOWNLOAD_TYPE).equals("1")) {//跳转到浏览器下载
                        openDownloadUrl();
                        // A forced update keeps the dialog open after the browser has been
                        // launched.
                        if (!getArguments().getString(KEY_UPDATE_TYPE).equals("3")) {//3 为强制更新
                            //非强制更新时关闭dialog
                            VersionUpdateDialog.this.dismissAllowingStateLoss();
                        }
                    } else {
                        startDownloadService();//启动下载服务
                        // The progress dialog, if any, was added before this dismiss, so it
                        // replaces this dialog on screen.
                        VersionUpdateDialog.this.dismissAllowingStateLoss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        //关闭按钮
        closeButton = (ImageView) view.findViewById( RUtils.addRInfo("id", "buer_iv_close_dia"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VersionUpdateDialog.this.dismissAllowingStateLoss();
            }
        });

        //3 为强制更新
        if (getArguments().getString(KEY_UPDATE_TYPE).equals("3")) {
            // Together with setCancelable(false), this leaves the user no way to close a
            // forced-update dialog.
            closeButton.setVisibility(View.GONE);//强制升级：不能关闭
        }
    }

    /**
     * 打开浏览器下载
     */
    public void openDownloadUrl() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(getArguments().getString(KEY_DOWNLOAD_PATH));
            intent.setData(uri);
            getActivity().startActivity(intent);
            // A new instance each time; it is added through a transaction that allows state loss,
            // so this works even after the activity state has been saved.
            TwDownloadTipsDialog dialog = new TwDownloadTipsDialog();
            if (!dialog.isAdded() && !dialog.isVisible() && !dialog.isRemoving()) {
                getFragmentManager().beginTransaction().add(dialog, "tipsDialog").commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 启动下载服务
     */
    public void startDownloadService() {

        String updateType = getArguments().getString(KEY_UPDATE_TYPE);
        //更新类型为2或3时弹出下载进度框
        if (updateType != null && (updateType.equals("2") || updateType.equals("3"))) {
            DownLoadDialog downLoadDialog = new DownLoadDialog();
            downLoadDialog.setMessage(getArguments().getString(KEY_UPDATE_TIP));
            if (!downLoadDialog.isAdded() && !downLoadDialog.isVisible() && !downLoadDialog.isRemoving()) {
                getFragmentManager().beginTransaction().add(downLoadDialog, "downLoadDialog").commitAllowingStateLoss();
            }
        }
        // Sends the same extras as UpdateChecker.startDownloadService: the URL under KEY_TASK_ID
        // and the update type under KEY_TASK_TYPE.
        Intent intent = new Intent(mContext, DownLoadService.class);
        intent.putExtra(ApkDownloader.KEY_TASK_ID, getArguments().getString(KEY_DOWNLOAD_PATH));
        intent.putExtra(ApkDownloader.KEY_TASK_TYPE, getArguments().getString(KEY_UPDATE_TYPE));
        mContext.startService(intent);
    }

    @Override
    public String getLayoutId() {
        return "buer_view_versionundate";
    }
}
