/*
 * Spring Boot entry point that starts the application context, which scans this package for the
 * network beans.
 */
package cn.quanoto.network;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class NetworkApplication {
    public static void main(String[] args) {
        SpringApplication.run(NetworkApplication.class,args);
    }
}
