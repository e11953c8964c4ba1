package com.apptimize;

// Records a changed value on its binding (posted to the main thread).
class ud implements Runnable {
    private final Object object;
    private final int value;
    private final m9 binding;

    ud(ct owner, Object object, int value, m9 binding) {
        this.object = object;
        this.value = value;
        this.binding = binding;
    }

    @Override
    public void run() {
        binding.a(object, value);
    }
}
