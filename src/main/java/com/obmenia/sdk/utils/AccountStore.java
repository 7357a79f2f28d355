/*
 * Keeps remembered logins in a JSON file at a fixed path, next to the current account, password
 * and remember flag stored in shared preferences through RUtils. The file holds a JSON array of
 * one-key objects mapping user name to password. parseAccounts and serializeAccounts convert it to
 * and from LoginInfo lists, while readAccountFile and writeAccountFile move the raw text.
 * saveAccount and removeAccount read the whole file, edit the parsed list and rewrite it in full,
 * and getLoginInfo chooses the login to prefill.
 */
package com.obmenia.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.LoginInfo;
import com.obmenia.sdk.net.status.BaseInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountStore {

    private static File accountDir = new File(Constants.ACCOUNT_DIR_PATH);

    private static File accountFile = new File(Constants.ACCOUNT_FILE_PATH);

    /**
     * Creates the account directory first. A missing, unreadable or empty file is logged where it
     * fails and yields an empty list.
     */
    public static List<LoginInfo> loadAccounts() {
        String oldLoginInfo = "";
        if (!accountDir.exists()) {
            accountDir.mkdirs();
        }
        try {
            BufferedReader reader = new BufferedReader(new FileReader(accountFile));
            StringBuffer buffer = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            oldLoginInfo = buffer.toString();

            reader.close();
        } catch (Exception e) {
            Log.e(e.getMessage().toString());
            Log.e(Constants.ACCOUNT_FILE_PATH + " is not exists getLoginInfoFormSDCard()");
        }
        if (!TextUtils.isEmpty(oldLoginInfo)) {
            return parseAccounts(oldLoginInfo);
        }
        return new ArrayList<LoginInfo>();
    }

    public static void saveAccount(Context context, String u, String p, boolean isSave) {
        // Returns early, touching neither preferences nor the file, when all three stored values
        // already match.
        if (u.equals(RUtils.getStringKeyForValue(context, "buer_account"))
            && p.equals(RUtils.getStringKeyForValue(context, "buer_password"))
            && isSave == RUtils.getStringKeyForBoolValue(context, "buer_issave")) {
            return;
        }
        RUtils.setSharePreferences(context, "buer_account", u);
        RUtils.setSharePreferences(context, "buer_password", p);
        RUtils.setSharePreferences(context, "buer_issave", isSave);
        // readAccountFile gives an empty string, not null, for a missing file; parseAccounts then
        // fails on the empty text and returns an empty list.
        String oldLoginInfo = readAccountFile();
        List<LoginInfo> oldList = null;
        if (oldLoginInfo != null) {
            oldList = parseAccounts(oldLoginInfo);
        } else {
            oldList = new ArrayList<LoginInfo>();
        }
        List<LoginInfo> list = new ArrayList<LoginInfo>();
        LoginInfo info = new LoginInfo();
        info.setU(u);
        info.setP(p);
        list.add(info);
        // Drops the earlier entry for this user before the new one is appended last, which makes
        // it the entry getLoginInfo falls back to.
        for (int i = 0; i < oldList.size(); i++) {
            if (oldList.get(i).getU().equals(u)) {
                oldList.remove(i);
            }
        }

        oldList.addAll(list);
        writeAccountFile(serializeAccounts(oldList));
    }

    /**
     * Removes the first entry named account and, when it is the account remembered in preferences,
     * clears that too. The file is rewritten even if nothing matched.
     */
    public static void removeAccount(String account) {
        Log.i("account : " + account);
        String oldLoginInfo = readAccountFile();
        List<LoginInfo> oldList = new ArrayList<LoginInfo>();
        if (!TextUtils.isEmpty(oldLoginInfo)) {
            oldList = parseAccounts(oldLoginInfo);
        }
        for (int i = 0; i < oldList.size(); i++) {
            if (oldList.get(i).getU().equals(account)) {
                Log.i("for account : " + account);
                // Reads preferences through BaseInfo.gContext, which must already be set.
                clearSavedAccount(account);
                oldList.remove(i);
                break;
            }
        }

        writeAccountFile(serializeAccounts(oldList));
    }

    /**
     * Checks the file only, not preferences; an empty or unreadable file gives false.
     */
    public static boolean hasAccount(String account) {
        Log.i("account : " + account);
        String oldLoginInfo = readAccountFile();
        List<LoginInfo> oldList = null;
        if (!TextUtils.isEmpty(oldLoginInfo)) {
            oldList = parseAccounts(oldLoginInfo);
            for (int i = 0; i < oldList.size(); i++) {
                if (oldList.get(i).getU().equals(account)) {
                    Log.i("for account : " + account);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Blanks name and password but leaves the buer_issave flag as it was.
     */
    private static void clearSavedAccount(String account) {
        if (account.equals(RUtils.getStringKeyForValue(BaseInfo.gContext, "buer_account"))) {
            Log.i("account.equals(buer_ACCOUNT)");
            RUtils.setSharePreferences(BaseInfo.gContext, "buer_account", "");
            RUtils.setSharePreferences(BaseInfo.gContext, "buer_password", "");
        }
    }

    /**
     * Joins lines without separators, which loses nothing because serializeAccounts writes a
     * single line. Unlike loadAccounts it does not create the directory.
     */
    private static String readAccountFile() {
        String oldLoginInfo = "";
        try {
            BufferedReader reader = new BufferedReader(new FileReader(accountFile));
            StringBuffer buffer = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            oldLoginInfo = buffer.toString();
            reader.close();
        } catch (Exception e) {
            Log.e(e.getMessage().toString());
            Log.e(Constants.ACCOUNT_FILE_PATH + " is not exists");
        }
        return oldLoginInfo;
    }

    /**
     * Replaces the whole file, creating the directory if needed; failures are only logged.
     */
    private static void writeAccountFile(String accounts) {
        try {
            if (!accountDir.exists()) {
                accountDir.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(accountFile);
            out.write(accounts.getBytes());
            out.close();
        } catch (Exception e) {
            Log.e(e.getMessage().toString());
            e.printStackTrace();
        }
    }

    /**
     * Makes one LoginInfo per key of each object, key as user name and value as password, so
     * [{"a":"1"},{"b":"2"}] gives a then b. Objects without keys add nothing, and malformed text
     * ends parsing with the entries read so far.
     */
    private static List<LoginInfo> parseAccounts(String savedInfo) {
        List<LoginInfo> loginInfoList = new ArrayList<LoginInfo>();
        try {
            JSONArray jsonArray = new JSONArray(savedInfo);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                JSONArray subSetNamesArray = jsonObject.names();
                if (subSetNamesArray != null) {
                    for (int j = 0; j < subSetNamesArray.length(); j++) {
                        LoginInfo info = new LoginInfo();
                        String key = subSetNamesArray.getString(j);
                        String value = jsonObject.getString(key);
                        info.setU(key);
                        info.setP(value);
                        loginInfoList.add(info);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(e.getMessage().toString());
            Log.e("get infomap exception , e : " + e);
        }
        return loginInfoList;
    }

    /**
     * Each login becomes its own one-key object in list order; if put throws, the empty object is
     * still added and later parsed as nothing.
     */
    private static String serializeAccounts(List<LoginInfo> infoList) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < infoList.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(infoList.get(i).getU(), infoList.get(i).getP());
            } catch (JSONException e) {
                Log.e(e.getMessage().toString());
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        return jsonArray.toString();
    }

    /**
     * Prefers the preference values when name and password are both non-empty, blanking the
     * password unless the remember flag is set. Otherwise it returns the last list entry itself,
     * which for a list from loadAccounts is the latest save, or an empty LoginInfo for a null or
     * empty list.
     */
    public static LoginInfo getLoginInfo(Context context, List<LoginInfo> loginInfoList) {
        LoginInfo loginInfo = new LoginInfo();
        String account = RUtils.getStringKeyForValue(context, "buer_account");
        String password = RUtils.getStringKeyForValue(context, "buer_password");
        boolean isSave = RUtils.getStringKeyForBoolValue(context, "buer_issave");
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            loginInfo.setU(account);
            if (isSave) {
                loginInfo.setP(password);
            } else {
                loginInfo.setP("");
            }
        } else {
            if (loginInfoList != null && loginInfoList.size() > 0) {
                loginInfo = loginInfoList.get(loginInfoList.size() - 1);
            }
        }
        return loginInfo;
    }
}
