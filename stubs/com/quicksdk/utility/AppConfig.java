// Stand-in for the game-aggregation framework (QuickSDK), which no registry serves:
// the framework's packaged settings, read from the plain properties file assets/quicksdk_config.properties.
// The host calls init(context) once before anything reads a value; an absent key (or no init) reads as "".
package com.quicksdk.utility;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class AppConfig {
	private static final String TAG = "quicksdk.AppConfig";
	private static final String CONFIG_FILE = "quicksdk_config.properties";
	private static final AppConfig instance = new AppConfig();

	private final Properties values = new Properties();
	private boolean loaded = false;

	public static AppConfig getInstance() {
		return instance;
	}

	public synchronized void init(Context context) {
		if (loaded) {
			return;
		}
		try (InputStream in = context.getApplicationContext().getAssets().open(CONFIG_FILE)) {
			values.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			loaded = true;
		} catch (Exception e) {
			Log.e(TAG, "cannot read " + CONFIG_FILE, e);
		}
	}

	public String getConfigValue(String key) {
		return values.getProperty(key, "");
	}

	public String getChannelType() {
		return getConfigValue("channel_type");
	}

	public String getProductCode() {
		return getConfigValue("product_code");
	}
}
