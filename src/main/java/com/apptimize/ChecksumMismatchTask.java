/*
 * Carries a name and two checksums: the one from a message and the local one. On run, it hands
 * itself to a ChecksumMismatchAction started through ThreadPool under ServiceClient.TAG.
 */
package com.apptimize;

class ChecksumMismatchTask extends UiTask {
    final ServiceClient outer;
    final String name;
    final long msgChecksum;
    final long myChecksum;

    ChecksumMismatchTask(ServiceClient serviceClient, String name, long msgChecksum, long myChecksum) {
        this.outer = serviceClient;
        this.name = name;
        this.msgChecksum = msgChecksum;
        this.myChecksum = myChecksum;
    }

    public void run() {
        ThreadPool.run(ServiceClient.TAG, new ChecksumMismatchAction(this));
    }
}
