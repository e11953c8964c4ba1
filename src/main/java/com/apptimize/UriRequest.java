/*
 * Sends an HTTP request to a fixed URI with a fixed method and headers. It returns the connection
 * so the caller can read the response.
 */
package com.apptimize;

import android.util.Pair;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.List;

final class UriRequest implements MessageSink {
    private final URI uri;
    private final RequestType type;
    private final List<Pair<String, String>> headers;

    UriRequest(URI uri, RequestType type, List<Pair<String, String>> headers) {
        this.uri = uri;
        this.type = type;
        this.headers = headers;
    }

    @Override
    public HttpURLConnection send(byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
        connection.setRequestMethod(type.name());
        for (Pair<String, String> header : headers) {
            // setRequestProperty replaces any earlier value for the same name, so when header
            // names repeat, the last one wins.
            connection.setRequestProperty(header.first, header.second);
        }
        if (body != null) {
            connection.setDoOutput(true);
            // Opening the output stream starts the request, and the finally block closes it even
            // when write fails. A null body writes nothing.
            OutputStream output = connection.getOutputStream();
            try {
                output.write(body);
            } finally {
                output.close();
            }
        }
        return connection;
    }
}
