/*
 * Loads the shared config asset into a JSONObject when init is called and answers string lookups
 * from it. Before init, or after a failed read, lookups see an empty object and get "". The
 * singleton is created lazily with double-checked locking on a volatile field.
 */
package com.zensatra.statistics.sdk;

import android.content.Context;

import com.zensatra.sdk.utils.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计模块的 assets 配置（与 SDK 共用 assets/jzyx_config.json）
 */
public class JZStatisticsHelper {

    private static final String CONFIG_FILE = "jzyx_config.json";

    private static volatile JZStatisticsHelper statisticsHelper;

    private JSONObject config = new JSONObject();

    public static JZStatisticsHelper getInstance() {
        if (statisticsHelper == null) {
            synchronized (JZStatisticsHelper.class) {
                if (statisticsHelper == null) {
                    statisticsHelper = new JZStatisticsHelper();
                }
            }
        }
        return statisticsHelper;
    }

    /**
     * 读取配置文件；文件缺失或不是 JSON 时配置为空
     */
    public void init(Context context) {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(CONFIG_FILE), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Line breaks are dropped when joining; JSON needs none between tokens.
                sb.append(line);
            }
            // Assigned only after a full parse, so a malformed file keeps the previous config
            // rather than a partial one.
            config = new JSONObject(sb.toString());
        } catch (IOException | JSONException e) {
            Util.logD("statistics config: " + e.getMessage());
        }
    }

    /**
     * @return key 对应的值，没有时为 ""
     */
    public String getAssetsConfigValue(String key) {
        return config.optString(key, "");
    }
}
