/*
 * An incoming JSON-RPC call: params are positional, and id, whether a number or a string, is
 * echoed back unchanged.
 */
package uz.devops.model;

import java.util.List;

import lombok.Data;

@Data
public class JsonRpcRequest implements JsonRpcDTO {
    private String jsonrpc;
    private Object id;
    private String method;
    private List<Object> params;
}
