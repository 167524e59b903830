/*
 * Builds the registry of JSON-RPC methods while Spring initializes beans. Every public method of
 * each bean, inherited ones included, is checked for @JsonRpcMethod, and each match is recorded
 * with its name and the bean instance it is invoked on. Methods that share a name are all kept, in
 * the order the beans are processed.
 */
package uz.devops.model;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;

import uz.devops.annotation.JsonRpcMethod;

/**
 * Collects the public {@link JsonRpcMethod}s of each bean as it is created.
 */
@Component
public class RpcServiceMetaData implements BeanPostProcessor {
    @Getter
    private final List<JsonRpcServiceInfo> rpcInfoList = new ArrayList<>();

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) {
        // getUserClass reads the annotations from the declared class when the bean is a generated
        // subclass.
        for (Method method : ClassUtils.getUserClass(bean).getMethods()) {
            JsonRpcMethod annotation = method.getAnnotation(JsonRpcMethod.class);
            if (annotation != null) rpcInfoList.add(new JsonRpcServiceInfo(annotation.value(), bean, method));
        }
        return bean;
    }
}
