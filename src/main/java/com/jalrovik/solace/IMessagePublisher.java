package com.jalrovik.solace;

/**
 * Called by OracleAQConsuming for every AQ text message it forwards.
 */
public interface IMessagePublisher {
  /**
   * Publish message for a certain topic in solace queue.
   *
   * @param message the message payload body to publish.
   * @param topic the topic to send the message to.
   */
  void publish(String message, String topic);
}
