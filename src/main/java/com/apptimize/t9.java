package com.apptimize;

final class t9 {
}
