package com.apptimize;

class nx {
    static boolean g;
}
