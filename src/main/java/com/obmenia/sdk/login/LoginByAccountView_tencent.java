/*
 * Builds the account-and-password login panel used inside LoginDialog_tencent, including a
 * dropdown of saved accounts. Construction with the dialog first copies any accounts kept under
 * the "buer_info" key into AccountStore and then clears that key. It then finds the views, wires
 * the listeners, and prefills both fields from the stored history. The login button posts the
 * typed credentials and, when the response carries info, stores the session in BaseInfo and hands
 * off to LoginManager. The dropdown's HistoryAdapter reads the shared mList field directly, so
 * every reload through initsetAccount changes what the popup shows.
 */
package com.obmenia.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.LoginManager;
import com.obmenia.sdk.dialog.ForgetPsdDialog;
import com.obmenia.sdk.dialog.LoginDialog_tencent;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.LoginInfo;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.AccountStore;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoginByAccountView_tencent extends FrameLayout implements View.OnClickListener{
    private View mView;
    private LinearLayout mLayout;
    private EditText mET_Account;
    private EditText mET_PassWord;
    private Button mLogin;
    private ImageView mIV_DeleteAccount;
    private ImageView mIV_DeletePassWord;
    private ImageView mIV_AccountMore;
    /**
     * Dropdown of saved accounts. When this is null, clickLoginMore builds a new one;
     * closePopWindow sets it back to null.
     */
    private PopupWindow pop;
    private HistoryAdapter mAdapter;
    /**
     * Saved accounts in reversed AccountStore order. Each call to getNativeHistroyAccount replaces
     * this list, and HistoryAdapter reads it on every call.
     */
    private List<LoginInfo> mList;
    private Activity mActivity;
    private TextView buer_login_forget_password;
    private CheckBox buer_cb_remember_psd;
    private CheckBox buer_cb_auto_login;
    private ListView mListView;
    private TextView buer_login_regaccount;
    private LoginDialog_tencent mLoginDialog;
    /**
     * Accounts read from the "buer_info" key; only getOldVersionAccount uses them.
     */
    private List<LoginInfo> mLoginInfoList;

    public LoginByAccountView_tencent(Activity context, AttributeSet attrs) {
        super(context, attrs);
        mActivity=context;
        mView=inflate(context,RUtils.addRInfo("layout","buer_login_account_tencent"),null);
    }

    public LoginByAccountView_tencent(Activity activity,LoginDialog_tencent mLoginDialog) {
        super(activity);
        this.mLoginDialog=mLoginDialog;
        mActivity=activity;
        // Passing this as the root attaches the inflated layout to the FrameLayout. The dialog
        // reference is needed later for the register link.
        mView=inflate(activity,RUtils.addRInfo("layout","buer_login_account_tencent"),this);
        initView();
    }

    private void initView() {
        // The migration must run first so that migrated accounts are already in AccountStore when
        // initsetAccount loads them.
        getOldVersionAccount();
        initFindId();
        initListern();
        LoginInfo lastLoginAccount = initsetAccount();
        // Prefill happens only when the store returned at least one account; otherwise both fields
        // stay empty.
        if (mList!= null && mList.size() != 0) {
        	Log.i("psd=******");
            mET_Account.setText(lastLoginAccount.getU());
            mET_PassWord.setText(lastLoginAccount.getP());
        }
    }

    private void initFindId() {
        mET_Account=(EditText) mView.findViewById(RUtils.addRInfo("id", "buer_account_login_account"));
        mET_PassWord=(EditText) mView.findViewById(RUtils.addRInfo("id", "buer_account_login_password"));
        buer_cb_remember_psd=(CheckBox) mView.findViewById(RUtils.addRInfo("id", "buer_cb_remember_pad"));
        buer_cb_auto_login=(CheckBox) mView.findViewById(RUtils.addRInfo("id", "buer_cb_auto_login"));
        // Restores the auto-login choice saved after the last successful login, defaulting to
        // unchecked.
        buer_cb_auto_login.setChecked((Boolean) SPUtils.get(mActivity, "isautologin", false));
        mLayout=(LinearLayout) mView.findViewById(RUtils.addRInfo("id", "buer_linearlayout_account"));
        mLogin=(Button) mView.findViewById(RUtils.addRInfo("id", "buer_btn_login_account"));
        mIV_DeleteAccount=(ImageView) mView.findViewById(RUtils.addRInfo("id", "buer_login_del_account"));
        mIV_DeletePassWord=(ImageView)mView.findViewById(RUtils.addRInfo("id", "buer_login_del_password"));
        mIV_AccountMore=(ImageView)mView.findViewById(RUtils.addRInfo("id", "buer_account_login_more"));
        buer_login_forget_password=(TextView) mView.findViewById(RUtils.addRInfo("id", "buer_login_forget_password"));
        buer_login_regaccount=(TextView) mView.findViewById(RUtils.addRInfo("id", "buer_login_regaccount"));
    }

    private void initListern() {
        mLogin.setOnClickListener(this);
        mIV_DeleteAccount.setOnClickListener(this);
        mIV_DeletePassWord.setOnClickListener(this);
        mIV_AccountMore.setOnClickListener(this);
        buer_login_regaccount.setOnClickListener(this);
        buer_login_forget_password.setOnClickListener(this);
        mET_Account.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String account=mET_Account.getText().toString();
                // Any focus change on either field closes an open dropdown.
                closePopWindow();
                // The clear icon appears only when the field gains focus while holding text, and
                // it is hidden whenever the field loses focus.
                if (hasFocus) {
                    //显示删除图标
                    if (account!=null&&!account.equals("")) {
                        mIV_DeleteAccount.setVisibility(View.VISIBLE);
                    }
                }else {
                    mIV_DeleteAccount.setVisibility(View.GONE);
                }

            }
        });
        mET_PassWord.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String password=mET_PassWord.getText().toString();
                closePopWindow();
                if (hasFocus) {
                    //显示删除图标
                    if (password!=null&&!password.equals("")) {
                        mIV_DeletePassWord.setVisibility(View.VISIBLE);
                    }
                }else {
                    mIV_DeletePassWord.setVisibility(View.GONE);
                }
            }
        });
    }

    private LoginInfo initsetAccount() {
        LoginInfo nativeInfo = getNativeHistroyAccount();
        Log.i("native ret : "+nativeInfo );
        return nativeInfo;
    }

    /**
     * 关闭显示的下拉框
     */
    private void closePopWindow() {
        // Nulling the field makes the next arrow click build a fresh PopupWindow, while the
        // existing adapter and list view are reused.
        if (pop!= null && pop.isShowing()) {
            pop.dismiss();
            pop = null;
        }
    }

    /**
     * 获取旧版收藏的账号,取出后删除对应的字段
     */
	private void getOldVersionAccount() {
        // Starts as an empty list so the field is set even when nothing is stored under
        // "buer_info".
        mLoginInfoList= new ArrayList<>();
        String loginInfo = RUtils.getStringKeyForValue(mActivity, "buer_info");
        if (!TextUtils.isEmpty(loginInfo)) {
        	mLoginInfoList = RUtils.getLoginInfo(mActivity, loginInfo);
            if (mLoginInfoList!=null&&mLoginInfoList.size()>0) {
                for (int i = 0; i < mLoginInfoList.size(); i++) {
                    Log.i(mLoginInfoList.get(i).getU());
                    Log.i("mLoginInfoList.get(i).getP()");
                    // Each migrated pair is written into AccountStore with the flag set to true.
                    AccountStore.saveAccount(mActivity,mLoginInfoList.get(i).getU(),mLoginInfoList.get(i).getP(),true);
                }
            }
            //此处操作为将键值对中的内容置为空
            RUtils.setSharePreferences(mActivity, "buer_info", null);
        }
    }

    /**
     * 获取本地保存的用户名和密码
     */
    private LoginInfo getNativeHistroyAccount(){
        // The list is reversed in place before being returned through AccountStore.getLoginInfo
        // and shown in the popup. The popup therefore lists entries in the opposite order to
        // loadAccounts.
        mList = AccountStore.loadAccounts();
        Collections.reverse(mList);
        return AccountStore.getLoginInfo(BeSdk.getInstance().getApplication(),mList);
    }

    @Override
    public void onClick(View v) {
        if (v==mLogin) {
            final String account=mET_Account.getText().toString();
            final String password=mET_PassWord.getText().toString();
            // A 32-character password, such as one prefilled from history, is sent as type 2,
            // while a typed "abc123" of length 6 is sent as type 1.
            int type;
            // 长度为32的密码视为MD5值
            if (password.length() == 32 ) {
                type = 2;
            } else  {
                type = 1;
            }
            // Posts the "login" action with uname, pwd and type while a progress dialog is shown.
            HttpUtils.getInstance().postBASE_URL()
                    .addDo("login")
                    .addParams("uname", account)
                    .addParams("pwd", password)
                    .addParams("type",type+"")
                    .isShowprogressDia(mActivity,true,"登陆中...")
                    .build()
                    .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                        @Override
                        protected void onNext(LoginReturn gSessionObj) {
                            // Success requires a non-null info object; any other parsed response
                            // only shows the failure toast.
                            if (gSessionObj.getInfo() != null) {
                                // 全局信息==登录成且台返回信息保存到一个对象中
                                BaseInfo.gSessionObj = gSessionObj;
                                // Both checkbox states are persisted only after a successful
                                // login, and "isautologin" is read back in initFindId.
                                SPUtils.put(mActivity, "isautologin", buer_cb_auto_login.isChecked());
                                SPUtils.put(mActivity, "savepsd", buer_cb_remember_psd.isChecked());
                                // The password is passed exactly as typed or prefilled, together
                                // with the remember-password choice.
                                LoginManager.getInstance().onLoginSuccess(mActivity,gSessionObj,password,buer_cb_remember_psd.isChecked(),"1",true);

                                //埋点
                                LogReporter.getInstance().reportLoginSuccess(gSessionObj);
                            }else{
                                ToastUtils.toastShow(mActivity,"登录失败");
                            }
                        }

                        @Override
                        public void onErrorData(int errorCode, String errorInfo,String url, String data) {
                            // Error data is only reported; this view shows no message for it.
                            LogReporter.getInstance().reportError(1,errorInfo,url, data);
                        }
                    });
        }else if (v==mIV_DeleteAccount) {
        	 // Clearing the account also clears the password, because the two are always filled as
        	 // a pair.
        	 mET_Account.setText("");
             mET_PassWord.setText("");
             mIV_DeleteAccount.setVisibility(View.GONE);
        }else if (v==mIV_AccountMore) {
            clickLoginMore();
        }else if (v==mIV_DeletePassWord) {
            mET_PassWord.setText("");
            mIV_DeletePassWord.setVisibility(View.GONE);
        }else if (v==buer_login_forget_password) {
            new ForgetPsdDialog().show(mActivity.getFragmentManager(), "forgetPsdDialog");
        }else if (v==buer_login_regaccount) {
           mLoginDialog.showRegisterView();
        }
    }
     
    protected void clickLoginMore() {
    	// With no saved accounts the arrow does nothing.
    	if (mList== null || mList.size() < 1) {
			return;
		}
        if (pop==null) {
        	// The list view, its empty header and footer, and the adapter are created once and
        	// kept for later popups.
        	if (mAdapter==null) {
            	mAdapter = new HistoryAdapter();
                mListView = new ListView (mActivity);  
                mListView.setFooterDividersEnabled(true);
                mListView.setHeaderDividersEnabled(true);
                // The empty header and footer views give the enabled dividers somewhere to draw
                // above the first row and below the last.
                mListView.addHeaderView(new View(mActivity));
                mListView.addFooterView(new View(mActivity));
				mListView.setAdapter(mAdapter);
            	
			}
            // The popup matches the input row's width and is 3.5 rows tall, so a 600×40 row gives
            // a 600×140 popup.
            pop=new PopupWindow(mListView, mLayout.getWidth(),(int)(mLayout.getHeight() * 3.5)) ;  
            // A background drawable, outside-touchable and focusable are set together so that a
            // tap outside closes the popup.
            pop.setOutsideTouchable(true);
            ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);  
            pop.setFocusable(true);
            pop.setBackgroundDrawable(cd);
            pop.showAsDropDown(mLayout);
            // However the popup closes, the arrow goes back to the down icon.
            pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mIV_AccountMore.setImageResource(RUtils.addRInfo("drawable", "buer_login_dropdown_icon"));
                }
            });
            mIV_AccountMore.setImageResource(RUtils.addRInfo("drawable", "buer_login_dropup_icon"));
		}else {
			// Later clicks toggle the existing popup: an open one is dismissed, and a hidden one
			// is shown again with the up arrow.
			if (pop.isShowing()) {
	            pop.dismiss();
			}else {
				pop.showAsDropDown(mLayout);
				mIV_AccountMore.setImageResource(RUtils.addRInfo("drawable", "buer_login_dropup_icon"));
			}
		}
    }

    /**
     * Has no list of its own; it reads the outer mList on every call, so reassigning that field
     * changes the rows.
     */
    class HistoryAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public HistoryAdapter() {
            inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // When the last account is deleted, the recount triggered by notifyDataSetChanged
            // closes the open popup.
            if (mList.size() == 0) {
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                }
            }
            return mList.size();

        }

        @Override
        public Object getItem(int position) {
            // Rows read their data directly from mList by position, not through this method.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The pair is captured per row so that the click handlers act on this row's account
            // even after views are recycled.
            final String account = mList.get(position).getU();
            final String password = mList.get(position).getP();
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(RUtils.addRInfo("layout","buer_login_history_popup"), null);
                holder = new ViewHolder();
                holder.accountText = (TextView) convertView.findViewById(RUtils.addRInfo("id", "buer_history_account"));
                holder.selectIcon = (ImageView) convertView.findViewById(RUtils.addRInfo("id", "buer_account_is_select"));
                holder.deleteIcon = (ImageView) convertView.findViewById(RUtils.addRInfo("id", "buer_iv_del_account"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (holder != null) {
                // The row and its three child views take the position as their view id.
                convertView.setId(position);
                holder.setPosition(position);
                Log.i("name : " + account );
                holder.accountText.setText(mList.get(position).getU());
                holder.selectIcon.setVisibility(View.GONE);
                // 此处处理单个账号信息展示
                holder.accountText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selecting a row fills both fields and removes, then re-saves, the pair.
                        // The reload in initsetAccount replaces mList before the adapter is told
                        // to refresh.
                        pop.dismiss();
                        mET_Account.setText(account);
                        mET_PassWord.setText(password);
                        AccountStore.removeAccount(account);
                        AccountStore.saveAccount(getContext(),account,password,true);
                        initsetAccount();
                        mAdapter.notifyDataSetChanged();
                    }
                });
                // 处理删除某个账号信息
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.deleteIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After the account is removed and mList is reloaded, the fields are
                        // cleared only if they hold this account; the typed name is trimmed before
                        // comparing.
                        AccountStore.removeAccount(account);
                        initsetAccount();
                        if (account.equals(mET_Account.getText().toString().trim())) {
                            mET_Account.setText("");
                            mET_PassWord.setText("");
                        }
                        notifyDataSetChanged();
                    }
                });
            }
            return convertView;
        }

        class ViewHolder {
            TextView accountText;
            ImageView selectIcon;
            ImageView deleteIcon;
            /**
             * Gives all three child views the row's position as their id.
             */
            void setPosition(int position) {
                accountText.setId(position);
                selectIcon.setId(position);
                deleteIcon.setId(position);
            }
        }

    }
}
