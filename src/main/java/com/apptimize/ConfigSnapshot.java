package com.apptimize;

// The configuration in force for one key, as SessionContext.getConfig() and Store's config source give it.
public class ConfigSnapshot {
}
