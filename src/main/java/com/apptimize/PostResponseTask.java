/*
 * Hands an HTTP response, together with the entries posted in that request, to
 * EntryUploader.handleResponse after the worker-thread check. The list and connection are fixed at
 * construction.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

class PostResponseTask extends UiTask {
    final List postedEntries;
    final HttpURLConnection httpURLConnection;
    final EntryUploader outer;

    PostResponseTask(EntryUploader entryUploader, List list, HttpURLConnection httpURLConnection) {
        this.outer = entryUploader;
        this.postedEntries = list;
        this.httpURLConnection = httpURLConnection;
    }

    public void run() {
        EntryUploader.checkWorkerThread(this.outer);
        this.outer.handleResponse(this.postedEntries, this.httpURLConnection);
    }
}
