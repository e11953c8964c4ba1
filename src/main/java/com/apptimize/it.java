package com.apptimize;

final class it {
    static final String a = it.class.getSimpleName();
}
