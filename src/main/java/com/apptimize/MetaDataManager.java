/*
 * Downloads the app's metadata, passes its settings to the SdkCache, parses the same JSON into
 * rules and hands them to a MetaDataUpdateTask with a fresh MetaMetaData. adoptMetaData runs the
 * parsed metadata through processEvent and then records it on target, in that order. Both fetch
 * and adoptMetaData use target without a null check, so it must be set before either runs.
 */
package com.apptimize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

// ConfigManager that also keeps the MetaMetaData of the metadata it last adopted.
final class MetaDataManager extends ConfigManager {
    /**
     * An AtomicReference, so getMetaMetaData on any thread sees the last stored value without
     * taking a lock.
     */
    final AtomicReference<MetaMetaData> metaMetaDataStore = new AtomicReference<MetaMetaData>();
    private final SessionContext core;
    private final SdkCache settings;
    volatile TestManager target;
    /**
     * Counts payloads that parse successfully, so the first adopted payload gets sequence number
     * 1, the second gets 2, and so on.
     */
    private int sequence;

    MetaDataManager(ProviderFactory provider, SessionContext core, SdkCache settings) {
        super(provider, core, settings);
        this.core = core;
        this.settings = settings;
    }

    MetaMetaData getMetaMetaData() {
        return metaMetaDataStore.get();
    }

    // GETs the metadata of the app key from the server address and adopts it; counts the start's metadata latch down.
    void fetch(String serverAddress, String appKey) {
        try {
            // The request URL is the server address, a slash, then the app key; for example, base
            // s and key k give s/k.
            HttpURLConnection connection = (HttpURLConnection) new URL(serverAddress + "/" + appKey).openConnection();
            try {
                int status = connection.getResponseCode();
                // Any status other than 200 is logged and nothing is adopted; both finally blocks
                // still disconnect and count the latch down.
                if (status != HttpURLConnection.HTTP_OK) {
                    ApptimizeLogger.warning(Apptimize.logTag, "" + status);
                    return;
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    // Reads until read returns 0 or -1, appending only the n bytes actually read
                    // from each 4096-byte buffer.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                }
                JSONObject json = new JSONObject(body.toString("UTF-8"));
                // The server settings are applied before the rules are parsed, so they are already
                // in place if ClickEvent.fromJson throws.
                settings.applyServerConfig(json);
                ClickEvent metaData = ClickEvent.fromJson(json, core);
                int seq = ++sequence;
                new MetaDataUpdateTask(this, seq, new MetaMetaData(seq, ExceptionFormatter.getUserId()), metaData,
                        new ExperimentState(), Collections.emptySet(), target.createSnapshot(), null).run();
            } finally {
                connection.disconnect();
            }
        } catch (IOException | JSONException | ValidationException e) {
            ApptimizeLogger.warning(Apptimize.logTag, "", e);
        } finally {
            // The latch is counted down on every path, including the early non-200 return and
            // thrown exceptions, so a start-up wait on it is always released.
            Apptimize.metadataLatch.countDown();
        }
    }

    @SuppressWarnings("unchecked")
    static void adoptMetaData(MetaDataManager manager, ClickEvent metaData, ExperimentState version, MetaMetaData metaMetaData,
                           Set forcedIds, EvaluationContext context) {
        // processEvent runs first, and recordEvent then records the same metadata on target.
        manager.processEvent(metaData, null, null, false, version, forcedIds, context, null);
        manager.target.recordEvent(metaData, null, null, false);
    }
}
