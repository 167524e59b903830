package uz.devops.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

import uz.devops.model.JsonRpcRequest;
import uz.devops.model.JsonRpcResponse;
import uz.devops.model.JsonRpcServiceInfo;

@Component
@RequiredArgsConstructor
public class WsRpcProcessorUtil {
    private final ObjectMapper objectMapper;

    public void validateRequest(JsonRpcRequest request) {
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
        List<Object> params = request.getParams() == null ? List.of() : request.getParams();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++)
            args[i] = objectMapper.convertValue(params.get(i), objectMapper.constructType(types[i]));
        return method.invoke(rpcInfo.getBean(), args);
    }

    public JsonRpcResponse mapResult(JsonRpcRequest request, JsonRpcServiceInfo rpcInfo, Object result) {
        return new JsonRpcResponse(request.getId(), request.getJsonrpc(), result, null, request.getMethod());
    }
}
