/*
 * Tests the request path end to end over the broker. Requests are put on example.microservice.
 * With reply false, the answer is read from example.gateway; with reply true, it comes back on the
 * temporary reply queue that sendAndReceive creates. The tests also check error codes and that
 * WsArtemisRpcService.send writes an envelope unchanged.
 */
package uz.devops.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.jms.Message;
import javax.jms.TextMessage;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jms.core.JmsTemplate;

import uz.devops.model.WsData;
import uz.devops.service.WsArtemisRpcService;

@SpringBootTest
class JsonRpcOverArtemisTest {
    /**
     * %s takes the reply flag. The failure cases edit this template with string replace, which
     * works because "sum", "2.0" and "[2,3]" each appear once; call applies formatted(true) after
     * those edits.
     */
    static final String SUM = "{\"reply\":%s,\"data\":{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"sum\",\"params\":[2,3]}}";

    @Autowired
    JmsTemplate jmsTemplate;
    @Autowired
    ObjectMapper objectMapper;
    @Autowired
    WsArtemisRpcService wsArtemisRpcService;

    @Test
    void responseGoesToGateway() throws Exception {
        jmsTemplate.convertAndSend("example.microservice", SUM.formatted(false));

        // The two sides are compared as JSON trees, so field order does not matter; "error":null
        // shows that null fields are still serialized.
        assertEquals(objectMapper.readTree("{\"reply\":false,\"data\":{\"id\":1,\"jsonrpc\":\"2.0\",\"result\":5,\"error\":null,\"method\":\"sum\"}}"),
            read(jmsTemplate.receive("example.gateway")));
    }

    @Test
    void replyFlagAnswersToReplyTo() throws Exception {
        // sendAndReceive sets a temporary reply-to and blocks until the answer arrives, so the
        // reply=true path must send there.
        Message reply = jmsTemplate.sendAndReceive("example.microservice", session -> {
            TextMessage request = session.createTextMessage(SUM.formatted(true));
            request.setJMSCorrelationID("sum-1");
            return request;
        });

        assertEquals(5, read(reply).at("/data/result").asInt());
        assertEquals("sum-1", reply.getJMSCorrelationID());
    }

    @Test
    void failuresAreAnsweredWithErrors() throws Exception {
        // The unknown name "missing" gives -32601. divide with [2,0] fails inside the target, and
        // the test expects the unwrapped ArithmeticException message.
        assertEquals(-32601, call(SUM.replace("\"sum\"", "\"missing\"")).at("/data/error/code").asInt());
        assertEquals("/ by zero", call(SUM.replace("sum", "divide").replace("[2,3]", "[2,0]")).at("/data/error/message").asText());
        // Version 1.0 fails validation: the code is -32603, yet the parsed id 1 is still echoed
        // back.
        JsonNode wrongVersion = call(SUM.replace("2.0", "1.0"));
        assertEquals(-32603, wrongVersion.at("/data/error/code").asInt());
        assertEquals(1, wrongVersion.at("/data/id").asInt());
    }

    @Test
    void sendPutsEnvelopeOnQueue() throws Exception {
        WsData<?> envelope = objectMapper.readValue(SUM.formatted(true), WsData.class);
        wsArtemisRpcService.send("example.other", envelope);

        // The received body must equal the original envelope as JSON, so send adds and drops no
        // fields.
        assertEquals(objectMapper.readTree(SUM.formatted(true)), read(jmsTemplate.receive("example.other")));
    }

    JsonNode call(String envelope) throws Exception {
        // Each call sets reply to true, so answers come back on the temporary queue instead of the
        // gateway.
        return read(jmsTemplate.sendAndReceive("example.microservice", session -> session.createTextMessage(envelope.formatted(true))));
    }

    JsonNode read(Message message) throws Exception {
        return objectMapper.readTree(message.getBody(String.class));
    }
}
