package com.apptimize;

final class ProviderF extends DefaultLibraries {
}
