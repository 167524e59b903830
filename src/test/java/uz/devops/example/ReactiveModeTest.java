/*
 * Runs the example application with jws-rpc.reactive=true and checks that Mono and Flux results
 * are resolved before the answer is sent. A Mono value reaches the gateway queue, and a Flux
 * arrives as a JSON array. A failing Mono becomes an error, and an empty Mono gives a null result
 * and a null error.
 */
package uz.devops.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jms.core.JmsTemplate;

@SpringBootTest(properties = "jws-rpc.reactive=true")
class ReactiveModeTest {
    /**
     * Params are spliced in raw, so a string argument must carry its own quotes, as "\"Ali\""
     * does; the id here is a string.
     */
    static final String REQUEST = "{\"reply\":%s,\"data\":{\"jsonrpc\":\"2.0\",\"id\":\"r1\",\"method\":\"%s\",\"params\":[%s]}}";

    @Autowired
    JmsTemplate jmsTemplate;
    @Autowired
    ObjectMapper objectMapper;

    @Test
    void monoValueGoesToGateway() throws Exception {
        jmsTemplate.convertAndSend("example.microservice", REQUEST.formatted(false, "greet", "\"Ali\""));

        String body = jmsTemplate.receive("example.gateway").getBody(String.class);
        assertEquals("Hello, Ali", objectMapper.readTree(body).at("/data/result").asText());
    }

    @Test
    void fluxIsAnsweredToReplyToAsList() throws Exception {
        String body = jmsTemplate.sendAndReceive("example.microservice",
            session -> session.createTextMessage(REQUEST.formatted(true, "range", 3))).getBody(String.class);

        // range with 3 emits 1, 2 and 3, which the response carries as the single array [1,2,3].
        assertEquals(objectMapper.readTree("[1,2,3]"), objectMapper.readTree(body).at("/data/result"));
    }

    @Test
    void failuresAndEmptyMonoAreAnswered() throws Exception {
        // share with 4 and 0 fails inside the Mono's callable, and the ArithmeticException message
        // is expected as the error message.
        assertEquals("/ by zero", call("share", "4,0").at("/data/error/message").asText());
        assertEquals(-32601, call("missing", "").at("/data/error/code").asInt());
        JsonNode empty = call("ping", "");
        // at returns a missing node for an absent field, and isNull is false for that, so both
        // fields must be present as JSON null.
        assertTrue(empty.at("/data/result").isNull() && empty.at("/data/error").isNull());
    }

    JsonNode call(String method, String params) throws Exception {
        return objectMapper.readTree(jmsTemplate.sendAndReceive("example.microservice",
            session -> session.createTextMessage(REQUEST.formatted(true, method, params))).getBody(String.class));
    }
}
