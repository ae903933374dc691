/*
 * Holds one row of SOLACE_TOPIC, a topic name and its priority, which InfoCacheService copies into
 * its map.
 */
package com.jalrovik.solace;

public class SolaceTopicPriority {
  private String solaceTopic;
  /**
   * Stored as an int, so a NULL priority column read with getInt arrives as 0.
   */
  private int priority;

  public SolaceTopicPriority(String solaceTopic, int priority) {
    this.solaceTopic = solaceTopic;
    this.priority = priority;
  }

  public String getSolaceTopic() {
    return solaceTopic;
  }

  public void setSolaceTopic(String solaceTopic) {
    this.solaceTopic = solaceTopic;
  }

  public int getPriority() {
    return priority;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }
}
