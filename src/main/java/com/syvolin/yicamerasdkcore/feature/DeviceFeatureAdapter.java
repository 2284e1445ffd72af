/*
 * Gson TypeAdapter that reads a JSON object into a DeviceFeatureInfo. Parsing starts from a clone
 * of a static base object registered through setBaseFeature, so keys missing from the JSON keep
 * the base values. Each JSON key is then matched by reflection to a declared field of the same
 * name, and only int and String fields are assigned. Writing emits nothing. Register the base
 * before parsing to get those defaults.
 */
package com.syvolin.yicamerasdkcore.feature;

import android.util.Log;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;

public class DeviceFeatureAdapter extends TypeAdapter<DeviceFeatureInfo> {
  private static final String TAG = "DeviceFeatureAdapter";
  /**
   * Shared by every adapter instance; the setter ignores null, so once set it can only be
   * replaced, not cleared.
   */
  private static DeviceFeatureInfo base;

  public void log(String str) {
    System.out.println(str);
  }

  /**
   * 设置基准解析对象
   */
  public static void setBaseFeature(DeviceFeatureInfo baseFeature) {
    if (baseFeature != null) {
      base = baseFeature;
    }
  }

  @Override
  public void write(JsonWriter out, DeviceFeatureInfo value) throws IOException {

  }

  @Override
  public DeviceFeatureInfo read(JsonReader reader) throws IOException {
    Log.i(TAG, "read: " + reader.toString());
    DeviceFeatureInfo featureInfo;
    // Without a base, or if cloning fails, parsing starts from a fresh default DeviceFeatureInfo.
    if (base != null) {
      try {
        featureInfo = base.clone();
        log("Clone success ");
      } catch (CloneNotSupportedException e) {
        featureInfo = new DeviceFeatureInfo();
      }
    } else {
      featureInfo = new DeviceFeatureInfo();
    }
    reader.beginObject();
    while (reader.hasNext()) {
      String keyName = reader.nextName();
      try {
        // A key with no matching declared field throws NoSuchFieldException, and its value is
        // skipped so reading continues with the next key.
        Field field = DeviceFeatureInfo.class.getDeclaredField(keyName);
        Class<?> cls = field.getType();
        if (cls.equals(int.class)) {
          field.set(featureInfo, reader.nextInt());
        } else if (cls.equals(String.class)) {
          field.set(featureInfo, reader.nextString());
        }
      } catch (NoSuchFieldException e) {
        e.printStackTrace();
        reader.skipValue();
      } catch (IllegalAccessException e2) {
        e2.printStackTrace();
        reader.skipValue();
      }
    }
    reader.endObject();

    return featureInfo;
  }


}
