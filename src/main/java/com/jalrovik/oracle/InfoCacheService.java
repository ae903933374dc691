/*
 * Reads the topic-to-priority table from SOLACE_TOPIC and caches it, so OracleAQPublishing can
 * pick a JMS priority per message without querying the database each time.
 */
package com.jalrovik.oracle;

import com.jalrovik.solace.SolaceTopicPriority;

import java.util.HashMap;
import java.util.Map;

import org.springframework.cache.annotation.Cacheable;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * cache: name of cache in cache config
 */
@Service
public class InfoCacheService {
  private final JdbcTemplate jdbcTemplate;

  public InfoCacheService(JdbcTemplate jdbcTemplate) {
    this.jdbcTemplate = jdbcTemplate;
  }

  /**
   * The method takes no parameters, so all calls share one cache entry under "prio" and later
   * calls reuse the first map until the cache drops it.
   */
  @Cacheable("prio")
  public Map<String, Integer> getSolaceTopicPriority() {
    var solaceTopicPrio = new HashMap<String, Integer>();
    jdbcTemplate.query(
            "select SOLACE_TOPIC_IN, PRIORITY from SOLACE_TOPIC",
            (rs, rowNum) ->
                new SolaceTopicPriority(
                    rs.getString(1),
                    rs.getInt(2)))
        .forEach(topicPrio -> solaceTopicPrio.put(
            topicPrio.getSolaceTopic(), topicPrio.getPriority()));
    return solaceTopicPrio;
  }
}
