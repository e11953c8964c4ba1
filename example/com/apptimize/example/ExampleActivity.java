package com.apptimize.example;

import android.app.Activity;
import android.os.Bundle;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeOptions;

import java.util.Properties;

// The smallest app part that starts the SDK: setup with an app key and the server address, then a few calls.
public class ExampleActivity extends Activity {
    public static final String APP_KEY = "example-app-key";
    public static final String SERVER = "server";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Properties properties = new Properties();
        properties.setProperty("", getIntent().getStringExtra(SERVER));
        ApptimizeOptions options = new ApptimizeOptions();
        options.setUpdateMetaDataTimeout(5000L);
        Apptimize.setup(this, APP_KEY, properties, options);
    }

    public String report() {
        return "ready=" + Apptimize.isReady()
                + " tests=" + Apptimize.getTestInfo().keySet()
                + " color=" + Apptimize.getString("color", "blue")
                + " userId=" + Apptimize.getUserId();
    }
}
