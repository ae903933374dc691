/*
 * Covers a lowercase version level in the middle of a topic, an uppercase dotted version at its
 * end, and a topic with no version, which comes back whole.
 */
package com.jalrovik;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TopicNameExtractorTest {
  @Test
  void cutsTheTopicBeforeItsFirstVersionLevel() {
    assertEquals("acme/orders", TopicNameExtractor.extractBeforeVersion("acme/orders/v1/created"));
    assertEquals("acme/orders", TopicNameExtractor.extractBeforeVersion("acme/orders/V2.1"));
    assertEquals("acme/orders/created", TopicNameExtractor.extractBeforeVersion("acme/orders/created"));
  }
}
