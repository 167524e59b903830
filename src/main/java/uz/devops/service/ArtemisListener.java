/*
 * The contract for consuming one incoming JMS message that carries an envelope.
 */
package uz.devops.service;

import javax.jms.JMSException;
import javax.jms.Message;

public interface ArtemisListener {
    void listen(Message message) throws JMSException;
}
