/*
 * Fetches the server's domain configuration and picks the base domain used for each request
 * category (face, poster, adnotify, bloc logs, image). The outcome is reported through
 * InitCallback. On a reply, the domain lists are saved to the file "domain.ini" and to five
 * SPUtils list entries, and BaseService's COMMON_DOMAIN_* statics may be set. On a failed request,
 * both stores are merged into BaseService's domain lists, deduplicated, and tried one index at a
 * time by sending the request again. init must run first, because every path reads the activity
 * and callback it stores, and retryIndex carries over from one asynchronous callback to the next.
 */
package com.obmenia;

import android.app.Activity;
import android.text.TextUtils;

import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.CacheUrls;
import com.obmenia.sdk.model.Initialation;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.FileStorage;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.StorageConfig;
import com.obmenia.sdk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 域名管理类
 */
public class DomainManager {
    /**
     * Context for the file store, the preferences and the toast; set by init and read inside the
     * asynchronous callbacks.
     */
    private Activity activity;
    private InitCallback callback;
    /**
     * Created lazily by getInstance; every caller shares this one object, so a later init replaces
     * the activity and callback seen by requests still in flight.
     */
    private static DomainManager instance;
    /**
     * Counts fallback attempts across onError calls; init starts it again from the first candidate.
     */
    private int retryIndex = 0;

    public static DomainManager getInstance() {
        if (instance == null) {
            instance = new DomainManager();
        }
        return instance;
    }

    /**
     * Both fields are set before the request goes out, because onNext and onError read them when
     * the reply arrives.
     */
    public void init(Activity activity, InitCallback callback) {
        this.activity = activity;
        this.callback = callback;
        retryIndex = 0;

        requestDomainConfig();
    }

