package com.apptimize;

// A source of values sent along with the configuration requests.
interface ExtraSource {
}
