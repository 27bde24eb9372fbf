/*
 * Binds settings under the prefix below onto fields with defaults. Lombok generates the getters
 * and setters used by binding, by NetworkAutoConfigure and by IClient.defaultHeaders. The type
 * field selects which client bean builds the RestTemplate. The two nested classes hold per-client
 * pool and timeout settings.
 */
package cn.quanoto.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.stereotype.Component;

@Data
@Component
/**
 * 网络相关的配置项
 */
@ConfigurationProperties(prefix = NetworkProperties.PREFIX)
public class NetworkProperties {
    /**
     * Keys are read relative to this prefix, e.g. rivers100.network.connect-timeout sets
     * connectTimeout.
     */
    public static final String PREFIX = "rivers100.network";

    /**
     * 连接超时时间,单位秒
     */
    private Long connectTimeout = 50L;
    /**
     * 读数据超时时间,单位秒
     */
    private Long readTimeout = 30L;

    /**
     * 使用哪种restTemplate实现
     */
    private RestEnums type = RestEnums.Native;

    /**
     * 通用的host
     */
    private String rootUri;

    /**
     * 拦截器列表
     */
    private List<? extends ClientHttpRequestInterceptor> interceptors = new ArrayList<>();

    /**
     * 默认的请求头
     */
    private Map<String, List<String>> defaultHeaders;

    /**
     * Has no initializer, so it stays null unless configuration supplies it.
     */
    private OkHttp3Conf okHttp3;

    private HttpClientConf httpClient;

    /**
     * Both timeouts here are in seconds; keepAliveDuration defaults to 5*60 = 300 seconds.
     */
    @Data
    public static class OkHttp3Conf{
        /**
         * 是否使用连接池
         */
        private boolean enablePool = false;

        /**
         * 写超时设置，单位秒
         */
        private Integer writeTimeout = 30;

        /**
         * 最大闲置连接数
         */
        private Integer maxIdleConnections = 100;

        /**
         * 连接最长空闲时间,单位秒
         */
        private Integer keepAliveDuration = 5*60;
    }

    /**
     * With the defaults, one route can use at most 20 of the 100 pooled connections.
     */
    @Data
    public static class HttpClientConf{
        /**
         * 是否启用连接池
         */
        private boolean enablePool = false;

        /**
         * 连接池的最大连接数
         */
        private Integer poolMaxTotal = 100;

        /**
         * 单个主机的最大并发
         */
        private Integer poolMaxPerRoute = 20;


        /**
         * 请求超时时间,单位秒
         */
        private Integer connectionRequestTimeout = 30;


    }
}
