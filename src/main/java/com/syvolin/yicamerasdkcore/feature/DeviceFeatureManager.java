package com.syvolin.yicamerasdkcore.feature;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvolin.yicamerasdkcore.device.DeviceInfo;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The feature table of the camera models, read from assets/device_features.json: "default" holds
 * every feature, each entry of "models" only what differs from it, and "serverModels" maps the
 * cloud's model codes to model names.
 */
public class DeviceFeatureManager {
    public static final String FEATURE_FILE = "device_features.json";
    private static final DeviceFeatureManager instance = new DeviceFeatureManager();

    private DeviceFeatureInfo defaultFeature = new DeviceFeatureInfo();
    private final Map<String, DeviceFeatureInfo> features = new HashMap<>();
    private final Map<String, String> serverModels = new HashMap<>();

    public static DeviceFeatureManager getInstance() {
        return instance;
    }

    public void init(Application application) {
        try (Reader reader = new InputStreamReader(application.getAssets().open(FEATURE_FILE), StandardCharsets.UTF_8)) {
            load(JsonParser.parseReader(reader).getAsJsonObject());
        } catch (Exception e) {
            throw new IllegalStateException("feature table " + FEATURE_FILE, e);
        }
    }

    /** Takes the table; the models' entries are read over the default. */
    public synchronized void load(JsonObject table) {
        Gson gson = new GsonBuilder().registerTypeAdapter(DeviceFeatureInfo.class, new DeviceFeatureAdapter()).create();
        defaultFeature = gson.fromJson(table.get("default"), DeviceFeatureInfo.class);
        DeviceFeatureAdapter.setBaseFeature(defaultFeature);
        features.clear();
        for (Map.Entry<String, JsonElement> model : table.getAsJsonObject("models").entrySet()) {
            features.put(model.getKey(), gson.fromJson(model.getValue(), DeviceFeatureInfo.class));
        }
        serverModels.clear();
        for (Map.Entry<String, JsonElement> code : table.getAsJsonObject("serverModels").entrySet()) {
            serverModels.put(code.getKey(), code.getValue().getAsString());
        }
    }

    /** The model's features; a model the table lacks gets the default ones. Never null. */
    public synchronized DeviceFeatureInfo get(String model) {
        DeviceFeatureInfo feature = model == null ? null : features.get(model);
        return feature != null ? feature : defaultFeature;
    }

    /** The model named by a cloud model code; an unknown code gives the first camera model. */
    public static String getModelFromServerModel(String code) {
        synchronized (instance) {
            String model = instance.serverModels.get(code);
            return model != null ? model : DeviceInfo.YUNYI_MODEL1;
        }
    }
}
