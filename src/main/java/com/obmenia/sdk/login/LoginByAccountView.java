/*
 * Shows an account-and-password login form inside a FrameLayout and posts the entered credentials
 * to the "login" action. On construction it moves accounts from an older preferences entry into
 * AccountStore and binds the widgets. It then fills the fields from the local AccountStore history
 * or from a "getuuid" server response, depending on SdkManager.isBuerChannel and the isYybGuide
 * flag. The history list mList is shared by that prefill, the dropdown PopupWindow and the nested
 * HistoryAdapter, so reloading mList through initsetAccount and then calling notifyDataSetChanged
 * changes what the dropdown shows. A login with non-null info hands the session to LoginManager
 * and persists both checkbox states.
 */
package com.obmenia.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import com.obmenia.connect.SdkManager;
import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.LoginManager;
import com.obmenia.sdk.dialog.ForgetPsdDialog;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.GetUuidAccount;
import com.obmenia.sdk.model.LoginInfo;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.AccountStore;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.Constants;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoginByAccountView extends FrameLayout implements View.OnClickListener {

	private View mView;
	private EditText mET_Account;
	private EditText mET_PassWord;
	private CheckBox buer_cb_remember_psd, buer_cb_auto_login;
	private LinearLayout mLayout;
	private Button mLogin;
	private TextView buer_login_forget_password;
	private ImageView mIV_DeleteAccount, mIV_DeletePassWord, mIV_AccountMore;
	/**
	 * Holds the last getuuid response; mList is then taken from its list.
	 */
	private GetUuidAccount getUuidBean;
	private PopupWindow pop;
	/**
	 * Account history backing both the prefill and the dropdown rows; the adapter reads this field
	 * on every call, so reassigning it changes the rows.
	 */
	private List<LoginInfo> mList;
	private List<LoginInfo> mLoginInfoList;
	/**
	 * Read once in initView; it decides the prefill source, whether rows show a delete icon and
	 * whether avatars are set.
	 */
	private boolean isYybGuide = false;
	private ListView mListView;
	private HistoryAdapter mAdapter;
	private Activity mActivity;


	/**
	 * The layout is inflated into this view before initView, because initView finds every child
	 * through mView.
	 */
	public LoginByAccountView(Activity context) {
		super(context);
		mActivity=context;
		mView = inflate(context,
				RUtils.addRInfo("layout", "buer_login_account"), this);
		initView();
	}

	public LoginByAccountView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		mActivity=context;
		mView = inflate(context,
				RUtils.addRInfo("layout", "buer_login_account"), this);
		initView();
	}

	private void initView() {
		// Must be set before the branch below and before the adapter reads it.
		isYybGuide = CommonUtils.getBooleanFromMateData(mActivity,
				"BUER_IS_YYB_GUIDE");
		// Migration runs before the local history is loaded below, so migrated accounts are part
		// of the first prefill.
		getOldVersionAccount();
		initFindId();
		if (SdkManager.isBuerChannel()) {
			if (isYybGuide) {
				initServerAccount();
			} else {
				final LoginInfo loginInfo = initsetAccount();
				if (null != mList && mList.size() != 0) {
					// The fields are filled on the first global layout, and the listener then
					// removes itself so later layouts do not overwrite what the user typed.
					mET_PassWord.getViewTreeObserver().addOnGlobalLayoutListener(
							new ViewTreeObserver.OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									mET_Account.setText(loginInfo.getU());
									mET_PassWord.setText(loginInfo.getP());
									// removeOnGlobalLayoutListener exists only from API 16; older
									// versions need the deprecated removeGlobalOnLayoutListener.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
										mET_PassWord.getViewTreeObserver()
												.removeOnGlobalLayoutListener(this);
									} else {
										mET_PassWord.getViewTreeObserver()
												.removeGlobalOnLayoutListener(this);
									}
								}
							});
				}
			}
		} else {
			initServerAccount();
		}
		initListern();

	}

	/**
	 * 初始化服务器记住的账号
	 */
	private void initServerAccount() {
		// Asks the server for remembered accounts; the fields are filled only in onNext.
		HttpUtils.getInstance()
				.postBASE_URL()
				.addDo("getuuid")
				.build()
				.execute(new CallBackAdapter<GetUuidAccount>(GetUuidAccount.class) {

					@Override
					protected void onNext(GetUuidAccount gSession) {
						getUuidBean = gSession;
						// The list is reversed in place before it is handed to getLoginInfo and
						// stored in mList, so both see the reversed order.
						Collections.reverse(getUuidBean.getLists());
						final LoginInfo loginInfo = AccountStore.getLoginInfo(
								BeSdk.getInstance().getApplication(),
								getUuidBean.getLists());
						mList = gSession.getLists();

						// The fields are filled only when the server returned at least one
						// account.
						if (null != mList && mList.size() != 0) {
							mET_Account.setText(loginInfo.getU());
							mET_PassWord.setText(loginInfo.getP());
						}
					}
				});

	}

	private void initFindId() {
		mET_Account = (EditText) mView.findViewById(RUtils.addRInfo("id",
				"buer_et_account_login_account"));
		mET_PassWord = (EditText) mView.findViewById(RUtils.addRInfo("id",
				"buer_et_account_login_password"));
		buer_cb_remember_psd = (CheckBox) mView.findViewById(RUtils.addRInfo(
				"id", "buer_cb_remember_pad"));
		buer_cb_auto_login = (CheckBox) mView.findViewById(RUtils.addRInfo("id",
				"buer_cb_auto_login"));
		// Restores the auto-login choice from the "isautologin" key, which a successful login
		// writes back; it defaults to false.
		buer_cb_auto_login.setChecked((boolean) SPUtils.get(mActivity, "isautologin", false));
		mLayout = (LinearLayout) mView.findViewById(RUtils.addRInfo("id",
				"buer_linearlayout_account"));
		mLogin = (Button) mView.findViewById(RUtils.addRInfo("id",
				"buer_btn_login_account"));
		mIV_DeleteAccount = (ImageView) mView.findViewById(RUtils.addRInfo(
				"id", "buer_login_del_account"));
		mIV_DeletePassWord = (ImageView) mView.findViewById(RUtils.addRInfo(
				"id", "buer_login_del_password"));
		mIV_AccountMore = (ImageView) mView.findViewById(RUtils.addRInfo("id",
				"buer_account_login_more"));
		buer_login_forget_password = (TextView) mView.findViewById(RUtils.addRInfo(
				"id", "buer_login_forget_password"));
	}

	private void initListern() {
		mLogin.setOnClickListener(this);
		mIV_DeleteAccount.setOnClickListener(this);
		mIV_DeletePassWord.setOnClickListener(this);
		mIV_AccountMore.setOnClickListener(this);
		buer_login_forget_password.setOnClickListener(this);

		mET_Account.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String account = mET_Account.getText().toString();
				// Any focus change hides an open history popup.
				closePopWindow();
				// The delete icon appears only while the field has focus and is not empty, and
				// disappears when focus leaves.
				if (hasFocus) {
					if (account != null && !account.equals("")) {
						mIV_DeleteAccount.setVisibility(View.VISIBLE);
					}

				} else {
					mIV_DeleteAccount.setVisibility(View.GONE);

				}
			}
		});
		mET_PassWord.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String pas = mET_PassWord.getText().toString();
				closePopWindow();
				if (hasFocus) {
					if (pas != null && !pas.equals("")) {
						mIV_DeletePassWord.setVisibility(View.VISIBLE);
					}

				} else {
					mIV_DeletePassWord.setVisibility(View.GONE);

				}

			}
		});
		mET_PassWord.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// The password delete icon follows the text, so filling or clearing the password
				// updates it too.
				if (TextUtils.isEmpty(s)) {
					mIV_DeletePassWord.setVisibility(View.GONE);
				} else {
					mIV_DeletePassWord.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// With a stored history whose first entry has a username nothing happens; otherwise, when
		// BUER_ISUPDATA_ACCOUNT is set, both fields are cleared and the flag is reset so the
		// clearing happens once.
		if (null != AccountStore.loadAccounts()
				&& AccountStore.loadAccounts().size() != 0
				&& !TextUtils.isEmpty(AccountStore.loadAccounts().get(0).getU())) {

		} else {
			if (Constants.BUER_ISUPDATA_ACCOUNT) {
				mET_Account.setText("");
				mET_PassWord.setText("");
				Constants.BUER_ISUPDATA_ACCOUNT = false;
			}

		}

	}

	/**
	 * Reloads mList from AccountStore as a side effect and returns the entry chosen for prefill.
	 */
	private LoginInfo initsetAccount() {
		LoginInfo loginInfo = getHistroyAccount();
		Log.i("ret : " + loginInfo);
		return loginInfo;

	}

	private void closePopWindow() {
		// The popup reference is dropped only when it was showing; a hidden popup is kept and
		// shown again by clickLoginMore.
		if ( pop != null) {
			if (pop.isShowing()) {
				pop.dismiss();
				pop = null;
			}
		}

	}

	// 转存老版本sp里的账号
	private void getOldVersionAccount() {
		mLoginInfoList = new ArrayList<LoginInfo>();

		// Looks up the old "buer_info" entry; an empty value means there is nothing to migrate.
		String list = RUtils.getStringKeyForValue(mActivity, "buer_info");
		Log.i("getOldVersionAccount--" + list);

		if (!TextUtils.isEmpty(list)) {
			mLoginInfoList = RUtils.getLoginInfo(mActivity, list);
			if (null != mLoginInfoList && mLoginInfoList.size() > 0) {
				for (int i = 0; i < mLoginInfoList.size(); i++) {
					Log.i(mLoginInfoList.get(i).getU()
							+ "");
					// Each parsed account is written to AccountStore with the flag set to true.
					AccountStore.saveAccount(mActivity,
							mLoginInfoList.get(i).getU(), mLoginInfoList.get(i).getP(), true);

				}
			}
			// The old entry is cleared after copying, so the migration does not run again for the
			// same data.
			RUtils.setSharePreferences(mActivity, "buer_info", null);


		}
	}

	/**
	 * 获取本地存储的账户密码
	 */
	private LoginInfo getHistroyAccount() {
		// Reverses the loaded list in place before choosing the prefill entry, so mList keeps that
		// reversed order.
		mList = AccountStore.loadAccounts();
		Collections.reverse(mList);
		return AccountStore.getLoginInfo(BeSdk.getInstance().getApplication(), mList);
	}

	@Override
	public void onClick(View v) {

		if (v == mLogin) {
			final String name = mET_Account.getText().toString();
			final String pad = mET_PassWord.getText().toString();
			// If either field is empty, the click does nothing and shows no message.
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pad)) {

			} else {
				LogReporter.getInstance().reportEvent("90");
				int type = 1;
				// The password length picks the type parameter: "abc123" has 6 characters and
				// sends type "1"; a 32-character value sends type "2".
				if (pad.length() == 32) {
					type = 2;
				}
				HttpUtils.getInstance()
						.postBASE_URL()
						.addDo("login")
						.addParams("uname", name)
						.addParams("pwd", pad)
						.addParams("type", "" + type)
						.isShowprogressDia(mActivity, true, "登陆中")
						.build()
						.execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {

							@Override
							public void onErrorData(int errorCode, String tip, String url,
													String data) {
								super.onErrorData(errorCode, tip, url, data);
								// Login errors are reported with the tip, url and raw data, and
								// the superclass handling still runs first.
								LogReporter.getInstance().reportError(1, "login: " + tip, url, data);
							}

							@Override
							protected void onNext(LoginReturn gSession) {
								// A response without info counts as a failure and only shows a
								// toast.
								if (gSession.getInfo() != null) {
									// The session is stored in the static BaseInfo.gSessionObj
									// before LoginManager is notified.
									BaseInfo.gSessionObj = gSession;
									SPUtils.put(mActivity, "isautologin", buer_cb_auto_login.isChecked());
									SPUtils.put(mActivity, "savepsd", buer_cb_remember_psd.isChecked());
									// The typed password and the remember-password choice are
									// passed on together with the session.
									LoginManager.getInstance().onLoginSuccess(mActivity, gSession, pad, buer_cb_remember_psd.isChecked(), "1", true);
								} else {
									ToastUtils.toastShow(mActivity, "登录失败");
								}
							}

							@Override
							protected void onErrorJavaBean(LoginReturn gSession) {

							}
						});

			}

		} else if (v == mIV_DeleteAccount) {
			// Clearing the account also clears the password, since the two belong together.
			mET_Account.setText("");
			mET_PassWord.setText("");
			mIV_DeleteAccount.setVisibility(View.GONE);
		} else if (v == mIV_AccountMore) {

			clickLoginMore();

		} else if (v == mIV_DeletePassWord) {
			mET_PassWord.setText("");
			mIV_DeletePassWord.setVisibility(View.GONE);
		} else if (v == buer_login_forget_password) {
			LogReporter.getInstance().reportEvent("110");
			ForgetPsdDialog forgetPsdDialog = new ForgetPsdDialog();
			forgetPsdDialog.show(mActivity.getFragmentManager(), "forgetPsdDialog");
		}

	}

	protected void clickLoginMore() {
		// With no history there is no popup to show.
		if (null == mList || mList.size() < 1) {
			return;
		}
		if (null == pop) {
			// The ListView and adapter are built once and reused by every popup created later.
			if (null == mAdapter) {
				mAdapter = new HistoryAdapter();
				mListView = new ListView(mActivity);
				mListView.setFooterDividersEnabled(true);
				mListView.setDivider(mActivity.getResources().getDrawable(
						RUtils.addRInfo("drawable", "buer_divider")));
				mListView.setHeaderDividersEnabled(true);
				// An empty header and footer view make the list draw dividers above the first row
				// and below the last.
				mListView.addHeaderView(new View(mActivity));
				mListView.addFooterView(new View(mActivity));
				mListView.setAdapter(mAdapter);
			}
			Log.i("pop == null");
			// The popup matches the account row's width and is 3.5 rows tall; a 40-pixel row gives
			// a height of (int)(40 × 3.5) = 140.
			pop = new PopupWindow(mListView, mLayout.getWidth(),
					(int) (mLayout.getHeight() * 3.5));
			// Outside-touchable, focusable and a transparent background drawable together let a
			// tap outside the popup dismiss it.
			pop.setOutsideTouchable(true);
			ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
			pop.setFocusable(true);
			pop.setBackgroundDrawable(cd);
			pop.showAsDropDown(mLayout);

			// Whatever dismisses the popup, the arrow icon returns to the dropdown image.
			pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					Log.i("isShow dismiss");
					mIV_AccountMore.setImageResource(RUtils.addRInfo("drawable",
							"buer_login_dropdown_icon"));
				}
			});

			mIV_AccountMore.setImageResource(RUtils.addRInfo("drawable",
					"buer_login_dropup_icon"));

		} else {

			// An existing popup is toggled: a showing one is dismissed, a hidden one is shown
			// again with the arrow flipped.
			if (pop.isShowing()) {
				pop.dismiss();
			} else {
				Log.i("!isShow");
				pop.showAsDropDown(mLayout);
				mIV_AccountMore.setImageResource(RUtils.addRInfo("drawable",
						"buer_login_dropup_icon"));
			}

		}

	}

	/**
	 * Rows come straight from the outer mList, so a reload followed by notifyDataSetChanged
	 * redraws with the new history.
	 */
	class HistoryAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public HistoryAdapter() {
			inflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// When the last account is deleted, the list empties and an open popup is closed.
			if (mList.size() == 0) {
				if (pop != null) {
					if (pop.isShowing()) {
						pop.dismiss();
					}
				}

			}
			return mList.size();
		}

		@Override
		public Object getItem(int positon) {
			// Rows never go through getItem; getView reads mList directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Name and password are captured as final so the click listeners below keep this row's
			// values.
			final String name = mList.get(position).getU();
			final String password = mList.get(position).getP();
			ViewHolder viewHolder;

			if (null == convertView) {
				convertView = inflater.inflate(RUtils.addRInfo("layout",
						"buer_login_history_popup"), null);
				viewHolder = new ViewHolder();
				viewHolder.nameText = (TextView) convertView.findViewById(RUtils
						.addRInfo("id", "buer_history_account"));
				viewHolder.selectIcon = (ImageView) convertView
						.findViewById(RUtils.addRInfo("id",
								"buer_account_is_select"));
				viewHolder.deleteIcon = (ImageView) convertView.findViewById(RUtils
						.addRInfo("id", "buer_iv_del_account"));
				viewHolder.avatarIcon = (ImageView) convertView.findViewById(RUtils
						.addRInfo("id", "iv_account"));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (viewHolder != null) {
				// The row and its child views take the position as their id.
				convertView.setId(position);
				viewHolder.setViewIds(position);
				Log.i("name : " + name);
				viewHolder.nameText.setText(mList.get(position).getU());
				viewHolder.selectIcon.setVisibility(View.GONE);
				viewHolder.nameText.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Picking a row closes the popup and fills both fields with that account.
						pop.dismiss();
						mET_Account.setText(name);
						mET_PassWord.setText(password);
						if (SdkManager.isBuerChannel()) {
							// In the Buer channel without the YYB guide, the picked account is
							// removed and saved again, then mList is reloaded so the order
							// reflects the choice.
							if (!isYybGuide) {
								AccountStore.removeAccount(name);
								AccountStore.saveAccount(getContext(), name, password, true);
								initsetAccount();
							}
						}
						mAdapter.notifyDataSetChanged();

					}
				});
				// Only the Buer channel without the YYB guide offers deletion from the row.
				if (SdkManager.isBuerChannel()) {
					if (!isYybGuide) {
						viewHolder.deleteIcon.setVisibility(View.VISIBLE);
					} else {
						viewHolder.deleteIcon.setVisibility(View.GONE);
					}

				} else {
					viewHolder.deleteIcon.setVisibility(View.GONE);
				}

				viewHolder.deleteIcon.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Only the Buer channel removes the entry from AccountStore and reloads
						// mList; otherwise the list keeps it.
						if (SdkManager.isBuerChannel()) {
							AccountStore.removeAccount(name);
							initsetAccount();
						}

						// The fields are cleared only when they show the deleted account, compared
						// after trimming the typed text.
						if (name.equals(mET_Account.getText().toString().trim())) {
							mET_Account.setText("");
							mET_PassWord.setText("");
						}
						notifyDataSetChanged();
					}
				});
				// 用于区分是否为应用宝的用户
				if (viewHolder.avatarIcon != null && isYybGuide) {
					// An is_yyb value of 1 selects the YYB icon; any other value shows the gray
					// user icon.
					if (1 == mList.get(position).getIs_yyb()) {
						viewHolder.avatarIcon.setImageResource(RUtils
								.addRInfo("drawable", "buer_ic_account_yyb"));
					} else {
						viewHolder.avatarIcon.setImageResource(RUtils
								.addRInfo("drawable", "buer_user_gray"));
					}

				}
			}

			return convertView;
		}

		class ViewHolder {
			TextView nameText;
			ImageView selectIcon;
			ImageView deleteIcon;
			ImageView avatarIcon;

			/**
			 * The avatar view keeps its own id; only the name, select and delete views take the
			 * position.
			 */
			void setViewIds(int id) {
				nameText.setId(id);
				selectIcon.setId(id);
				deleteIcon.setId(id);
			}
		}
	}

}
