/*
 * Reactive RPC processor, active when jws-rpc.reactive is true. It validates the request and picks
 * the first registered method whose info matches it. It then invokes that method and wraps the
 * returned Mono or Flux in a Mono of JsonRpcResponse, which the reactive service subscribes to.
 */
package uz.devops.service.impl.processor;

import javax.validation.constraints.NotNull;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import uz.devops.exception.MethodNotFoundException;
import uz.devops.model.JsonRpcRequest;
import uz.devops.model.JsonRpcResponse;
import uz.devops.model.JsonRpcServiceInfo;
import uz.devops.model.RpcServiceMetaData;
import uz.devops.service.WsRpcProcessor;
import uz.devops.util.WsRpcProcessorUtil;

@Service
@ConditionalOnProperty(prefix = "jws-rpc", name = "reactive", havingValue = "true")
@RequiredArgsConstructor
public class ReactiveRpcProcessorImpl implements WsRpcProcessor {
    private final static Logger log = LoggerFactory.getLogger(ReactiveRpcProcessorImpl.class);

    private final RpcServiceMetaData metaData;
    private final WsRpcProcessorUtil util;

    @Override
    public Object process(@NotNull JsonRpcRequest request) throws Exception {
        log.debug("endpoint started for request : {}", request);
        util.validateRequest(request);
        // When no registered method matches, MethodNotFoundException is thrown synchronously,
        // before any Mono exists, so the caller's catch block handles it.
        final JsonRpcServiceInfo jsonRpcInfo = metaData
            .getRpcInfoList()
            .stream()
            .filter(rpcInfo -> util.isDesiredMethod(request, rpcInfo))
            .findFirst()
            .orElseThrow(MethodNotFoundException::new);

        Object response = util.executeMethod(request, jsonRpcInfo);

        // Wraps the value with the request's id, version and method; error stays null.
        // An empty Mono gives a null result.
        if (response instanceof Mono) return ((Mono<?>) response).map(it -> new JsonRpcResponse(request.getId(), request.getJsonrpc(), it, null, request.getMethod()))
            .defaultIfEmpty(util.mapResult(request, jsonRpcInfo, null));

        // Any result that is not a Mono is cast to Flux, and its elements are collected into one
        // list. A Flux of three values gives a result list of size three, and an empty Flux gives
        // an empty list.
        return ((Flux<?>) response).collectList().map(it -> new JsonRpcResponse(request.getId(), request.getJsonrpc(), it, null, request.getMethod()));

    }
}
