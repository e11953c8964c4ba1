package com.apptimize;

// The HTTP method of a request.
enum RequestType {
    GET, POST
}
