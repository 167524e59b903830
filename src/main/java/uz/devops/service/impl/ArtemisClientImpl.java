/*
 * Serializes WsData envelopes to JSON with the shared ObjectMapper and sends them as text. An
 * envelope goes either to a named destination or to the reply-to of a received message, with that
 * message's correlation ID copied over. Both paths go through toJson, so a serialization failure
 * surfaces as UncheckedIOException.
 */
package uz.devops.service.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.UncheckedIOException;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;

import lombok.RequiredArgsConstructor;

import org.springframework.jms.core.JmsTemplate;
import org.springframework.stereotype.Service;

import uz.devops.model.WsData;
import uz.devops.service.ArtemisClient;

/**
 * Writes envelopes as JSON text messages, to a queue or to the reply-to of a received message.
 */
@Service
@RequiredArgsConstructor
public class ArtemisClientImpl implements ArtemisClient {
    private final JmsTemplate jmsTemplate;
    private final ObjectMapper objectMapper;

    @Override
    public void send(String destination, WsData<?> wsData) {
        jmsTemplate.convertAndSend(destination, toJson(wsData));
    }

    @Override
    public void callBackMessage(WsData<?> wsData, Message message) throws JMSException {
        // The correlation ID is read before the message-creation callback and set on the reply, so
        // the requester can pair the reply with its request, as replyFlagAnswersToReplyTo checks.
        String correlationId = message.getJMSCorrelationID();
        jmsTemplate.send(message.getJMSReplyTo(), session -> {
            TextMessage reply = session.createTextMessage(toJson(wsData));
            reply.setJMSCorrelationID(correlationId);
            return reply;
        });
    }

    /**
     * JsonProcessingException is checked, so it is wrapped in an unchecked exception; this lets
     * toJson be called from the callback and from send, neither of which declares it.
     */
    private String toJson(WsData<?> wsData) {
        try {
            return objectMapper.writeValueAsString(wsData);
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }
}
