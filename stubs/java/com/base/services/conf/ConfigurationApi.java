// Stand-in for the configuration service's client: the service's values come from a properties
// file (system property "configuration.file", default stubs/config/configuration.properties),
// read on every request.
package com.base.services.conf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.base.microservicesbase.ResultCallback;
import com.base.microservicesbase.exception.ConfigRequestException;
import com.base.microservicesbase.exception.NoNetworkException;
import com.base.microservicesbase.exception.ProcessException;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ConfigurationApi {

    /**
     * Answers on the main thread: onSuccess with every value the service holds, or onError with a
     * ProcessException when the service's file can't be read. The params are not used.
     */
    public static void getConfiguation(Context context, String key, Map<String, Object> params,
            final ResultCallback<Map<String, String>> callback)
            throws ConfigRequestException, ProcessException, NoNetworkException {
        if (TextUtils.isEmpty(key)) {
            throw new ConfigRequestException("no key");
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            throw new NoNetworkException("no network");
        }
        final Map<String, String> values = new HashMap<>();
        Exception error = null;
        String path = System.getProperty("configuration.file", "stubs/config/configuration.properties");
        try (Reader in = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            Properties p = new Properties();
            p.load(in);
            for (String name : p.stringPropertyNames()) {
                values.put(name, p.getProperty(name));
            }
        } catch (IOException e) {
            error = new ProcessException(path + ": " + e);
        }
        final Exception failure = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    callback.onError(failure);
                } else {
                    callback.onSuccess(values);
                }
            }
        });
    }
}
