/*
 * Checks that the settings load when the classes and config.properties lie inside a jar rather
 * than a directory, by packing the compiled classes into a temporary jar and reading two settings
 * through a separate class loader.
 */
package com.zaldavia.yibaoConfig;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import org.junit.Test;
import org.springframework.util.ResourceUtils;

public class EnvironmentTest {

	/**
	 * Reflection is needed because classes from the new loader are distinct from the test's own
	 * copies.
	 */
	static Object call(ClassLoader loader, String className, String getter) throws Exception {
		Object environment = loader.loadClass(className).getMethod("getInstance").invoke(null);
		return environment.getClass().getMethod(getter).invoke(environment);
	}

	@Test
	public void settingsLoadFromAJar() throws Exception {
		Path classes = Paths.get(MerchantEnvironment.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File jar = File.createTempFile("zaldavia", ".jar");
		jar.deleteOnExit();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar)); Stream<Path> files = Files.walk(classes)) {
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				// Entry names use forward slashes whatever the platform's separator.
				out.putNextEntry(new JarEntry(classes.relativize(file).toString().replace(File.separatorChar, '/')));
				Files.copy(file, out);
			}
		}
		Thread thread = Thread.currentThread();
		ClassLoader context = thread.getContextClassLoader();
		try (URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL(),
				ResourceUtils.class.getProtectionDomain().getCodeSource().getLocation()}, null)) {
			// The context loader is swapped because ClassPathResource without an explicit loader
			// falls back to it.
			thread.setContextClassLoader(loader);
			assertEquals("10088886666", call(loader, "com.zaldavia.yibaoConfig.MerchantEnvironment", "getMerchantNo"));
			assertEquals("http://127.0.0.1:28470/yop-center", call(loader, "com.zaldavia.yibaoConfig.YiBaoUrlEnvironment", "getServerRoot"));
		} finally {
			thread.setContextClassLoader(context);
		}
	}
}
