/*
 * Buffers outgoing Solace messages in a concurrent deque: publish adds one with its target topic,
 * and the solacePublisher supplier removes the oldest message on each call.
 */
package com.jalrovik.solace;

import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.messaging.Message;
import org.springframework.messaging.support.MessageBuilder;
import org.springframework.stereotype.Component;

@Component
public class SolacePublishing implements IMessagePublisher {
  private static final Logger logger = LoggerFactory.getLogger(SolacePublishing.class);

  private final ConcurrentLinkedDeque<Message<String>> messagesForSolace =
      new ConcurrentLinkedDeque<>();

  @Override
  public void publish(String message, String topic) {
    // The scst_targetDestination header names the topic the message should go to, per message,
    // instead of a fixed destination.
    messagesForSolace.add(MessageBuilder.withPayload(message).setHeader("scst_targetDestination", topic).build());
  }

  @Bean
  public Supplier<Message<String>> solacePublisher() {
    return () -> {
      Message<String> solaceMessage =
          messagesForSolace.isEmpty() ? null : messagesForSolace.removeFirst();
      if (solaceMessage != null) {
        logger.info("Publishing message to Solace with payload: {} ...", solaceMessage.getPayload());
      }
      return solaceMessage;
    };
  }
}