    /**
     * Posts the "update" action with no progress dialog. Each retry calls this method again, so
     * one flow can run many requests, and its result lands in onNext or onError.
     */
    private void requestDomainConfig() {
        HttpUtils.getInstance().postBASE_URL().addDo("update")
                .isShowprogressDia(activity, false)
                .build()
                .execute(new CallBackAdapter<Initialation>(Initialation.class) {
                    @Override
                    protected void onNext(Initialation init) {
                        // With no whole domain list, nothing is saved and the flow ends at once
                        // with onResult(true).
                        if (init.getInfo().getWhole_domain_list() != null) {
                            //记录域名文件
                            StorageConfig storageConfig = new StorageConfig.Builder()
                                    .setObject(init.getInfo().getWhole_domain_list())
                                    .setFileName("domain.ini")
                                    .build();
                            // Stores the whole list object so that onError and clearState can read
                            // it back when the network request fails.
                            FileStorage.getInstance().save(activity, storageConfig);
                            // Each category is also stored as its own preference list; onError
                            // merges these after the file entries.
                            SPUtils.putList(activity, "DOMAIN_FACE_LIST", init.getInfo().getWhole_domain_list().getFace());
                            SPUtils.putList(activity, "DOMAIN_POSTER_LIST", init.getInfo().getWhole_domain_list().getPoster());
                            SPUtils.putList(activity, "DOMAIN_ADNOTIFY_LIST", init.getInfo().getWhole_domain_list().getAdnotify());
                            SPUtils.putList(activity, "DOMAIN_BDLOGS_LIST", init.getInfo().getWhole_domain_list().getBloc());
                            SPUtils.putList(activity, "DOMAIN_IMAGE_LIST", init.getInfo().getWhole_domain_list().getImage());

                            //判断域名是否存在不一致的情况
                            if (init.getInfo().getDomain_status() == 1) {
                                callback.onResult(true);
                            } else {
                                if (init.getInfo().getWhole_domain_list() != null) {
                                    // Any domain_status other than 1 switches every category to
                                    // the first entry of its list and requests again, until a
                                    // reply carries status 1, has no list, or the request fails.
                                    // Each list must be non-empty here, because get(0) on an empty
                                    // list throws IndexOutOfBoundsException.
                                    BaseService.COMMON_DOMAIN_FACE = init.getInfo().getWhole_domain_list().getFace().get(0);
                                    BaseService.COMMON_DOMAIN_ADNOTIFY = init.getInfo().getWhole_domain_list().getAdnotify().get(0);
                                    BaseService.COMMON_DOMAIN_BDLOGS = init.getInfo().getWhole_domain_list().getBloc().get(0);
                                    BaseService.COMMON_DOMAIN_IMAGE = init.getInfo().getWhole_domain_list().getImage().get(0);
                                    BaseService.COMMON_DOMAIN_POSTER = init.getInfo().getWhole_domain_list().getPoster().get(0);
                                    //域名不一致，重新拉去
                                    requestDomainConfig();
                                }
                            }
                        } else {
                            callback.onResult(true);
                        }
                        // Runs after the domain handling, whatever the callback outcome. The
                        // heart_time and use_heart values reach LogReporter only when the reply
                        // also has a non-empty agreement URL.
                        if (init != null && init.getInfo() != null && !TextUtils.isEmpty(init.getInfo().getAgreement_url())) {
                            BaseInfo.argeement_url = init.getInfo().getAgreement_url();
                            Map<String, Object> map = new HashMap<>();
                            map.put("heart_time", init.getInfo().getHeart_time());
                            map.put("use_heart", init.getInfo().getUse_heart());
                            LogReporter.getInstance().reset();
                            LogReporter.getInstance().setHeartConfig(map);
                        }
                    }

                    // Rebuilds candidate domains from local storage: file entries first, then
                    // preference entries, appended onto BaseService's own lists.
                    @Override
                    protected void onError(int code, String msg, String requestId) {
                        //本地域名缓存数据结合
                        StorageConfig storageConfig = new StorageConfig.Builder()
                                .setFileName("domain.ini")
                                .build();
                        // A null result skips the file source, and the preference lists are still
                        // merged.
                        Initialation.InfoBean.WholeDomainListBean wholeDomainListBean = (Initialation.InfoBean.WholeDomainListBean) FileStorage.getInstance().readObject(activity, storageConfig);
                        if (wholeDomainListBean != null) {
                            appendDomains(BaseService.getDOMAIN_FACES(), wholeDomainListBean.getFace());
                            appendDomains(BaseService.getDOMAIN_ADNOTIFYS(), wholeDomainListBean.getAdnotify());
                            appendDomains(BaseService.getDOMAIN_BDLOGSS(), wholeDomainListBean.getBloc());
                            appendDomains(BaseService.getDOMAIN_IMAGES(), wholeDomainListBean.getImage());
                            appendDomains(BaseService.getDOMAIN_POSTERS(), wholeDomainListBean.getPoster());
                        }
                        // Preference lists are appended after the file lists, so in each category
                        // the file's domains get the lower indices that retryIndex reaches first.
                        appendDomains(BaseService.getDOMAIN_FACES(), SPUtils.getList(activity, "DOMAIN_FACE_LIST"));
                        appendDomains(BaseService.getDOMAIN_ADNOTIFYS(), SPUtils.getList(activity, "DOMAIN_ADNOTIFY_LIST"));
                        appendDomains(BaseService.getDOMAIN_BDLOGSS(), SPUtils.getList(activity, "DOMAIN_BDLOGS_LIST"));
                        appendDomains(BaseService.getDOMAIN_IMAGES(), SPUtils.getList(activity, "DOMAIN_IMAGE_LIST"));
                        appendDomains(BaseService.getDOMAIN_POSTERS(), SPUtils.getList(activity, "DOMAIN_POSTER_LIST"));
                        CacheUrls cacheUrls = new CacheUrls();
                        // BaseService's lists are never cleared, so each failure appends the same
                        // entries again. distinct keeps first-seen order, which keeps indices
                        // stable: file faces [a,b] plus preferences [b,c] give a,b,b,c, which
                        // becomes [a,b,c]; a second failure gives a,b,b,c,a,b,b,c, which is still
                        // [a,b,c].
                        cacheUrls.setCacheFaces(distinct(BaseService.getDOMAIN_FACES()));
                        cacheUrls.setCacheAdnotifys(distinct(BaseService.getDOMAIN_ADNOTIFYS()));
                        cacheUrls.setCacheBdlogss(distinct(BaseService.getDOMAIN_BDLOGSS()));
                        cacheUrls.setCacheImages(distinct(BaseService.getDOMAIN_IMAGES()));
                        cacheUrls.setCachePosters(distinct(BaseService.getDOMAIN_POSTERS()));
                        // An empty cache reports failure once and tries nothing more.
                        if (cacheUrls.isEmpty()) {
                            callback.onResult(false);
                            return;
                        }
                        // Retries go on while retryIndex is below cacheUrls.getSize(). A category
                        // takes its entry at retryIndex only when its list is long enough; shorter
                        // ones keep their current domain. With faces [a,b,c], images [x] and
                        // retryIndex 1, the face domain becomes b and the image domain stays as it
                        // was.
                        if (retryIndex < cacheUrls.getSize()) {
                            if (cacheUrls.getCacheFaces() != null && cacheUrls.getCacheFaces().size() > 0 && retryIndex < cacheUrls.getCacheFaces().size()) {
                                BaseService.COMMON_DOMAIN_FACE = cacheUrls.getCacheFaces().get(retryIndex);
                            }
                            if (cacheUrls.getCacheAdnotifys() != null && cacheUrls.getCacheAdnotifys().size() > 0 && retryIndex < cacheUrls.getCacheAdnotifys().size()) {
                                BaseService.COMMON_DOMAIN_ADNOTIFY = cacheUrls.getCacheAdnotifys().get(retryIndex);
                            }
                            if (cacheUrls.getCacheBdlogss() != null && cacheUrls.getCacheBdlogss().size() > 0 && retryIndex < cacheUrls.getCacheBdlogss().size()) {
                                BaseService.COMMON_DOMAIN_BDLOGS = cacheUrls.getCacheBdlogss().get(retryIndex);
                            }
                            if (cacheUrls.getCacheImages() != null && cacheUrls.getCacheImages().size() > 0 && retryIndex < cacheUrls.getCacheImages().size()) {
                                BaseService.COMMON_DOMAIN_IMAGE = cacheUrls.getCacheImages().get(retryIndex);
                            }
                            if (cacheUrls.getCachePosters() != null && cacheUrls.getCachePosters().size() > 0 && retryIndex < cacheUrls.getCachePosters().size()) {
                                BaseService.COMMON_DOMAIN_POSTER = cacheUrls.getCachePosters().get(retryIndex);
                            }
                            // Incremented before the new request, so the next failure moves every
                            // category on to its next candidate.
                            retryIndex++;
                            //失败继续重试
                            requestDomainConfig();
                        } else {
                            // Once the candidates are exhausted, the server message and request id
                            // are shown in a toast, and the flow ends with onResult(false).
                            ToastUtils.toastShow(activity, msg + "\nrequestId :" + requestId);
                            callback.onResult(false);
                        }
                    }
                });
    }

