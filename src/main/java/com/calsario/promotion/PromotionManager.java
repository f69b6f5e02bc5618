/*
 * Reads a JSON config from assets or the file system, stores a promotion flag, key and channel in
 * PreferenceStore, and arranges a one-time install report. loadPromotionConfig parses the "pinfo"
 * object and calls setPromotionPackage, then setPromotionId, then setPromotionChannel;
 * setPromotionPackage reports an event when a stored promotion flag is turned off and calls
 * sendInstallIfNeeded when the flag is on. The static installSender is shared by
 * sendInstallIfNeeded, its result callback and the foreground listener. Static fields cache
 * preference values, which the getters reload when the cache is empty.
 */
package com.calsario.promotion;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.norbelor.report.EventReporter;
import com.tracking.sdk.app.lifecycle.ForegroundListener;
import com.tracking.sdk.app.lifecycle.ForegroundMonitor;
import com.tracking.sdk.callback.InstallCallback;
import com.tracking.sdk.config.AppConfig;
import com.tracking.sdk.storage.prefs.PreferenceStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

import org.json.JSONObject;

public class PromotionManager {

    private static boolean isPromotion;
    private static String promotionId;
    private static String promotionChannel;
    private static String advertisingId;
    private static InstallSender installSender;
    private static ForegroundListener installCallback = new ForegroundListener() {
        @Override
        public void onForegroundChanged(boolean foreground, boolean isRecreate) {
            // The listener can send only while installSender exists and is idle; any result clears
            // installSender, so after a failed attempt the listener does nothing until
            // sendInstallIfNeeded runs again.
            if (foreground && installSender != null && !installSender.isSending() && !TextUtils.isEmpty(AppConfig.getInstance().getSettings().appKey)) {
                installSender.send();
            }
        }
    };

    private static void setPromotionId(String key) {
        promotionId = key;
        PreferenceStore.putString("promotion_id", promotionId);
    }

    public static String getPromotionId() {

        // An empty cache falls back to the stored value, which is then cached.
        return !TextUtils.isEmpty(promotionId) ? promotionId : (promotionId = PreferenceStore.getString("promotion_id"));
    }

    private static void setPromotionChannel(String channel) {
        promotionChannel = channel;
        PreferenceStore.putString("promotion_channel", promotionChannel);
    }

