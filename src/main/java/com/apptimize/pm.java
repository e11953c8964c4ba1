package com.apptimize;

import java.util.HashMap;

class pm extends HashMap<String, Object> {
    pm(TestManager manager, String name, Object obj) {
        this.this$0 = manager;
        this.val$name = name;
        this.val$obj = obj;
        put(name, obj);
    }

    final TestManager this$0;
    final String      val$name;
    final Object val$obj;
}
