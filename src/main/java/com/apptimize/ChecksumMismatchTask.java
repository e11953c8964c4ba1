package com.apptimize;

class ChecksumMismatchTask extends UiTask {
    final ServiceClient outer;
    final String name;
    final long msgChecksum;
    final long myChecksum;

    ChecksumMismatchTask(ServiceClient serviceClient, String str, long j, long j2) {
        this.outer = serviceClient;
        this.name = str;
        this.msgChecksum = j;
        this.myChecksum = j2;
    }

    public void run() {
        ThreadPool.run(ServiceClient.TAG, new ChecksumMismatchAction(this));
    }
}
