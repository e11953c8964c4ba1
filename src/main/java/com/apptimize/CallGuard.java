package com.apptimize;

// Nesting depth of hooked calls on the current thread.
class CallGuard {
    private final ThreadLocal<int[]> depth = new ThreadLocal<int[]>() {
        @Override
        protected int[] initialValue() {
            return new int[1];
        }
    };

    void enter() {
        depth.get()[0]++;
    }

    void exit() {
        depth.get()[0]--;
    }

    int depth() {
        return depth.get()[0];
    }
}
