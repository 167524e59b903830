/*
 * The contract for sending envelopes, either to a named destination or as a reply to a received
 * message.
 */
package uz.devops.service;

import javax.jms.JMSException;
import javax.jms.Message;

import uz.devops.model.WsData;

public interface ArtemisClient {
    void send(String destination, WsData<?> wsData);
    void callBackMessage(WsData<?> wsData, Message message) throws JMSException;
}
