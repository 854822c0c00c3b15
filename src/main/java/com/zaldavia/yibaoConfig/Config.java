package com.zaldavia.yibaoConfig;

import java.io.IOException;
import java.util.Properties;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * PaperOrder's settings read from config.properties. One shared instance is built on the first
 * getInstance call that loads the file, and never reloaded.
 */
public class Config {

    private Properties properties = new Properties();

    private static Config config;

    private Config() {}

    public static Config getInstance() {
        synchronized (Config.class) {
            if (config == null) {
                config = new Config();
                try {
                    config.properties = PropertiesLoaderUtils.loadProperties(new ClassPathResource("config.properties"));
                } catch (IOException e) {
                    config = null;
                    throw new IllegalStateException("config.properties cannot be loaded", e);
                }
            }
        }
        return config;
    }

    public String getValue(String key) {
        return properties.getProperty(key);
    }
}
