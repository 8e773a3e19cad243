package com.raltalia.common;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The hand-kept common R must agree with the R that aapt generates from res/.
 */
public class RTest {
	@Test
	public void everyCommonIdMatchesGeneratedR() throws Exception {
		for (Class<?> type : R.class.getDeclaredClasses()) {
			Class<?> generated = Class.forName("com.raltalia.landlord.R$" + type.getSimpleName());
			for (Field field : type.getDeclaredFields()) {
				assertEquals(type.getSimpleName() + "." + field.getName(), field.getInt(null),
						generated.getField(field.getName()).getInt(null));
			}
		}
	}
}
