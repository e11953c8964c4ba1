package com.apptimize;

// A connection to the SDK's server, handed to the ConfigManager.
interface Transport {
}
