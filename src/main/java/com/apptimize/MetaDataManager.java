package com.apptimize;

import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

// ConfigManager that also keeps the MetaMetaData of the metadata it last adopted.
final class MetaDataManager extends ConfigManager {
    final AtomicReference<MetaMetaData> metaMetaDataStore = new AtomicReference<MetaMetaData>();

    MetaDataManager(ProviderFactory provider, SessionContext core, SdkCache settings) {
        super(provider, core, settings);
    }

    MetaMetaData getMetaMetaData() {
        return metaMetaDataStore.get();
    }

    @SuppressWarnings("unchecked")
    static void access$500(MetaDataManager manager, ClickEvent metaData, ExperimentState version, MetaMetaData metaMetaData,
                           Set forcedIds, EvaluationContext context) {
        manager.processEvent(metaData, null, null, false, version, forcedIds, context, null);
    }
}
