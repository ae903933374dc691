/*
 * Sends messages received from Solace into the Oracle destination queue with a JMS priority taken
 * from the cached topic table. publishToOracleAQ derives a topic name, looks up its priority, sets
 * up the shared JmsTemplate and sends a text message that carries the correlation id and that
 * topic name.
 */
package com.jalrovik.oracle;

import com.jalrovik.TopicNameExtractor;

import jakarta.jms.JMSException;
import jakarta.jms.Message;
import jakarta.jms.Session;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.jms.JmsException;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessageCreator;
import org.springframework.stereotype.Service;

@Service
@EnableCaching
public class OracleAQPublishing {
  private static final Logger logger = LoggerFactory.getLogger(OracleAQPublishing.class);

  @Value("${oracle.destination.queue}")
  private String oracleDestinationQueue;

  @Value("${solace.pubsubdomain}")
  private boolean pubSubDomain;

  private final JmsTemplate jmsTemplate;
  private final InfoCacheService infoCache;

  public OracleAQPublishing(JmsTemplate jmsTemplate, InfoCacheService infoCache) {
    this.jmsTemplate = jmsTemplate;
    this.infoCache = infoCache;
  }

  public void publishToOracleAQ(final String message, final String correlationID,
      final String topic) {
    try {
      Map<String, Integer> solaceTopicPriority = infoCache.getSolaceTopicPriority();
      // These setters change the shared JmsTemplate on every call, so any other code sending
      // through the same template also sees these settings.
      jmsTemplate.setSessionTransacted(true);
      jmsTemplate.setDeliveryPersistent(true);
      jmsTemplate.setExplicitQosEnabled(true);
      // The extracted name is both the priority lookup key and the solace_topic property set
      // below, so table rows must hold names in this form.
      final String fixTopicName = TopicNameExtractor.extractBeforeVersion(topic);
      Integer prio = solaceTopicPriority.get(fixTopicName);
      // A topic with no table row gets priority 99; for example, a lookup that returns null sets
      // 99.
      jmsTemplate.setPriority(prio != null ? prio : 99);
      jmsTemplate.setPubSubDomain(pubSubDomain);

      jmsTemplate.send(
          oracleDestinationQueue,
          new MessageCreator() {
            @Override
            public Message createMessage(Session session) throws JMSException {
              Message m = session.createTextMessage(message);
              m.setJMSCorrelationID(correlationID);
              m.setStringProperty("solace_topic", fixTopicName);
              return m;
            }
          });
      logger.info("Message sent to Oracle {}.", oracleDestinationQueue);

    } catch (JmsException e) {
      logger.error("Failed to send message to oracle queue!", e);
      // The exception is rethrown after logging so the failure reaches the Solace consumer that
      // called this method.
      throw e;
    }
  }
}
