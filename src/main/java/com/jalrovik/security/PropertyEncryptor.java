/*
 * When the application is ready, this rewrites the config file so the database and Solace
 * passwords are stored as ENC(...) values from the jasypt encryptor. It looks for the file in the
 * working directory and then one level up. It checks each line for the two keys and writes the
 * file back only if a value was replaced.
 */
package com.jalrovik.security;

import static com.jalrovik.Constants.CONFIG_FILE_LOCATION;
import static com.jalrovik.Constants.PROPERTY_DATABASE_PASSWORD;
import static com.jalrovik.Constants.PROPERTY_SOLACE_PASSWORD;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.jasypt.encryption.StringEncryptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;

// Encrypts plain-text credentials in the config file once the application is ready
@Component
public class PropertyEncryptor implements ApplicationListener<ApplicationReadyEvent> {
  private static final Logger logger = LoggerFactory.getLogger(PropertyEncryptor.class);

  private final StringEncryptor encryptor;

  /**
   * The qualifier selects the bean declared in ConnSolaceApplication, the same one that decrypts
   * ENC(...) values, so values written here can be read back on the next start.
   */
  public PropertyEncryptor(@Qualifier("jasyptStringEncryptor") StringEncryptor encryptor) {
    this.encryptor = encryptor;
  }

  @Override
  public void onApplicationEvent(ApplicationReadyEvent event) {
    Path filePath = Path.of(CONFIG_FILE_LOCATION);
    if (!Files.exists(filePath)) {
      filePath = Path.of("../" + CONFIG_FILE_LOCATION);
    }

    if (!Files.exists(filePath)) {
      logger.error("File application.properties not found in the 'config' folder!");
      return;
    }

    try {
      List<String> lines = Files.readAllLines(filePath);
      boolean needsUpdate = false;

      List<String> propertiesToEncrypt =
          List.of(PROPERTY_DATABASE_PASSWORD, PROPERTY_SOLACE_PASSWORD);
      for (int i = 0; i < lines.size(); i++) {
        // Trimming lets indented keys match, but a key written with spaces around "=" does not
        // match; for example "spring.datasource.password = x" is left as plain text.
        String line = lines.get(i).trim();
        for (String property : propertiesToEncrypt) {
          // Skipping lines that already contain ENC( stops repeated starts from encrypting twice;
          // "spring.datasource.password=secret" becomes "spring.datasource.password=ENC(...)" once
          // and then stays that way.
          if (line.startsWith(property + "=") && !line.contains("ENC(")) {
            String originalValue = line.substring((property + "=").length()).trim();
            String encryptedValue = encryptor.encrypt(originalValue);
            lines.set(i, property + "=ENC(" + encryptedValue + ")");
            needsUpdate = true;
          }
        }
      }

      if (needsUpdate) {
        // The whole file is rewritten from the list, and unmatched lines keep their text exactly
        // as read.
        Files.write(filePath, lines);
        logger.warn("Sensitive credentials encrypted and saved to " + CONFIG_FILE_LOCATION);
      } else {
        logger.info("Sensitive credentials are already encrypted.");
      }
    } catch (IOException e) {
      logger.error("Error while trying to encrypt sensitive credentials!", e);
    }
  }
}
