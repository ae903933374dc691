/*
 * Registers the Oracle AQ listener in code, binding the queue named by oracle.source.queue to
 * OracleAQConsuming.receiveMessage.
 */
package com.jalrovik.oracle;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.jms.annotation.JmsListenerConfigurer;
import org.springframework.jms.config.JmsListenerEndpointRegistrar;
import org.springframework.jms.config.SimpleJmsListenerEndpoint;

@Configuration
public class JmsListenerConfig implements JmsListenerConfigurer {
  @Value("${oracle.source.queue}")
  private String oracleSourceQueue;

  private final OracleAQConsuming oracleAQConsuming;

  public JmsListenerConfig(OracleAQConsuming oracleAQConsuming) {
    this.oracleAQConsuming = oracleAQConsuming;
  }

  @Override
  public void configureJmsListeners(JmsListenerEndpointRegistrar registrar) {
    SimpleJmsListenerEndpoint endpoint = new SimpleJmsListenerEndpoint();
    // The id names this endpoint in the listener registry and must not clash with another
    // registered endpoint.
    endpoint.setId("oracleQueueListener");
    endpoint.setDestination(oracleSourceQueue);
    // The method reference serves as the endpoint's MessageListener, so every message delivered
    // from the queue goes to receiveMessage.
    endpoint.setMessageListener(oracleAQConsuming::receiveMessage);
    registrar.registerEndpoint(endpoint);
  }
}
