/*
 * Defines the contract for a pluggable HTTP client. Implementations supply the request factory and
 * interceptors that NetworkAutoConfigure applies to the RestTemplate builder. The default method
 * copies configured headers onto that builder. It looks up NetworkProperties through SpringUtil,
 * so the Spring context must already be running.
 */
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
     * @return {@link RestTemplateBuilder} 带默认请求头的构造器
     * @see  RestTemplateBuilder#defaultHeader(String, String...)
     */
    default RestTemplateBuilder defaultHeaders(RestTemplateBuilder restTemplateBuilder){
        NetworkProperties networkProperties = SpringUtil.getBean(NetworkProperties.class);
        Map<String, List<String>> defaultHeaders = networkProperties.getDefaultHeaders();
        // With no headers configured, the builder is returned unchanged; an empty map adds nothing
        // either.
        if(defaultHeaders==null){return restTemplateBuilder;}

        for (Map.Entry<String, List<String>> header : defaultHeaders.entrySet()) {
            // Each value list becomes varargs, e.g. "Accept" -> ["a","b"] calls
            // defaultHeader("Accept","a","b").
            restTemplateBuilder = restTemplateBuilder.defaultHeader(header.getKey(), header.getValue().toArray(new String[0]));
        }
        return restTemplateBuilder;
    }
}