    /**
     * 域名缓存数据读取
     */
    public void clearState() {
        //本地域名缓存数据结合
        StorageConfig storageConfig = new StorageConfig.Builder()
                .setFileName("domain.ini")
                .build();
        // Repeats the merge from onError without sending any request: file lists and then
        // preference lists are appended onto BaseService's lists and deduplicated. The activity
        // must already be set by init.
        Initialation.InfoBean.WholeDomainListBean wholeDomainListBean = (Initialation.InfoBean.WholeDomainListBean) FileStorage.getInstance().readObject(activity, storageConfig);
        if (wholeDomainListBean != null) {
            appendDomains(BaseService.getDOMAIN_FACES(), wholeDomainListBean.getFace());
            appendDomains(BaseService.getDOMAIN_ADNOTIFYS(), wholeDomainListBean.getAdnotify());
            appendDomains(BaseService.getDOMAIN_BDLOGSS(), wholeDomainListBean.getBloc());
            appendDomains(BaseService.getDOMAIN_IMAGES(), wholeDomainListBean.getImage());
            appendDomains(BaseService.getDOMAIN_POSTERS(), wholeDomainListBean.getPoster());
        }
        appendDomains(BaseService.getDOMAIN_FACES(), SPUtils.getList(activity, "DOMAIN_FACE_LIST"));
        appendDomains(BaseService.getDOMAIN_ADNOTIFYS(), SPUtils.getList(activity, "DOMAIN_ADNOTIFY_LIST"));
        appendDomains(BaseService.getDOMAIN_BDLOGSS(), SPUtils.getList(activity, "DOMAIN_BDLOGS_LIST"));
        appendDomains(BaseService.getDOMAIN_IMAGES(), SPUtils.getList(activity, "DOMAIN_IMAGE_LIST"));
        appendDomains(BaseService.getDOMAIN_POSTERS(), SPUtils.getList(activity, "DOMAIN_POSTER_LIST"));
        CacheUrls cacheUrls = new CacheUrls();
        cacheUrls.setCacheFaces(distinct(BaseService.getDOMAIN_FACES()));
        cacheUrls.setCacheAdnotifys(distinct(BaseService.getDOMAIN_ADNOTIFYS()));
        cacheUrls.setCacheBdlogss(distinct(BaseService.getDOMAIN_BDLOGSS()));
        cacheUrls.setCacheImages(distinct(BaseService.getDOMAIN_IMAGES()));

        // Poster domains go through deduplicate, which keeps the same first-seen order as
        // distinct, and each one is written to the log before being stored.
        List<String> posters = deduplicate(BaseService.getDOMAIN_POSTERS());
        Iterator<String> iterator = posters.iterator();
        while (iterator.hasNext()) {
            Log.i("test success url collection3 = " + iterator.next());
        }

        cacheUrls.setCachePosters(posters);
    }

    /**
     * 域名数据合并
     */
    private void appendDomains(List<String> oldData, List<String> data) {
        // Null or empty input is ignored; otherwise the entries are added to oldData in place, so
        // the BaseService list passed in grows.
        if (data != null && data.size() > 0) {
            oldData.addAll(data);
        }
    }

    /**
     * set.add returns false for a repeat, so only the first occurrence of each string is kept, in
     * its original position.
     */
    private List<String> deduplicate(List<String> data) {
        Set<String> set = new HashSet<>();
        List<String> newList = new ArrayList<>();
        for (String str : data) {
            if (set.add(str)) {
                newList.add(str);
            }
        }
        return newList;
    }

    /**
     * 去重并保持原有顺序
     */
    private List<String> distinct(List<String> data) {
        // Same first-occurrence rule as deduplicate: [b,a,b] becomes [b,a]. The input list must
        // not be null.
        Set<String> set = new HashSet<>();
        List<String> newList = new ArrayList<>();
        for (String str : data) {
            if (set.add(str)) {
                newList.add(str);
            }
        }
        return newList;
    }

    private void release() {
    }

    /**
     * 域名走完后的回调
     */
    public interface InitCallback {
        /**
         * true after a server reply (status 1, or no domain list); false when the fallback ends
         * with no cache or no candidates left.
         */
        void onResult(boolean fromNet);
    }

}
