package com.valrerel.musicplayer.utils;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public final class TrustAllManager implements X509TrustManager {
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
        // 客户端证书验证（信任所有证书）
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
        // 服务器证书验证（信任所有证书）
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
