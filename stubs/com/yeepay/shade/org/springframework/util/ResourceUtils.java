/*
 * Stand-in for the copy of Spring's ResourceUtils that Yeepay's YOP SDK ships shaded. It hands on
 * to spring-core's ResourceUtils.
 */
package com.yeepay.shade.org.springframework.util;

import java.io.FileNotFoundException;
import java.net.URL;

public abstract class ResourceUtils {

    /** "classpath:name", a URL or a file path, as a URL; a classpath resource may lie in a jar. */
    public static URL getURL(String resourceLocation) throws FileNotFoundException {
        return org.springframework.util.ResourceUtils.getURL(resourceLocation);
    }
}
