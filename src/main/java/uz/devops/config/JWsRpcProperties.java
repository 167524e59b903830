package uz.devops.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "jws-rpc")
public class JWsRpcProperties {
    /** Queue that responses without the reply flag are sent to. */
    private String gateway;
}
