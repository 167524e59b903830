/*
 * Blocking RPC processor, active when jws-rpc.reactive is false or not set. It validates the
 * request, finds the first registered method whose info matches it, executes that method and
 * builds the response with mapResult, returning it directly to the service.
 */
package uz.devops.service.impl.processor;

import javax.validation.constraints.NotNull;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

import uz.devops.exception.MethodNotFoundException;
import uz.devops.model.JsonRpcRequest;
import uz.devops.model.JsonRpcResponse;
import uz.devops.model.JsonRpcServiceInfo;
import uz.devops.model.RpcServiceMetaData;
import uz.devops.service.WsRpcProcessor;
import uz.devops.util.WsRpcProcessorUtil;

@Service
@ConditionalOnProperty(prefix = "jws-rpc", name = "reactive", havingValue = "false", matchIfMissing = true)
@RequiredArgsConstructor
public class WsRpcProcessorImpl implements WsRpcProcessor {
    private final static Logger log = LoggerFactory.getLogger(WsRpcProcessorImpl.class);

    private final RpcServiceMetaData metaData;
    private final WsRpcProcessorUtil util;

    @Override
    public Object process(@NotNull JsonRpcRequest request) throws Exception {
        log.debug("endpoint started for request : {}", request);
        util.validateRequest(request);
        // Only the first match is used, so when several entries match, list order decides; when
        // none matches, MethodNotFoundException is thrown.
        final JsonRpcServiceInfo jsonRpcInfo = metaData
            .getRpcInfoList()
            .stream()
            .filter(rpcInfo -> util.isDesiredMethod(request, rpcInfo))
            .findFirst()
            .orElseThrow(MethodNotFoundException::new);

        // The method runs inside the mapResult argument, so its exceptions reach the caller before
        // any result is mapped.
        JsonRpcResponse result = util.mapResult(request, jsonRpcInfo, util.executeMethod(request, jsonRpcInfo));

        log.debug("endpoint successfully ended for request : {}", request);
        return result;
    }
}
