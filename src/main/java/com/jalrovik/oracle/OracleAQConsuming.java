/*
 * Takes messages from the Oracle AQ source queue and forwards their text to Solace through
 * IMessagePublisher. The target topic comes from the message's solace_topic_out property. Only AQ
 * text messages are forwarded; other types and read failures are logged and dropped.
 */
package com.jalrovik.oracle;

import com.jalrovik.solace.IMessagePublisher;

import jakarta.jms.JMSException;
import jakarta.jms.Message;

import oracle.jakarta.jms.AQjmsTextMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class OracleAQConsuming {
  private static final Logger logger = LoggerFactory.getLogger(OracleAQConsuming.class);
  private final IMessagePublisher solacePublisher;

  private String oracleSourceQueue;

  public OracleAQConsuming(IMessagePublisher publisher) {
    this.solacePublisher = publisher;
  }

  @Value("${oracle.source.queue}")
  public void setOracleSourceQueue(String oracleSourceQueue) {
    this.oracleSourceQueue = oracleSourceQueue;
  }

  public void receiveMessage(Message message) {
    // The pattern match filters and casts in one step, and a non-text message falls to the error
    // branch without being forwarded.
    if (message instanceof AQjmsTextMessage msg) {
      try {
        var text = msg.getText();
        // This is null when the property is absent, and the null is passed on unchanged as the
        // topic.
        var topic = msg.getStringProperty("solace_topic_out");
        logger.info("Received message from Oracle AQ {} with prop {}", oracleSourceQueue, topic);
        logger.info("Received message from Oracle AQ {} with payload {}", oracleSourceQueue, text);
        solacePublisher.publish(text, topic);
      } catch (JMSException e) {
        logger.error("Exception occurred while extracting text from message received from oracle queue!", e);
      }
    } else {
      logger.error("Received unknown type of message from oracle queue!");
    }
  }
}
