package uz.devops.model;

/**
 * Marker for what a WsData envelope carries: a JSON-RPC request or response.
 */
public interface JsonRpcDTO {
}
