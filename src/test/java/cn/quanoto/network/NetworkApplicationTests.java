/*
 * Starts a local JDK HttpServer on a free port and boots NetworkApplication with command-line
 * properties, then checks the configured RestTemplate. Each check either sends real requests to
 * the server or reads private fields of the built request factory by reflection. The server is
 * shared by all tests, so startServer must run first to set root, and stopServer runs last.
 */
package cn.quanoto.network;

import cn.quanoto.network.impl.HttpClientImpl;
import cn.quanoto.network.impl.OkHttpImpl;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * 启动程序,经 RestTemplate 请求本机 127.0.0.1 上的测试服务
 */
class NetworkApplicationTests {

    private static HttpServer server;
    private static String root;

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 lets the OS choose a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // 回显以 X- 开头的请求头
        server.createContext("/echo", exchange -> {
            // TreeMap sorts the echoed names so the response text is deterministic, e.g.
            // "echo{X-other=c, X-test=a,b}".
            Map<String, String> headers = new TreeMap<>();
            exchange.getRequestHeaders().forEach((k, v) -> {
                // The JDK server normalises header names to one leading capital and lower case
                // after it, so "X-Test" is seen as "X-test".
                if (k.startsWith("X-")) {
                    headers.put(k, String.join(",", v));
                }
            });
            byte[] body = ("echo" + headers).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/slow", exchange -> {
            try {
                // Three seconds is well past the read-timeout=1 used below, so the client gives up
                // before any response arrives.
                Thread.sleep(3000);
            } catch (InterruptedException ignored) {
            }
            // A length of -1 sends the status with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        // A cached pool lets a sleeping /slow handler run without blocking /echo requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        // Built after start() so it holds the port actually bound.
        root = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    /**
     * Uses an absolute URL, so it works whether or not a root-uri is set; the context is closed
     * before returning.
     */
    private static String echo(SpringApplication application, String... args) {
        try (ConfigurableApplicationContext context = application.run(args)) {
            return context.getBean(RestTemplate.class).getForObject(root + "/echo", String.class);
        }
    }

    /**
     * The factory is returned after its context closes; callers only inspect its configuration.
     */
    private static ClientHttpRequestFactory factory(String... args) {
        try (ConfigurableApplicationContext context = SpringApplication.run(NetworkApplication.class, args)) {
            return context.getBean(RestTemplate.class).getRequestFactory();
        }
    }

    @Test
    void startsWithShippedSettings() {
        try (ConfigurableApplicationContext context = SpringApplication.run(NetworkApplication.class)) {
            // Only checks that the default configuration starts and yields a RestTemplate bean.
            context.getBean(RestTemplate.class);
        }
        // 不设 type 时用原始实现
        assertInstanceOf(SimpleClientHttpRequestFactory.class, factory("--rivers100.network.type="));
    }

    /**
     * JUnit converts the second column's class name into a Class for the instanceof check.
     */
    @ParameterizedTest
    @CsvSource({
        "httpClient, org.springframework.http.client.HttpComponentsClientHttpRequestFactory",
        "okhttp, org.springframework.http.client.OkHttp3ClientHttpRequestFactory",
        "native, org.springframework.http.client.SimpleClientHttpRequestFactory"})
    void typeRootUriAndReadTimeoutReachTheClient(String type, Class<?> factoryType) {
        try (ConfigurableApplicationContext context = SpringApplication.run(NetworkApplication.class,
                "--rivers100.network.type=" + type, "--rivers100.network.root-uri=" + root,
                "--rivers100.network.read-timeout=1")) {
            RestTemplate restTemplate = context.getBean(RestTemplate.class);
            assertInstanceOf(factoryType, restTemplate.getRequestFactory());
            // "/echo" resolves against root-uri; "{}" shows no X- headers are sent by default.
            assertEquals("echo{}", restTemplate.getForObject("/echo", String.class));
            // The 1-unit read timeout fires before /slow answers, surfacing as
            // ResourceAccessException.
            assertThrows(ResourceAccessException.class, () -> restTemplate.getForObject("/slow", String.class));
        }
    }

    @Test
    void sendsDefaultHeaders() {
        // Both map entries arrive as request headers, renamed and sorted by the server as above.
        assertEquals("echo{X-other=c, X-test=a,b}", echo(new SpringApplication(NetworkApplication.class),
                "--rivers100.network.default-headers.X-Test=a,b", "--rivers100.network.default-headers.X-Other=c"));
    }

    @Test
    void runsInterceptorsSetOnProperties() {
        ClientHttpRequestInterceptor interceptor = (request, body, execution) -> {
            request.getHeaders().add("X-Intercepted", "yes");
            return execution.execute(request, body);
        };
        SpringApplication application = new SpringApplication(NetworkApplication.class);
        // The initializer registers the post-processor before refresh, so it sees the bound
        // NetworkProperties and injects an interceptor that properties alone cannot express.
        application.addInitializers(context -> context.getBeanFactory().addBeanPostProcessor(new BeanPostProcessor() {
            @Override
            public Object postProcessAfterInitialization(Object bean, String beanName) {
                if (bean instanceof NetworkProperties) {
                    ((NetworkProperties) bean).setInterceptors(Collections.singletonList(interceptor));
                }
                return bean;
            }
        }));
        // The interceptor's header comes back, proving interceptors reach the okhttp client.
        assertEquals("echo{X-intercepted=yes}", echo(application, "--rivers100.network.type=okhttp"));
    }

    @Test
    void httpClientPoolSettings() {
        ClientHttpRequestFactory pooled = factory("--rivers100.network.type=httpClient", "--rivers100.network.http-client.enable-pool=true",
                "--rivers100.network.http-client.pool-max-total=7", "--rivers100.network.http-client.pool-max-per-route=3",
                "--rivers100.network.http-client.connection-request-timeout=2");
        PoolingHttpClientConnectionManager manager = connectionManager(pooled);
        assertEquals(7, manager.getMaxTotal());
        assertEquals(3, manager.getDefaultMaxPerRoute());
        // The property value 2 is expected as 2000 ms in the private requestConfig.
        assertEquals(2000, ((RequestConfig) ReflectionTestUtils.getField(pooled, "requestConfig")).getConnectionRequestTimeout());

        // 不启用连接池时保留 HttpClientBuilder 自带的连接管理器
        NetworkProperties properties = new NetworkProperties();
        properties.setHttpClient(new NetworkProperties.HttpClientConf());
        // Built directly without Spring and with pooling left unset; 20 is the max total of the
        // manager that is kept.
        assertEquals(20, connectionManager(new HttpClientImpl(properties).init()).getMaxTotal());
    }

    private static PoolingHttpClientConnectionManager connectionManager(ClientHttpRequestFactory factory) {
        // Reads the private connManager field of the underlying HttpClient.
        return (PoolingHttpClientConnectionManager) ReflectionTestUtils.getField(
                ((HttpComponentsClientHttpRequestFactory) factory).getHttpClient(), "connManager");
    }

    @Test
    void okHttpPoolSettings() {
        // The OkHttp factory keeps its OkHttpClient in a private client field.
        OkHttpClient pooled = (OkHttpClient) ReflectionTestUtils.getField(factory("--rivers100.network.type=okhttp",
                "--rivers100.network.ok-http3.enable-pool=true", "--rivers100.network.ok-http3.max-idle-connections=7",
                "--rivers100.network.ok-http3.keep-alive-duration=9", "--rivers100.network.ok-http3.write-timeout=4"), "client");
        // ConnectionPool holds its limits in a delegate object, read reflectively.
        Object pool = ReflectionTestUtils.getField(pooled.connectionPool(), "delegate");
        assertEquals(7, ReflectionTestUtils.getField(pool, "maxIdleConnections"));
        // keep-alive-duration 9 is expected as nine seconds in nanoseconds.
        assertEquals(TimeUnit.SECONDS.toNanos(9), ReflectionTestUtils.getField(pool, "keepAliveDurationNs"));
        // write-timeout 4 is expected as 4000 ms.
        assertEquals(4000, pooled.writeTimeoutMillis());

        // 不启用连接池时沿用 OkHttp 默认连接池,写超时仍生效
        NetworkProperties properties = new NetworkProperties();
        properties.setOkHttp3(new NetworkProperties.OkHttp3Conf());
        OkHttpClient unpooled = (OkHttpClient) ReflectionTestUtils.getField(new OkHttpImpl(properties).init(), "client");
        // Five idle connections is what the unpooled client's default pool is expected to allow.
        assertEquals(5, ReflectionTestUtils.getField(ReflectionTestUtils.getField(unpooled.connectionPool(), "delegate"), "maxIdleConnections"));
        // An untouched OkHttp3Conf is expected to still set a 30000 ms write timeout.
        assertEquals(30000, unpooled.writeTimeoutMillis());
    }
}
