package com.apptimize;

import java.lang.reflect.Method;

// A view node: b_ plus refresh, reparenting, freezing and setter-hook callbacks.
interface lx extends b_ {
    void h();
    void a(b_ source, Integer index);
    void e();
    void g();
    void f();
    void a(PropertyKey key, Method nativeMethod);
    void i();
    void d();
}
