package com.apptimize;

import java.io.IOException;
import java.net.HttpURLConnection;

// A request ready to go: send() writes the body and returns the connection to read the response from.
interface MessageSink {
    HttpURLConnection send(byte[] body) throws IOException;
}
