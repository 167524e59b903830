package uz.devops.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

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

        assertEquals(objectMapper.readTree("{\"reply\":false,\"data\":{\"id\":1,\"jsonrpc\":\"2.0\",\"result\":5,\"error\":null,\"method\":\"sum\"}}"),
            read(jmsTemplate.receive("example.gateway")));
    }

    @Test
    void replyFlagAnswersToReplyTo() throws Exception {
        Message reply = jmsTemplate.sendAndReceive("example.microservice", session -> {
            TextMessage request = session.createTextMessage(SUM.formatted(true));
            request.setJMSCorrelationID("sum-1");
            return request;
        });

        assertEquals(5, read(reply).at("/data/result").asInt());
        assertEquals("sum-1", reply.getJMSCorrelationID());
    }

    @Test
    void unknownMethodAndWrongVersionSendNothing() {
        jmsTemplate.convertAndSend("example.microservice", SUM.formatted(false).replace("\"sum\"", "\"missing\""));
        jmsTemplate.convertAndSend("example.microservice", SUM.formatted(false).replace("2.0", "1.0"));

        assertNull(jmsTemplate.receive("example.gateway"));
    }

    @Test
    void sendPutsEnvelopeOnQueue() throws Exception {
        WsData<?> envelope = objectMapper.readValue(SUM.formatted(true), WsData.class);
        wsArtemisRpcService.send("example.other", envelope);

        assertEquals(objectMapper.readTree(SUM.formatted(true)), read(jmsTemplate.receive("example.other")));
    }

    JsonNode read(Message message) throws Exception {
        return objectMapper.readTree(message.getBody(String.class));
    }
}
