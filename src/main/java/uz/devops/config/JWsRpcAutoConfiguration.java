package uz.devops.config;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigurationExcludeFilter;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.FilterType;

/**
 * Registers the listener, services and processors of uz.devops in the application that adds the jar.
 */
@AutoConfiguration
@ComponentScan(basePackages = "uz.devops",
    excludeFilters = @ComponentScan.Filter(type = FilterType.CUSTOM, classes = AutoConfigurationExcludeFilter.class))
@EnableConfigurationProperties(JWsRpcProperties.class)
public class JWsRpcAutoConfiguration {
}
