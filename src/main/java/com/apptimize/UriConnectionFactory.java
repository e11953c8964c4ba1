/*
 * Request factory that creates a new UriRequest on each call, passing the given URI, request type
 * and header pairs straight through.
 */
package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.List;

class UriConnectionFactory implements RequestFactory {

    final ConnectionProvider owner;

    UriConnectionFactory(ConnectionProvider owner) {
        this.owner = owner;
    }


    @Override
    public MessageSink createRequest (URI uri, RequestType type, List<Pair<String, String>> headers) {
        return new UriRequest(uri, type, headers);
    }

}
