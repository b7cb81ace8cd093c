/*
 * Builds the SDK's plugins from the asset ug_plugins.json and starts them. The file is a JSON
 * array of objects with type, class, name and optional params. Each class is created with its
 * no-argument constructor. "pay" plugins are registered with UGPay and "analytics" plugins with
 * UGAnalytics, and every created plugin then gets init with its params. Entries that throw while
 * parsing are dropped, and entries without an instance are logged and skipped.
 */
package com.ug.sdk.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ApkHelper;
import com.ug.sdk.common.utils.ClassUtils;
import com.ug.sdk.data.UGParams;
import com.ug.sdk.plugin.analytics.UGAnalytics;
import com.ug.sdk.plugin.pay.IPay;
import com.ug.sdk.plugin.pay.UGPay;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UGPlugins {

    private static UGPlugins instance;

    private UGPlugins() {
    }

    /**
     * This is a lazily created singleton.
     */
    public static UGPlugins getInstance() {
        if (instance == null) {
            instance = new UGPlugins();
        }
        return instance;
    }

    public void initPlugins(Context context) {
        List<PluginInfo> pluginInfos = loadFromFile(context);
        for (PluginInfo plugin : pluginInfos) {
            if (plugin.getPlugin() == null) {
                Log.e("UGSDK", "plugin instance failed." + plugin.getClazz());
                continue;
            }
            Log.d("UGSDK", "begin to register a new plugin type:" + plugin.getType() + "; class:" + plugin.getClazz());
            // Types other than "pay" and "analytics" are not registered anywhere but are still
            // initialised below.
            if (IPay.TYPE.equals(plugin.getType())) {//register pay plugin
                UGPay.getInstance().registerPlugin(plugin);
            } else if ("analytics".equals(plugin.getType())) {//register analytics plugin
                UGAnalytics.getInstance().registerPlugin(plugin);
            }
            // init runs after registration, so a pay plugin is already UGPay's current component
            // when its init executes.
            plugin.getPlugin().init(context, plugin.getParams());
        }
    }

    private List<PluginInfo> loadFromFile(Context context) {
        String pluginsJson = ApkHelper.loadAssetFile(context, "ug_plugins.json");
        if (TextUtils.isEmpty(pluginsJson)) {
            Log.w("UGSDK", "there is no plugin in ug_plugins.json");
            return new ArrayList<>();
        }
        List<PluginInfo> plugins = new ArrayList<>();
        try {
            // A malformed array or a non-object entry throws JSONException, which ends the loop.
            // Plugins parsed before that point are still returned.
            JSONArray array = new JSONArray(pluginsJson);
            for (int i = 0; i < array.length(); ++i) {
                PluginInfo plugin = parsePlugin(array.getJSONObject(i));
                if (plugin != null) {
                    plugins.add(plugin);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return plugins;
    }

    private PluginInfo parsePlugin(JSONObject json) {
        try {
            PluginInfo pluginInfo = new PluginInfo();
            // optString returns an empty string for missing keys, so the fields are never null.
            pluginInfo.setType(json.optString("type"));
            pluginInfo.setClazz(json.optString("class"));
            pluginInfo.setName(json.optString("name"));
            //params
            JSONObject jsonParams = json.optJSONObject("params");
            if (jsonParams != null) {
                UGParams params = new UGParams();
                Iterator<String> it = jsonParams.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    // Non-string values such as numbers or booleans are stored as their text.
                    String value = jsonParams.optString(key, null);
                    params.put(key, value);
                }
                pluginInfo.setParams(params);
            }
            //instance plugin
            if (!TextUtils.isEmpty(pluginInfo.getClazz())) {
                pluginInfo.setPlugin((IPlugin) ClassUtils.doNoArgsInstance(pluginInfo.getClazz()));
            }
            return pluginInfo;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("UGSDK", "parse plugin with exception:" + json.toString());
        }
        return null;
    }

}
