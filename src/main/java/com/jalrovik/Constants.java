/*
 * Holds the property keys and config file path that PropertyEncryptor uses to find and rewrite the
 * two password lines.
 */
package com.jalrovik;

public class Constants {
  private Constants() {}

  public static final String PROPERTY_DATABASE_PASSWORD = "spring.datasource.password";
  public static final String PROPERTY_SOLACE_PASSWORD =
      "spring.cloud.stream.binders.solace.environment.solace.java.clientPassword";
  /**
   * The path is relative, so it resolves against the working directory; PropertyEncryptor also
   * tries it one level up.
   */
  public static final String CONFIG_FILE_LOCATION = "config/application.properties";
}
