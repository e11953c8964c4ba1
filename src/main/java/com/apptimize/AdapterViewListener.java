package com.apptimize;

import android.widget.AdapterView;

// Told when an adapter view it watches lays out or gets a new adapter.
interface AdapterViewListener {
    void onAdapterViewChanged(AdapterView<?> view);
}
