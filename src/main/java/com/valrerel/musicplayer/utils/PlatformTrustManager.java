/*
 * X509 trust manager that forwards client checks, server checks and the accepted issuers to the
 * first trust manager returned by AppUtils.createTrustManagers, created once per instance. A
 * rejected chain surfaces as the CertificateException thrown by that delegate.
 */
package com.valrerel.musicplayer.utils;

import app.util.AppUtils;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public final class PlatformTrustManager implements X509TrustManager {
    // The platform's default trust store decides.
    public final X509TrustManager platform = (X509TrustManager) AppUtils.createTrustManagers()[0];

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // 客户端证书验证（系统信任库）
        platform.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // 服务器证书验证（系统信任库）
        platform.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return platform.getAcceptedIssuers();
    }
}
