/*
 * Stand-in for the copy of Spring's ResourceUtils that Yeepay's YOP SDK ships shaded. It hands on
 * to spring-core's ResourceUtils.
 */
package com.yeepay.shade.org.springframework.util;

import java.io.File;
import java.io.FileNotFoundException;

public abstract class ResourceUtils {

    /** "classpath:name" or a file path, as a file on disk. */
    public static File getFile(String resourceLocation) throws FileNotFoundException {
        return org.springframework.util.ResourceUtils.getFile(resourceLocation);
    }
}
