package com.galtetia.util;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Records the most recent server chain it was asked to check, then passes it to the delegate for
 * the real decision. Client checks are not supported; accepted issuers are the delegate's.
 */
final class ChainCapturingTrustManager implements javax.net.ssl.X509TrustManager {

    ChainCapturingTrustManager(X509TrustManager delegate) {

        this.delegate = delegate;
    }

    public final X509Certificate[] getAcceptedIssuers() {

        return delegate.getAcceptedIssuers();
    }

    public final void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {

        throw new UnsupportedOperationException();
    }

    public final void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        // Stored before delegating, so the chain is kept even when the delegate rejects it.
        lastChain = chain;
        delegate.checkServerTrusted(chain, authType);
    }

    private final X509TrustManager delegate;
    X509Certificate[] lastChain;
}
