package com.apptimize;

final class ky {
}
