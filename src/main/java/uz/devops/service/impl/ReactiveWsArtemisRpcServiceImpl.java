/*
 * Reactive variant of the RPC service, active when jws-rpc.reactive is true. The envelope data is
 * converted to a JsonRpcRequest and passed to the processor, whose result is treated as a Mono of
 * JsonRpcResponse. When the Mono emits, the response replaces the envelope data and is sent either
 * back through the message's callback or to the gateway destination. Failures before subscription
 * and errors signalled by the Mono both go to sendError, which routes an error response the same
 * way.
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

import reactor.core.publisher.Mono;

import uz.devops.config.JWsRpcProperties;
import uz.devops.model.JsonRpcDTO;
import uz.devops.model.JsonRpcRequest;
import uz.devops.model.JsonRpcResponse;
import uz.devops.model.WsData;
import uz.devops.service.ArtemisClient;
import uz.devops.service.WsArtemisRpcService;
import uz.devops.service.WsRpcProcessor;
import uz.devops.util.WsRpcProcessorUtil;

@ConditionalOnProperty(prefix = "jws-rpc", name = "reactive", havingValue = "true")
@Service
@RequiredArgsConstructor
public class ReactiveWsArtemisRpcServiceImpl implements WsArtemisRpcService {
    private final static Logger log = LoggerFactory.getLogger(ReactiveWsArtemisRpcServiceImpl.class);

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
    public void onReceiveExecuteMessage(WsData<JsonRpcDTO> request, Message message) {
        log.info("message from artemis: {}", request);
        // Declared outside the try so the catch block can pass the error mapper the converted
        // request, or null when the conversion itself failed.
        JsonRpcRequest rpcRequest = null;
        try {
            rpcRequest = objectMapper.convertValue(request.getData(), JsonRpcRequest.class);
            var result = wsRpcProcessor.process(rpcRequest);
            // Effectively final copy, needed because the error lambda below cannot capture
            // rpcRequest, which is reassigned.
            JsonRpcRequest processed = rpcRequest;

            ((Mono<?>) result).map((it) -> {
                // An exception thrown inside map, such as a failed cast, is signalled as an error
                // and reaches the error callback below.
                request.setData((JsonRpcResponse) it);
                return request;
            }).subscribe((it) -> {
                // The route is chosen only after the response is emitted, so this method can
                // return before any reply has been sent.
                if (it.getReply()) {
                    try {
                        replyToCallback(it, message);
                    } catch (JMSException e) {
                        // A failed callback reply is only logged; no error response follows it.
                        log.warn("Can not reply to call back");
                    }
                } else sendToGW(request);
            }, (e) -> {
                log.warn("Can not process request: {}", e.getMessage());
                // Error signals from the Mono, including failures in the executed method, become
                // an error response here.
                sendError(request, processed, e, message);
            });
        } catch (Exception e) {
            log.warn("Can not process request: {}", e.getMessage());
            sendError(request, rpcRequest, e, message);
        }
    }

    private void sendError(WsData<JsonRpcDTO> request, JsonRpcRequest rpcRequest, Throwable e, Message message) {
        // The error response takes the place of the request payload in the same envelope;
        // rpcRequest is null if the conversion failed.
        request.setData(util.mapError(rpcRequest, e));
        try {
            if (request.getReply()) replyToCallback(request, message);
            else sendToGW(request);
        } catch (Exception ex) {
            // A failure while sending the error response is only logged, so nothing escapes this
            // method.
            log.warn("Can not send error response: {}", ex.getMessage());
        }
    }

    private void sendToGW(WsData<? super JsonRpcDTO> request) {
        send(properties.getGateway(), request);
    }

    private void replyToCallback(WsData<? super JsonRpcDTO> wsData, Message message) throws JMSException {
        artemisClient.callBackMessage(wsData, message);
    }
}
