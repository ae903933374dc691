package com.jalrovik;

public class TopicNameExtractor {
  private TopicNameExtractor() {}

  /**
   * Returns the topic up to, not including, the '/' before its first version level (v1, V2.1);
   * a topic without one comes back whole.
   */
  public static String extractBeforeVersion(String topic) {
    return topic.split("/[vV]\\d+(\\.\\d+)*(/|$)", 2)[0];
  }
}
