package cn.quanoto.network;

import java.util.Arrays;

/**
 * Rest 枚举定义
 */
public enum RestEnums {
    /**
     * 使用apache 的 http client 构造器
     */
    HttpClient("httpClient","apache httpClent"),

    /**
     * 使用okHttp
     */
    OkHttp("okhttp","OkHttp"),

    /**
     * 使用jdk远程请求
     */
    Native("native","jdk request");



    private final String code;
    private final String desc;

    RestEnums(String code,String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * 获取相应枚举 ,没有就是原始
     *
     * @param code 代码
     * @return {@link RestEnums}
     */
    public static RestEnums valuesOf(String code){
        // Unknown or null code falls back to Native instead of throwing; code.equals is
        // case-sensitive, so "OkHttp" does not match "okhttp".
        return Arrays.stream(RestEnums.values()).filter(x->x.code.equals(code)).findFirst().orElse(Native);
    }

    public String getCode() {
        return this.code;
    }

    public String getDesc() {
        return this.desc;
    }
}
