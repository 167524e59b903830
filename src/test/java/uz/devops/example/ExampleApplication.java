package uz.devops.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import uz.devops.annotation.JsonRpcMethod;

/**
 * A microservice that uses jws-rpc: adding the jar and annotating methods is all it takes.
 */
@SpringBootApplication
public class ExampleApplication {
    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @Service
    public static class ExampleRpcService {
        @JsonRpcMethod("sum")
        public int sum(int a, int b) {
            return a + b;
        }

        @JsonRpcMethod("divide")
        public int divide(int a, int b) {
            return a / b;
        }

        // For jws-rpc.reactive=true.
        @JsonRpcMethod("greet")
        public Mono<String> greet(String name) {
            return Mono.just("Hello, " + name);
        }

        // For jws-rpc.reactive=true; the response's result is the whole list.
        @JsonRpcMethod("range")
        public Flux<Integer> range(int count) {
            return Flux.range(1, count);
        }

        // For jws-rpc.reactive=true; the Mono fails when people is 0.
        @JsonRpcMethod("share")
        public Mono<Integer> share(int total, int people) {
            return Mono.fromCallable(() -> total / people);
        }

        // For jws-rpc.reactive=true; a Mono with no value.
        @JsonRpcMethod("ping")
        public Mono<Void> ping() {
            return Mono.empty();
        }
    }
}
