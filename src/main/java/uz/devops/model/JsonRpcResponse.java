/*
 * An outgoing JSON-RPC answer holding a result or an error; the all-args constructor takes id,
 * jsonrpc, result, error and method in that order.
 */
package uz.devops.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class JsonRpcResponse implements JsonRpcDTO {
    private Object id;
    private String jsonrpc;
    private Object result;
    private Object error;
    private String method;
}
