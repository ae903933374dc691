/*
 * Defines the Spring Cloud Stream consumer that passes each Solace message payload to
 * OracleAQPublishing, along with the correlation id and destination taken from Solace headers.
 */
package com.jalrovik.solace;

import com.jalrovik.oracle.OracleAQPublishing;

import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.messaging.Message;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class SolaceConsuming {
  private static final Logger logger = LoggerFactory.getLogger(SolaceConsuming.class);

  private final OracleAQPublishing oracleAQPublishing;

  public SolaceConsuming(OracleAQPublishing oracleAQPublishing) {
    this.oracleAQPublishing = oracleAQPublishing;
  }

  @Bean
  @Transactional
  public Consumer<Message<String>> solaceConsumer() {
    return message -> {
      logger.info("Received message from Solace queue with payload: {}", message.getPayload());
      // A missing header becomes an empty string, so an absent correlation id is sent as "" and an
      // absent destination gives an empty topic.
      String correlationID =
          message.getHeaders().get("solace_correlationId") != null
              ? message.getHeaders().get("solace_correlationId").toString()
              : "";
      String topic =
          message.getHeaders().get("solace_destination") != null
              ? message.getHeaders().get("solace_destination").toString()
              : "";
      // Exceptions thrown by publishToOracleAQ propagate out of the lambda to the caller of the
      // consumer.
      this.oracleAQPublishing.publishToOracleAQ(message.getPayload(), correlationID, topic);
    };
  }
}
