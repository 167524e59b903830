/*
 * Blocking variant of the RPC service, used when jws-rpc.reactive is false or not set. The
 * envelope data is converted to a JsonRpcRequest and run synchronously by the processor. The
 * resulting JsonRpcResponse replaces the envelope data and is sent either to the gateway
 * destination or back through the received message's callback. Any failure becomes an error
 * response through sendError, which uses the same routing.
 */
package uz.devops.service.impl;

import com.fasterxml.jackson.databind.ObjectMapper;

import javax.jms.JMSException;
import javax.jms.Message;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

import uz.devops.config.JWsRpcProperties;
import uz.devops.model.JsonRpcDTO;
import uz.devops.model.JsonRpcRequest;
import uz.devops.model.JsonRpcResponse;
import uz.devops.model.WsData;
import uz.devops.service.ArtemisClient;
import uz.devops.service.WsArtemisRpcService;
import uz.devops.service.WsRpcProcessor;
import uz.devops.util.WsRpcProcessorUtil;

@ConditionalOnProperty(prefix = "jws-rpc", name = "reactive", havingValue = "false", matchIfMissing = true)
@Service
@RequiredArgsConstructor
public class WsArtemisRpcServiceImpl implements WsArtemisRpcService {
    private final static Logger log = LoggerFactory.getLogger(WsArtemisRpcServiceImpl.class);

    private final ArtemisClient artemisClient;
    private final WsRpcProcessor wsRpcProcessor;
    private final JWsRpcProperties properties;
    private final ObjectMapper objectMapper;
    private final WsRpcProcessorUtil util;

    @Override
    public void send(String destination, WsData<?> wsData) {
        log.debug("Send jms to destination: {}, request: {}", destination, wsData);
        artemisClient.send(destination, wsData);
    }

    @Override
    public void onReceiveExecuteMessage(WsData<JsonRpcDTO> wsData, Message message) {
        log.info("message from artemis: {}", wsData);
        // Declared outside the try so the catch block can pass the error mapper the converted
        // request, or null when the conversion failed.
        JsonRpcRequest request = null;
        try {
            request = objectMapper.convertValue(wsData.getData(), JsonRpcRequest.class);
            var response = wsRpcProcessor.process(request);
            // Relies on the blocking processor returning a JsonRpcResponse; any other type throws
            // here and ends in the error path.
            wsData.setData((JsonRpcResponse) response);

            // The reply flag picks the route: false sends to the gateway, true answers through the
            // received message's callback.
            if (!wsData.getReply()) sendToGateway(wsData);
            else replyToCallBack(wsData, message);
        } catch (Exception e) {
            // Validation, lookup, execution and send failures all end here and are logged. No
            // exception reaches the listener; the caller gets an error response by the same route.
            log.warn("Can not process request: {}", e.getMessage());
            sendError(wsData, request, e, message);
        }
    }

    private void sendError(WsData<JsonRpcDTO> wsData, JsonRpcRequest request, Throwable e, Message message) {
        // The error response replaces the envelope data; request is null if the conversion failed.
        wsData.setData(util.mapError(request, e));
        try {
            if (!wsData.getReply()) sendToGateway(wsData);
            else replyToCallBack(wsData, message);
        } catch (Exception ex) {
            // A failure here is only logged, so nothing reaches the listener from sendError.
            log.warn("Can not send error response: {}", ex.getMessage());
        }
    }

    private void sendToGateway(WsData<? super JsonRpcDTO> wsData) {
        send(properties.getGateway(), wsData);
    }

    private void replyToCallBack(WsData<? super JsonRpcDTO> wsData, Message message) throws JMSException {
        artemisClient.callBackMessage(wsData, message);
    }
}
