/*
 * Starts the Spring application that moves messages between Oracle AQ and Solace, and declares the
 * jasypt encryptor bean. main sets a default log_folder system property before the context starts,
 * so anything reading it during startup finds a value.
 */
package com.jalrovik;

import com.ulisesbocchio.jasyptspringboot.encryptor.DefaultLazyEncryptor;

import org.jasypt.encryption.StringEncryptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.ConfigurableEnvironment;

@SpringBootApplication
public class ConnSolaceApplication {
  private static final Logger logger = LoggerFactory.getLogger(ConnSolaceApplication.class);

  public static void main(String[] args) {
    // This only sets the property when it is absent, so a -Dlog_folder value passed on the command
    // line wins over the default "log".
    if (System.getProperty("log_folder") == null) {
      System.setProperty("log_folder", "log");
    }
    
    SpringApplication.run(ConnSolaceApplication.class, args);
    // This is logged only after run returns, that is, once the context has started without
    // throwing.
    logger.info("Application started successfully");
  }

  /**
   * The encryptor PropertyEncryptor asks for; jasypt decrypts ENC(...) values with it too.
   */
  @Bean
  public StringEncryptor jasyptStringEncryptor(ConfigurableEnvironment environment) {
    return new DefaultLazyEncryptor(environment);
  }
}
