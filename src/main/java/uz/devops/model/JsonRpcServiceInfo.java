package uz.devops.model;

import java.lang.reflect.Method;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * One registered JSON-RPC method: its name, the bean it runs on and the Java method.
 */
@Getter
@RequiredArgsConstructor
public class JsonRpcServiceInfo {
    private final String name;
    private final Object bean;
    private final Method method;
}
