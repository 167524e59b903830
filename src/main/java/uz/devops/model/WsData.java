package uz.devops.model;

import lombok.Data;

/**
 * The envelope sent over Artemis: with reply set, the answer goes to the message's reply-to.
 */
@Data
public class WsData<T> {
    private Boolean reply;
    private T data;
}
