/*
 * Builds a Spring ClientHttpRequestFactory backed by Apache HttpClient, using the
 * NetworkProperties passed to the constructor. init() reads the HttpClient section on each call.
 * If that section is absent, it builds a default client. Otherwise it applies an optional pooling
 * connection manager and a connection-request timeout. interceptors() adds nothing and returns an
 * empty list.
 */
package cn.quanoto.network.impl;

import cn.quanoto.network.IClient;
import cn.quanoto.network.NetworkProperties;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.stereotype.Component;

@Component("rivers100-httpClient-rest-template")
public class HttpClientImpl implements IClient {

    private final NetworkProperties properties;


    public HttpClientImpl(final NetworkProperties networkProperties) {
        properties = networkProperties;
    }

    /**
     * 初始化RestTemplate请求工厂
     */
    @Override
    public ClientHttpRequestFactory init() {
        HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();
        NetworkProperties.HttpClientConf httpClientConf = properties.getHttpClient();

        // A missing section returns here, before the pool and timeout steps, which both read from
        // httpClientConf.
        if (null == httpClientConf) {
            return new HttpComponentsClientHttpRequestFactory(httpClientBuilder.build());
        }

        if (httpClientConf.isEnablePool()) {
            // The total and per-route limits come straight from configuration; with pooling off
            // the builder keeps its own connection handling.
            PoolingHttpClientConnectionManager poolingHttpClientConnectionManager = new PoolingHttpClientConnectionManager();
            poolingHttpClientConnectionManager.setMaxTotal(httpClientConf.getPoolMaxTotal());
            poolingHttpClientConnectionManager.setDefaultMaxPerRoute(httpClientConf.getPoolMaxPerRoute());
            httpClientBuilder.setConnectionManager(poolingHttpClientConnectionManager);
        }

        // The connection manager has to be on the builder before build(), or the client will not
        // use it.
        HttpClient httpClient = httpClientBuilder.build();
        // Example: a configured timeout of 5 becomes 5000 ms on the factory.
        HttpComponentsClientHttpRequestFactory clientHttpRequestFactory = new HttpComponentsClientHttpRequestFactory(httpClient);
        // configured in seconds, the factory expects milliseconds
        clientHttpRequestFactory.setConnectionRequestTimeout(httpClientConf.getConnectionRequestTimeout() * 1000);
        return clientHttpRequestFactory;
    }

    @Override
    public Collection<ClientHttpRequestInterceptor> interceptors() {
        // Each call gets a new list that no other caller shares.
        return new ArrayList<>();
    }
}
