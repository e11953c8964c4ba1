package com.apptimize;

import org.json.JSONObject;

public interface d {
    void b(JSONObject dictionary);

    void c(JSONObject dictionary);

    void d(JSONObject dictionary);

    void a(JSONObject dictionary);

    void e(JSONObject dictionary);

    void f(JSONObject dictionary);

    void a();
}
