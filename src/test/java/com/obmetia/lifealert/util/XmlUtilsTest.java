/*
 * Pins how XmlUtils.findFirstElement matches tag names and how getText reads them. Document order
 * decides among matches and letter case does not. A namespace prefix makes the name differ, and an
 * empty element reads as an empty string.
 */
package com.obmetia.lifealert.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.kxml2.kdom.Element;
import org.robolectric.RobolectricTestRunner;

/**
 * XmlUtils.findFirstElement, which reads every server status.
 */
@RunWith(RobolectricTestRunner.class)
public class XmlUtilsTest {

    @Test
    public void findsTheFirstMatchingTagIgnoringCase() {
        // The upper-case nested tag comes first in document order, so it wins over the exact-case
        // one. Its name is still reported in lower case.
        Element found = XmlUtils.findFirstElement("status_code",
                "<r><a><STATUS_CODE>Success</STATUS_CODE></a><status_code>Other</status_code></r>");
        assertEquals("status_code", found.getName());
        assertEquals("Success", XmlUtils.getText(found));
    }

    @Test
    public void missingOrEmptyTags() {
        assertNull(XmlUtils.findFirstElement("status_code", "<r><code>Success</code></r>"));
        assertNull("a prefix is part of the name", XmlUtils.findFirstElement("status_code",
                "<r xmlns:s=\"urn:s\"><s:status_code>Success</s:status_code></r>"));
        assertEquals("", XmlUtils.getText(XmlUtils.findFirstElement("status_code", "<r><status_code/></r>")));
    }

    @Test
    public void createsAnEscapedElementWithoutAParent() {
        XmlUtils.createElementAndSetEscapedText("status_code", null, "a<b");
    }
}
