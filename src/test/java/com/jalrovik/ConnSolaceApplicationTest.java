/*
 * Integration tests that insert rows into AQ_MESSAGE and SOLACE_IN through JdbcTemplate, then poll
 * SOLACE_OUT or AQ_MESSAGE with awaitRow until the forwarded row appears. One test checks the
 * Solace publisher under a concurrent producer. Another checks how a topic's priority is looked
 * up, and what happens while AQ_MESSAGE cannot be written. A third checks that plain passwords in
 * the working copy of the config file come out encrypted.
 */
package com.jalrovik;

import static com.jalrovik.Constants.CONFIG_FILE_LOCATION;
import static com.jalrovik.Constants.PROPERTY_DATABASE_PASSWORD;
import static com.jalrovik.Constants.PROPERTY_SOLACE_PASSWORD;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verifyNoInteractions;

import com.jalrovik.oracle.OracleAQConsuming;
import com.jalrovik.security.PropertyEncryptor;
import com.jalrovik.solace.IMessagePublisher;
import com.jalrovik.solace.SolacePublishing;

import jakarta.jms.TextMessage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.IntStream;

import org.jasypt.encryption.StringEncryptor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.logging.LogLevel;
import org.springframework.boot.logging.LoggingSystem;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Runs the program on the stand-ins from stubs/, in target/run with a copy of config/ (see pom).
 */
@SpringBootTest
@ExtendWith(OutputCaptureExtension.class)
class ConnSolaceApplicationTest {
  @Autowired
  private JdbcTemplate jdbc;

  @Autowired
  private PropertyEncryptor propertyEncryptor;

  @Autowired
  private StringEncryptor jasyptStringEncryptor;

  @Value("${oracle.source.queue}")
  private String sourceQueue;

  @Value("${oracle.destination.queue}")
  private String destinationQueue;

  @Test
  void forwardsAqTextMessagesToTheirSolaceTopic() throws Exception {
    // A random payload makes the row unique, so awaitRow cannot match a row left by an earlier
    // run.
    String text = "to solace " + UUID.randomUUID();
    jdbc.update("insert into AQ_MESSAGE (QUEUE_NAME, PROPERTIES, TEXT) values (?, ?, ?)",
        sourceQueue, "solace_topic_out=a/b/c", text);
    assertEquals("a/b/c", awaitRow("select * from SOLACE_OUT where PAYLOAD = ?", text).get("TOPIC"));

    // A bare mock message returns null from every getter, and such a message must not reach the
    // publisher.
    var publisher = mock(IMessagePublisher.class);
    new OracleAQConsuming(publisher).receiveMessage(mock(TextMessage.class));
    verifyNoInteractions(publisher);

    // The JMS listener publishes while the binder's poller drains: no message may be lost.
    LoggingSystem.get(getClass().getClassLoader())
        .setLogLevel(SolacePublishing.class.getName(), LogLevel.WARN);
    var solace = new SolacePublishing();
    var supplier = solace.solacePublisher();
    var listener = new Thread(() -> IntStream.range(0, 100000).forEach(i -> solace.publish("m", "t")));
    listener.start();
    int polled = 0;
    // done is read before each drain, so one more full drain runs after the thread ends and
    // catches anything published during the previous drain.
    for (boolean done = false; !done; ) {
      done = !listener.isAlive();
      while (supplier.get() != null) {
        polled++;
      }
    }
    // Each of the 100000 publishes must be polled exactly once: a lost or doubled message changes
    // the count.
    assertEquals(100000, polled);
  }

