/*
 * The contract for turning one JSON-RPC request into a result.
 */
package uz.devops.service;

import uz.devops.model.JsonRpcRequest;

public interface WsRpcProcessor {
    Object process(JsonRpcRequest request) throws Exception;
}
