package cn.quanoto.network;

import cn.hutool.extra.spring.SpringUtil;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpRequestInterceptor;

/**
 * 客户端接口
 */
public interface IClient {
    /**
     * 初始化请求工厂
     *
     * @return {@link ClientHttpRequestFactory}
     */
    ClientHttpRequestFactory init();

    /**
     * 拦截器列表
     *
     * @return {@link Collection}
     */
    Collection<ClientHttpRequestInterceptor> interceptors();

    /**
     * 默认的请求头
     *
     * @param restTemplateBuilder
     * @see  RestTemplateBuilder#defaultHeader(String, String...)
     */
    default void defaultHeaders(RestTemplateBuilder restTemplateBuilder){
        // Looked up at call time rather than injected, because a default interface method has no
        // fields; the Spring context must already be started.
        NetworkProperties networkProperties = SpringUtil.getBean(NetworkProperties.class);
        Map<String, List<String>> defaultHeaders = networkProperties.getDefaultHeaders();
        // No headers configured means the builder is left unchanged.
        if(defaultHeaders==null){return;}

        // Each name maps to a list so one header can carry several values, e.g. Accept: [a, b].
        defaultHeaders.forEach((k, v) -> restTemplateBuilder.defaultHeader(k, v.toArray(new String[0])));
    }
}
