/*
 * Holds the steps for serving one JSON-RPC request. A request is validated, matched to a
 * registered method by exact name, and invoked reflectively after the shared ObjectMapper converts
 * its params. mapResult or mapError then turns the outcome into a response. No state is kept
 * besides the mapper.
 */
package uz.devops.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

import uz.devops.exception.MethodNotFoundException;
import uz.devops.model.JsonRpcRequest;
import uz.devops.model.JsonRpcResponse;
import uz.devops.model.JsonRpcServiceInfo;

@Component
@RequiredArgsConstructor
public class WsRpcProcessorUtil {
    private final ObjectMapper objectMapper;

    public void validateRequest(JsonRpcRequest request) {
        // Rejects a null or different version, and a method that is null, empty or blank. For
        // example, the test's 1.0 request is answered with -32603 and keeps its id.
        if (!"2.0".equals(request.getJsonrpc()) || !StringUtils.hasText(request.getMethod()))
            throw new IllegalArgumentException("Invalid JSON-RPC 2.0 request: " + request);
    }

    public boolean isDesiredMethod(JsonRpcRequest request, JsonRpcServiceInfo rpcInfo) {
        return rpcInfo.getName().equals(request.getMethod());
    }

    // Params are matched to the method's parameters by position and converted to their types.
    public Object executeMethod(JsonRpcRequest request, JsonRpcServiceInfo rpcInfo) throws Exception {
        Method method = rpcInfo.getMethod();
        Type[] types = method.getGenericParameterTypes();
        // A missing params list counts as empty, and params are taken by index. For example, [2,3]
        // for sum(int,int) gives the args {2,3}. Too few params throws IndexOutOfBoundsException,
        // and extra params are ignored.
        List<Object> params = request.getParams() == null ? List.of() : request.getParams();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++)
            args[i] = objectMapper.convertValue(params.get(i), objectMapper.constructType(types[i]));
        return method.invoke(rpcInfo.getBean(), args);
    }

    public JsonRpcResponse mapResult(JsonRpcRequest request, JsonRpcServiceInfo rpcInfo, Object result) {
        return new JsonRpcResponse(request.getId(), request.getJsonrpc(), result, null, request.getMethod());
    }

    // A JSON-RPC 2.0 error: -32601 for an unknown method, -32603 for any other failure. The request
    // is null when the envelope's data could not be read as one.
    public JsonRpcResponse mapError(JsonRpcRequest request, Throwable e) {
        // An exception thrown by the target method arrives wrapped, so the message comes from the
        // cause, for example "/ by zero". The code, though, is chosen from e itself.
        // String.valueOf keeps a null message out of Map.of, which rejects nulls.
        Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
        Map<String, Object> error = Map.of("code", e instanceof MethodNotFoundException ? -32601 : -32603, "message", String.valueOf(cause.getMessage()));
        return new JsonRpcResponse(request == null ? null : request.getId(), "2.0", null, error, request == null ? null : request.getMethod());
    }
}
