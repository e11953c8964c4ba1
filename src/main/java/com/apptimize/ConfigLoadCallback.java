package com.apptimize;

// Continues SDK start-up once the stored environment has been loaded.
final class ConfigLoadCallback {
    final ConfigurationLoader loader;

    ConfigLoadCallback(ConfigurationLoader loader) {
        this.loader = loader;
    }

    void onLoaded() {
        TaskDispatcher.postAsync(new SdkInitializer(this, false));
    }
}
