package com.obmenia;

import android.content.Context;
import android.os.Environment;

import com.obmenia.h5game.activity.MainActivity;
import com.obmenia.sdk.model.Initialation;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.utils.FileStorage;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.StorageConfig;
import com.obmenia.stub.SdkServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 25: when the domain config request fails, the cached domains are tried in turn, then failure is reported. */
public class DomainManagerTest extends AppTestBase {

    /**
     * The main server fails the domain config throughout the first part, so the start must fall
     * back to the cached candidates.
     */
    @Test
    public void cachedDomainsAreTriedInTurnThenFailureIsReported() throws Exception {
        server().failDomainConfig = true;
        SdkServer spare = new SdkServer().start(0);
        try {
            Context app = RuntimeEnvironment.getApplication();
            // Candidate order matters: the closed URL comes first and gets no answer, and the
            // spare comes second and answers. The counts below depend on this order.
            SPUtils.putList(app, "DOMAIN_FACE_LIST", Arrays.asList(closedUrl(), spare.baseUrl()));
            // the settings' server refuses (asked again as the first candidate), nobody answers on the
            // second, the third gives the config: the start goes on and the new lists are stored
            MainActivity main = startMain();
            // The main server is hit twice: once for the first request and once again as the first
            // candidate. The spare is hit once.
            assertEquals(2, server.count("update"));
            assertEquals(1, spare.count("update"));
            assertEquals(spare.baseUrl(), BaseService.COMMON_DOMAIN_FACE);
            // After a successful fetch, the cached lists are replaced by the lists in the new
            // config, not merged with them.
            assertEquals(Collections.singletonList(spare.baseUrl()), SPUtils.getList(app, "DOMAIN_FACE_LIST"));
            assertEquals(Collections.singletonList(spare.baseUrl()), SPUtils.getList(app, "DOMAIN_POSTER_LIST"));

            // every domain refuses: the player is told, the caller gets the failure
            spare.failDomainConfig = true;
            // A one-slot array lets the lambda write the result. null means the callback has not
            // run yet.
            final Boolean[] fromNet = {null};
            DomainManager.getInstance().init(main, ok -> fromNet[0] = ok);
            waitFor("failure", () -> fromNet[0] != null);
            assertFalse(fromNet[0]);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("域名配置获取失败\nrequestId :"));

            // With storage mounted the lists are also kept in domain.ini, for a later failed start;
            // a file of another kind there is not taken for them.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            server.failDomainConfig = false;
            spare.failDomainConfig = false;
            fromNet[0] = null;
            DomainManager.getInstance().init(main, ok -> fromNet[0] = ok);
            waitFor("config", () -> fromNet[0] != null);
            StorageConfig cache = new StorageConfig.Builder().setFileName("domain.ini").build();
            Initialation.InfoBean.WholeDomainListBean kept = (Initialation.InfoBean.WholeDomainListBean) FileStorage.getInstance().readObject(app, cache);
            assertEquals(Collections.singletonList(BaseService.COMMON_DOMAIN_FACE), kept.getFace());
            FileStorage.getInstance().save(app, new StorageConfig.Builder().setObject(new Date()).setFileName("domain.ini").build());
            // A Date saved under the same file name reads back as null, not as a domain list.
            assertNull(FileStorage.getInstance().readObject(app, cache));

            // nothing cached and no candidate left: the failure is reported once
            server.failDomainConfig = true;
            spare.failDomainConfig = true;
            // Every source of candidates is emptied: the preferences, domain.ini and the in-memory
            // lists. Any one left behind would give the failure path something to try.
            SPUtils.clear(app);
            FileStorage.getInstance().delete(app, new StorageConfig.Builder().setFileName("domain.ini").build());
            for (List<String> list : Arrays.asList(BaseService.getDOMAIN_FACES(), BaseService.getDOMAIN_POSTERS(),
                    BaseService.getDOMAIN_ADNOTIFYS(), BaseService.getDOMAIN_BDLOGSS(), BaseService.getDOMAIN_IMAGES())) {
                list.clear();
            }
            // A counter rather than a flag, so a second failure callback would show up as 2.
            final int[] failures = {0};
            DomainManager.getInstance().init(main, ok -> failures[0]++);
            waitFor("failure", () -> failures[0] > 0);
            assertEquals(1, failures[0]);
        } finally {
            // The spare is stopped even when an assertion fails.
            spare.stop();
        }
    }
}
