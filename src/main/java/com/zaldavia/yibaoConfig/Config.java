package com.zaldavia.yibaoConfig;

import java.io.IOException;
import java.util.Properties;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * PaperOrder's settings read from config.properties. One shared instance is built on the first
 * getInstance call and never reloaded; a failed load leaves it empty.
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
                    e.printStackTrace();
                }
            }
        }
        return config;
    }

    public String getValue(String key) {
        return properties.getProperty(key);
    }
}