    private static String getDecodedPid() {
        // "unknow" is returned when nothing is stored or decoding throws.
        String pid_c = "unknow";
        try {
            String encodedPid = PreferenceStore.getString("pid_c");
            if (!TextUtils.isEmpty(encodedPid)) {
                pid_c = URLDecoder.decode(encodedPid);
                return pid_c;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pid_c;
    }


    static boolean isGooglePlaySource(String source) {
        // source must be non-null; both the space and plus forms of "(not set)" count here and in
        // isOrganicSource.
        return source.equals("google-play") || source.equals("(not set)") || source.equals("(not+set)");
    }

    static boolean isOrganicSource(String source) {
        return source.equals("organic") || source.equals("(not set)") || source.equals("(not+set)");
    }

    public static boolean isPromotionPackage() {
        // The flag is reloaded from preferences on each call, so the cached field never
        // short-circuits this check.
        isPromotion = PreferenceStore.getInt("is_promotion_package") == 1;
        return isPromotion;
    }

    private static void setPromotionPackage(boolean promotion) {
        // D1 is reported only when the stored flag is on and the new value is off. With a stored
        // pid_c of "a,b" the suffix is "b" and the value is the stored id plus "_b"; with no comma
        // the suffix is empty. The id is the previously stored one, because loadPromotionConfig
        // sets the new id after this call.
        if (isPromotionPackage() && !promotion) {
            String suffix = "";
            String[] split = getDecodedPid().split(",");
            if (split.length >= 2) {
                suffix = split[1];
            }
            EventReporter.report("D1", getPromotionId() + "_" + suffix);
        }
        isPromotion = promotion;
        PreferenceStore.putString("is_promotion_package", isPromotion ? "1" : "0");
        if (isPromotion) {
            sendInstallIfNeeded();
        }
    }

    public static int getOptOutEnabled(Context context) {
        return PreferenceStore.getInt("optoutenabled");
    }

    public static String getAdvertisingId() {
        if (!TextUtils.isEmpty(advertisingId)) {
            return advertisingId;
        }
        advertisingId = PreferenceStore.getString("advertising_id");
        return advertisingId;
    }

    public static void sendInstallIfNeeded() {
        boolean alreadySent = false;
        // The install counts as sent only when the stored flag is exactly "1".
        String sendFlag = PreferenceStore.getString("is_send_install");
        if (sendFlag != null && sendFlag.equals("1")) {
            alreadySent = true;
        }
        if (!alreadySent && !TextUtils.isEmpty(AppConfig.getInstance().getSettings().appKey) && (installSender == null || !installSender.isSending())) {
            if (installSender == null) {
                // Creation is rechecked under the class lock so concurrent callers build one
                // sender.
                synchronized (PromotionManager.class) {
                    if (installSender == null) {
                        installSender = new InstallSender();
                    }
                }
            }
            installSender.setCallback(new InstallCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        synchronized (PromotionManager.class) {
                            // Any result clears installSender so a later call builds a new one;
                            // only "ok" stores the sent flags and removes the listener.
                            installSender = null;
                        }
                        if ("ok".equals(result)) {
                            ForegroundMonitor.getInstance().removeListener(PromotionManager.installCallback);
                            PreferenceStore.putString("is_new_user", "0");
                            PreferenceStore.putString("receive_reffer", "0");
                            PreferenceStore.putString("is_send_install", "1");
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
            // Outside the foreground nothing is sent now; the listener added below sends on the
            // next return to foreground.
            if (AppConfig.getInstance().isForeground()) {
                installSender.send();
            }
            ForegroundMonitor.getInstance().addListener(installCallback);
        }
    }

    public static void loadPromotionConfig() {
        if (AppConfig.getInstance().getContext() != null) {
            // A relative name, so readConfigFile opens it from assets.
            String config = readConfigFile("hola.conf", AppConfig.getInstance().getContext().getResources());
            if (!TextUtils.isEmpty(config)) {
                try {
                    String promotionInfo = new JSONObject(config).optString("pinfo");
                    if (!TextUtils.isEmpty(promotionInfo)) {
                        JSONObject promotionJson = new JSONObject(promotionInfo);
                        // optBoolean yields false when the key is missing, so a config without it
                        // turns the flag off and can trigger the D1 report.
                        setPromotionPackage(promotionJson.optBoolean("isPromotion"));
                        String promotionKey = promotionJson.optString("promotionKey");
                        // Empty values are skipped, so the previously stored key and channel stay
                        // in place.
                        if (!TextUtils.isEmpty(promotionKey)) {
                            setPromotionId(promotionKey);
                        }
                        String channel = promotionJson.optString("promotionSubC");
                        if (!TextUtils.isEmpty(channel)) {
                            setPromotionChannel(channel);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String readConfigFile(String path, Resources resources) {
        String config = null;
        try {
            // Absolute or external storage paths are read from the file system, anything else from assets
            boolean isFilePath = path.startsWith("/") || path.startsWith("\\") || path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath());
            // readStreamAsString closes this stream in its finally block.
            InputStream stream = isFilePath ? new FileInputStream(new File(path)) : resources.getAssets().open(path);
            config = readStreamAsString(stream);
        } catch (Exception e) {
            // Any failure, including a missing file, leaves config null, which loadPromotionConfig
            // treats as empty.
            Log.i("===>", "Configuration file does not exist.");
        }
        return config;
    }

    private static String readStreamAsString(InputStream stream) {
        String text = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            while (true) {
                // Bytes are read one at a time until -1, then decoded as UTF-8 with CRLF endings
                // turned into LF.
                int read = stream.read();
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(read);
            }
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            text = new String(byteArray, "UTF-8");
            text = text.replaceAll("\\r\\n", "\n");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return text;
    }
}
