package cn.quanoto.network;

import cn.hutool.extra.spring.SpringUtil;

import java.time.Duration;
import java.util.Collection;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
/**
 * 网络模块配置
 *
 */
public class NetworkAutoConfigure {

    private final NetworkProperties networkProperties;

    public NetworkAutoConfigure(NetworkProperties networkProperties) {
        this.networkProperties = networkProperties;
    }

    @Bean
    @ConditionalOnMissingBean
    /**
     * 能让restTemplate具备超时
     */
    public RestTemplate restTemplate(RestTemplateBuilder restTemplateBuilder){
        // Bean name is built from the enum code, e.g. OkHttp gives
        // "rivers100-okhttp-rest-template"; an unset type stays Native.
        String factoryName = String.format("rivers100-%s-rest-template", networkProperties.getType().getCode());
        IClient client = SpringUtil.getBean(factoryName);
        if(client==null){throw new RuntimeException("在设置restTemplate时 类型不对");}

        // interceptors() may hand back a new collection on each call, so the one added to is kept
        // and passed to the builder.
        Collection<ClientHttpRequestInterceptor> interceptors = client.interceptors();
        interceptors.addAll(networkProperties.getInterceptors());

        // Timeouts are seconds here and are applied before requestFactory, so the builder passes
        // them to the factory init() returns. Each builder method returns a new builder, so the
        // result is kept.
        restTemplateBuilder = restTemplateBuilder
            .setConnectTimeout(Duration.ofSeconds(networkProperties.getConnectTimeout()))
            .setReadTimeout(Duration.ofSeconds(networkProperties.getReadTimeout()))
            .requestFactory(client::init)
            .interceptors(interceptors)
            .rootUri(networkProperties.getRootUri()==null?"":networkProperties.getRootUri());
        // Runs after the other settings; defaultHeader returns a new builder, so the one handed
        // back is built.
        return client.defaultHeaders(restTemplateBuilder).build();
    }
}
