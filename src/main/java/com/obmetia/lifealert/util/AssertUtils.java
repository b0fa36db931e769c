/*
 * Checks that a named value is present: it throws IllegalStateException for null, blank text or an
 * empty collection, and lets any other object pass.
 */
package com.obmetia.lifealert.util;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

/**
 * The Class AssertUtils.
 */
public class AssertUtils {
	
	/**
	 * Assert not empty.
	 * 
	 * @param objectName
	 *            the object name
	 * @param objectValue
	 *            the object value
	 */
	public static void assertNotEmpty(String objectName, Object objectValue) {
		boolean isEmpty;

		if (objectValue instanceof String) {
			String string = (String) objectValue;
			// Text made only of whitespace counts as empty, so "  " fails as well as "".
			isEmpty = StringUtils.isBlank(string);
		} else if (objectValue instanceof Collection) {
			Collection<?> collection = (Collection<?>) objectValue;
			isEmpty = collection.isEmpty();
		} else if (objectValue == null) {
			isEmpty = true;
		} else {
			isEmpty = false;
		}

		if (isEmpty) {
			// For example, the name "user" gives the message 'user' should not be empty.
			throw new IllegalStateException(String.format("'%s' should not be empty.", objectName));
		}
	}
}
