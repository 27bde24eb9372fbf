/*
 * Builds a Spring ClientHttpRequestFactory backed by OkHttp, using the OkHttp3 section of the
 * NetworkProperties passed to the constructor. If that section is absent, init() returns a factory
 * over a default client. Otherwise it applies an optional connection pool and a write timeout to
 * the builder before building. interceptors() returns an empty list.
 */
package cn.quanoto.network.impl;

import cn.quanoto.network.IClient;
import cn.quanoto.network.NetworkProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.OkHttp3ClientHttpRequestFactory;
import org.springframework.stereotype.Component;

@Component("rivers100-okhttp-rest-template")
public class OkHttpImpl implements IClient {

    private final NetworkProperties properties;


    public OkHttpImpl(final NetworkProperties networkProperties) {
        properties = networkProperties;
    }

    /**
     * 初始化RestTemplate请求工厂
     */
    @Override
    public ClientHttpRequestFactory init() {
        NetworkProperties.OkHttp3Conf okHttp3Conf = properties.getOkHttp3();
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();

        // A missing section returns here, before any setting that reads from okHttp3Conf.
        if (null == okHttp3Conf) {
            return new OkHttp3ClientHttpRequestFactory(builder.build());
        }

        if (okHttp3Conf.isEnablePool()) {
            // Keep-alive is read in seconds: a configured 300 lets idle connections live up to 300
            // seconds, with at most getMaxIdleConnections() kept idle.
            ConnectionPool connectionPool = new ConnectionPool(okHttp3Conf.getMaxIdleConnections(),
                    okHttp3Conf.getKeepAliveDuration(),
                    TimeUnit.SECONDS);

            builder.connectionPool(connectionPool);
        }

        // The write timeout applies whether or not pooling is enabled, and is also read in
        // seconds.
        builder.writeTimeout(okHttp3Conf.getWriteTimeout(), TimeUnit.SECONDS);

        return new OkHttp3ClientHttpRequestFactory(builder.build());
    }

    @Override
    public Collection<ClientHttpRequestInterceptor> interceptors() {
        return new ArrayList<>();
    }
}
