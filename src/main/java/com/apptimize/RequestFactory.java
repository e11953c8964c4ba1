/*
 * Builds a MessageSink from a URI, a request type and a list of header name-value pairs.
 */
package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.List;

public interface RequestFactory {
    MessageSink createRequest(URI uri, RequestType type, List<Pair<String, String>> headers);
}
