package com.raltalia.common;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Properties;

import javax.tools.ToolProvider;

import org.junit.Test;

/**
 * The hand-kept common R must agree with the R that aapt generates from res/.
 */
public class RTest {
	@Test
	public void everyCommonIdMatchesGeneratedR() throws Exception {
		ClassLoader loader = generatedRLoader();
		for (Class<?> type : R.class.getDeclaredClasses()) {
			Class<?> generated = Class.forName("com.raltalia.landlord.R$" + type.getSimpleName(), true, loader);
			for (Field field : type.getDeclaredFields()) {
				assertEquals(type.getSimpleName() + "." + field.getName(), field.getInt(null),
						generated.getField(field.getName()).getInt(null));
			}
		}
	}

	/**
	 * While the pom leaves com/raltalia/landlord/** (the generated R too) out of the compile, the
	 * generated R.java beside the resource apk is compiled here.
	 */
	private static ClassLoader generatedRLoader() throws Exception {
		try {
			Class.forName("com.raltalia.landlord.R");
			return RTest.class.getClassLoader();
		} catch (ClassNotFoundException e) {
			Properties config = new Properties();
			try (InputStream in = RTest.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
				config.load(in);
			}
			File buildDir = new File(config.getProperty("android_resource_apk")).getParentFile();
			File source = new File(buildDir, "generated-sources/r/com/raltalia/landlord/R.java");
			File out = Files.createTempDirectory("generated-r").toFile();
			assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.getPath(), source.getPath()));
			return new URLClassLoader(new URL[] { out.toURI().toURL() });
		}
	}
}
