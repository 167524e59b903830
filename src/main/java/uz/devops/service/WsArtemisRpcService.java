/*
 * Sends wrapped data to a JMS destination and executes RPC requests received with their message.
 */
package uz.devops.service;

import javax.jms.Message;

import uz.devops.model.JsonRpcDTO;
import uz.devops.model.WsData;

public interface WsArtemisRpcService {
    void send(String destination, WsData<?> wsData);
    void onReceiveExecuteMessage(WsData<JsonRpcDTO> request, Message message);
}
