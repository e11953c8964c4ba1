package com.apptimize;

// Owner of the request factory used for server requests.
class ConnectionProvider {
}
