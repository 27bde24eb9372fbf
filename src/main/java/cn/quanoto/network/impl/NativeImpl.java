/*
 * Supplies a Spring ClientHttpRequestFactory built on the JDK's own HTTP connections, reading no
 * configuration and adding no interceptors.
 */
package cn.quanoto.network.impl;

import cn.quanoto.network.IClient;

import java.util.ArrayList;
import java.util.Collection;

import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.stereotype.Component;

@Component("rivers100-native-rest-template")
public class NativeImpl implements IClient {

    /**
     * 初始化RestTemplate请求工厂
     */
    @Override
    public ClientHttpRequestFactory init() {
        // Each call makes a new factory with default settings.
        return new SimpleClientHttpRequestFactory();
    }

    @Override
    public Collection<ClientHttpRequestInterceptor> interceptors() {
        return new ArrayList<>();
    }
}
