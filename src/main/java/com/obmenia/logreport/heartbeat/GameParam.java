/*
 * Builds, on first request, the map of app, channel and device fields that the heartbeat reporter
 * attaches to its reports, then hands back that same cached map on every later call.
 */
package com.obmenia.logreport.heartbeat;

import com.obmenia.reporter.DeviceUtil;
import com.obmenia.reporter.IGameParam;
import com.obmenia.reporter.TaskMaker;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.CommonUtils;

import java.util.HashMap;

public class GameParam implements IGameParam {

    /**
     * Cache filled by the first getGameParams call and null until then.
     */
    private HashMap<String, String> gameParams;

    @Override
    public HashMap<String, String> getGameParams() {
        // Later calls return the cached map, so values read the first time, such as network type,
        // memory and remaining disk size, stay as they were at that moment.
        if (gameParams != null) {
            return gameParams;
        }
        gameParams = new HashMap<>();
        gameParams.put("appid", BaseInfo.gAppId);
        gameParams.put("app_key", BaseInfo.gAppKey);
        // Both version fields are fixed literals rather than values read from the app.
        gameParams.put("kdVersion", "1.0.4");
        gameParams.put("sdkversion", "1.0.4");
        gameParams.put("sdkVersionCode", String.valueOf(104));
        gameParams.put("mtype", BaseInfo.gChannelId);
        // The agent and site ids are read through the Application held by the TaskMaker instance.
        gameParams.put("agent_id", CommonUtils.getAgentId(TaskMaker.getInstance().getApplication()));
        gameParams.put("placeid", CommonUtils.getSiteId(TaskMaker.getInstance().getApplication()));
        gameParams.put("os", DeviceUtil.getOs());
        // The app version name is read once and stored under both version and appVersion.
        String appVerName = DeviceUtil.getAppVersionName();
        gameParams.put("version",appVerName);
        gameParams.put("appVersion",appVerName);
        gameParams.put("appVersionCode",DeviceUtil.getAppVersionCode());
        gameParams.put("devicebrand",DeviceUtil.getDeviceBrand());
        gameParams.put("model",DeviceUtil.getDeviceModel());
        gameParams.put("systemversion",DeviceUtil.getSystemVersion());
        gameParams.put("mnos",DeviceUtil.getNetWordType());
        gameParams.put("uuid",DeviceUtil.getUUID());
        gameParams.put("memory",DeviceUtil.getMemoy());
        gameParams.put("cpu_name",DeviceUtil.getCpuHardWare());
        // The count is turned into a string because the map holds only strings.
        gameParams.put("cpu_count",String.valueOf(DeviceUtil.getCpuCount()));
        gameParams.put("cpu_max_frequency",DeviceUtil.getCpuMaxFrequency());
        gameParams.put("disk_size",DeviceUtil.getDiskSize());
        gameParams.put("remain_disk_size",DeviceUtil.getRemainDiskSize());
        gameParams.put("resolution",DeviceUtil.getResolution());

        return gameParams;
    }
}
