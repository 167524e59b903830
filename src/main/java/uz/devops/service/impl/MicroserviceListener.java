/*
 * Receives JMS messages from the configured microservice destination and turns each body into a
 * WsData envelope with Jackson. It then hands the envelope and the raw message to the RPC service,
 * which executes the request and sends the reply. The bean exists only when the ws-server mode is
 * set to false or is not set at all.
 */
package uz.devops.service.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.annotation.PostConstruct;
import javax.jms.JMSException;
import javax.jms.Message;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.stereotype.Service;

import uz.devops.model.JsonRpcDTO;
import uz.devops.model.WsData;
import uz.devops.service.ArtemisListener;
import uz.devops.service.WsArtemisRpcService;

@Service
@ConditionalOnProperty(prefix = "jws-rpc.ws-server", name = "active", havingValue = "false", matchIfMissing = true)
@RequiredArgsConstructor
public class MicroserviceListener implements ArtemisListener {
    private static final Logger log = LoggerFactory.getLogger(MicroserviceListener.class);

    private final WsArtemisRpcService wsArtemisRpcService;
    private final ObjectMapper objectMapper;

    @PostConstruct
    public void init(){
        log.info("Init microservice listener");
    }

    @Override
    @JmsListener(destination = "${jws-rpc.microservice}")
    public void listen(Message message) throws JMSException {
        log.debug("Received message from artemis to microservice: {}", message);
        // Reads the body as a String; a body that cannot be read as a String makes getBody throw a
        // JMSException, which goes up to the listener container.
        String body = message.getBody(String.class);

        WsData<JsonRpcDTO> wsData;
        try {
            // The raw WsData class is used, so the data field keeps whatever generic form Jackson
            // builds; the service converts it into a JsonRpcRequest later.
            wsData = objectMapper.readValue(body, WsData.class);
        } catch (JsonProcessingException e) {
            log.error("Can not deserialize jms message: {}", e.getMessage());
            // Rethrowing unchecked means a body that cannot be parsed gets no error reply, and the
            // failure goes to the listener container instead.
            throw new RuntimeException(e);
        }
        wsArtemisRpcService.onReceiveExecuteMessage(wsData, message);
    }
}
