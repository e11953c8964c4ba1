package com.apptimize;

// Records a changed value on its binding (posted to the main thread).
class ValueRecordTask implements Runnable {
    private final Object object;
    private final int value;
    private final ValueBinding binding;

    ValueRecordTask(BindingChangeListener owner, Object object, int value, ValueBinding binding) {
        this.object = object;
        this.value = value;
        this.binding = binding;
    }

    @Override
    public void run() {
        binding.putValue(object, value);
    }
}
