package com.apptimize;

import java.security.cert.X509Certificate;
import java.util.HashMap;

// Event payload naming a signing certificate.
class CertificateEvent extends HashMap<String, Object> {
    CertificateEvent(X509Certificate cert) {
        put("", cert.getSubjectX500Principal().getName());
    }
}