  @Test
  void sendsSolaceMessagesToAqWithThePriorityOfTheirTopicReadOnce(CapturedOutput output)
      throws Exception {
    // The key is what extractBeforeVersion returns for acme/orders/v1/created, and the priority
    // lookup matches on it.
    jdbc.update("merge into SOLACE_TOPIC key (SOLACE_TOPIC_IN) values (?, ?)", "acme/orders", 3);
    var message = solaceToAq("acme/orders/v1/created", "c1");
    assertEquals(List.of("c1", 3, "solace_topic=acme/orders\n"), List.of(message.get("CORRELATION_ID"),
        message.get("PRIORITY"), message.get("PROPERTIES")));

    jdbc.update("update SOLACE_TOPIC set PRIORITY = 5 where SOLACE_TOPIC_IN = ?", "acme/orders");
    // The update to 5 is not seen, because the topic's priority was read once and kept.
    assertEquals(3, solaceToAq("acme/orders/v1/created", "c2").get("PRIORITY"));

    message = solaceToAq(null, null);
    assertNull(message.get("CORRELATION_ID"));
    // With no topic, the priority falls back to 99 and the solace_topic property is empty.
    assertEquals(List.of(99, "solace_topic=\n"), List.of(message.get("PRIORITY"), message.get("PROPERTIES")));

    // While the database is down the Solace message stays unacknowledged, and arrives later.
    String payload = "to oracle " + UUID.randomUUID();
    // Renaming the table makes every write to AQ_MESSAGE fail until it is renamed back.
    jdbc.execute("alter table AQ_MESSAGE rename to AQ_DOWN");
    try {
      jdbc.update("insert into SOLACE_IN (TOPIC, CORRELATION_ID, PAYLOAD) values (?, ?, ?)",
          "acme/orders/v1/created", "c3", payload);
      // Waits at most 100 × 100 ms = 10 s for the failure to be logged, and stops early once it
      // appears.
      for (int i = 0; i < 100 && !output.getOut().contains("Failed to send message to oracle"); i++) {
        Thread.sleep(100);
      }
    } finally {
      // The rename is undone even if the insert or the wait throws, so later tests still find
      // AQ_MESSAGE.
      jdbc.execute("alter table AQ_DOWN rename to AQ_MESSAGE");
    }
    // The row arrives only after the table is back, so the message was kept and sent again.
    awaitRow("select * from AQ_MESSAGE where TEXT = ?", payload);
  }

  @Test
  void encryptsPlainPasswordsOfTheConfigFile(CapturedOutput output) throws Exception {
    Path config = Path.of(CONFIG_FILE_LOCATION);
    // The unencrypted original sits two directories above the working directory, and the encrypted
    // copy is compared with it line by line.
    List<String> original = Files.readAllLines(Path.of("../..", CONFIG_FILE_LOCATION));
    List<String> encrypted = Files.readAllLines(config);
    for (int i = 0; i < original.size(); i++) {
      String[] property = original.get(i).split("=", 2);
      if (List.of(PROPERTY_DATABASE_PASSWORD, PROPERTY_SOLACE_PASSWORD).contains(property[0])
          && !property[1].contains("ENC(")) {
        // A line such as name=ENC(x) is reduced to x, which must decrypt to the original plain
        // value.
        assertEquals(property[1], jasyptStringEncryptor.decrypt(
            encrypted.get(i).replaceFirst("^" + property[0] + "=ENC\\((.+)\\)$", "$1")));
      } else {
        assertEquals(original.get(i), encrypted.get(i));
      }
    }
    // A second run must leave the file unchanged, so values that are already ENC(...) are not
    // encrypted again.
    propertyEncryptor.onApplicationEvent(null);
    assertEquals(encrypted, Files.readAllLines(config));

    // With the file moved aside, the encryptor must only log that it is missing, and the finally
    // block moves it back.
    Path aside = Files.move(config, config.resolveSibling("aside.properties"));
    try {
      propertyEncryptor.onApplicationEvent(null);
      assertTrue(output.getOut().contains("File application.properties not found"));
    } finally {
      Files.move(aside, config);
    }
  }

  /**
   * Returns the AQ_MESSAGE row on the destination queue whose TEXT matches the new SOLACE_IN
   * payload.
   */
  private Map<String, Object> solaceToAq(String topic, String correlationId) throws Exception {
    String payload = "to oracle " + UUID.randomUUID();
    jdbc.update("insert into SOLACE_IN (TOPIC, CORRELATION_ID, PAYLOAD) values (?, ?, ?)",
        topic, correlationId, payload);
    return awaitRow("select * from AQ_MESSAGE where QUEUE_NAME = ? and TEXT = ?", destinationQueue,
        payload);
  }

  /**
   * Polls up to 100 times, 100 ms apart (about 10 s), returns the first matching row, and fails
   * the test if none appears.
   */
  private Map<String, Object> awaitRow(String sql, Object... args) throws Exception {
    for (int i = 0; i < 100; i++) {
      var rows = jdbc.queryForList(sql, args);
      if (!rows.isEmpty()) {
        return rows.get(0);
      }
      Thread.sleep(100);
    }
    throw new AssertionError("No row for " + sql);
  }
}
