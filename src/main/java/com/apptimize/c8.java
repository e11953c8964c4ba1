package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class c8 {
    public abstract JSONObject e() throws JSONException;

    public abstract int g();

    public abstract List<String> c();

    public abstract List<lo> f();
}
