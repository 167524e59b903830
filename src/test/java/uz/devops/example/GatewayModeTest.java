/*
 * Starts the example application with jws-rpc.ws-server.active=true and asserts that no
 * MicroserviceListener bean is created in that mode.
 */
package uz.devops.example;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;

import uz.devops.service.impl.MicroserviceListener;

@SpringBootTest(properties = "jws-rpc.ws-server.active=true")
class GatewayModeTest {
    @Autowired
    ApplicationContext context;

    @Test
    void noListenerInGatewayApplication() {
        // getBeansOfType also counts subclasses, so any listener subtype fails the check.
        assertTrue(context.getBeansOfType(MicroserviceListener.class).isEmpty());
    }
}
