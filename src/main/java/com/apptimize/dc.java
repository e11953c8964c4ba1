package com.apptimize;

interface dc {
    void a(Object object, int value);
}
