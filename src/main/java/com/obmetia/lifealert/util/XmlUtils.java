package com.obmetia.lifealert.util;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang3.StringEscapeUtils;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The Class XmlUtils, class that centralise special utilities in order to helps
 * dealing with DOM XMLs.
 */
public class XmlUtils {

	/**
	 * Gets the text from the element (avoiding child elements).
	 * 
	 * @param element
	 *            the element
	 * @return the text
	 */
	public static String getText(Element element) {
		String result;

		if (element != null) {
			StringBuilder text = new StringBuilder();
			// Only direct text children are joined, and text inside nested elements is skipped. A
			// null element yields null, and an element without text yields "".
			int childCount = element.getChildCount();
			for (int i = 0; i < childCount; i++) {
				if (element.isText(i)) {
					text.append(element.getText(i));
				}
			}
			result = text.toString();
		} else {
			result = null;
		}

		return result;
	}

	/**
	 * Gets an attribute from an element.
	 * 
	 * @param element
	 *            the element
	 * @param attributeName
	 *            the attribute name
	 * @param attributeNamespace
	 *            the attribute namespace
	 * @return the att from elm
	 */
	public static String getAttribute(Element element, String attributeName,
			String attributeNamespace) {
		// A null element or name gives null instead of throwing. The namespace is passed through
		// as given.
		return (element == null || attributeName == null) ? null : element
				.getAttributeValue(attributeNamespace, attributeName);
	}

	/**
	 * Creates the serializer.
	 * 
	 * @param writer
	 *            the writer
	 * @return the k xml serializer
	 */
	public static KXmlSerializer createSerializer(Writer writer) {
		KXmlSerializer serializer = new KXmlSerializer();
		serializer.setOutput(writer);

		// Indentation is off so serialized output gains no added whitespace.
		serializer
				.setFeature(
						"http://xmlpull.org/v1/doc/features.html#indent-output",
						false);

		return serializer;
	}

	/**
	 * Determines if an Object element is an Element and has the right tagName
	 * and namespace. When element is null, return false as well.
	 * 
	 * @param element
	 *            the element
	 * @param name
	 *            the name
	 * @param namespace
	 *            the namespace
	 * @return true, if it's the element with the given name and namespace.
	 */
	public static boolean isElement(Object element, String name,
			String namespace) {
		boolean result = false;

		if (element instanceof Element) {
			Element foundElement = (Element) element;
			// The comparison is case-sensitive, and a null name or namespace argument never
			// matches.
			boolean isName = foundElement.getName().equals(name);
			boolean isNamespace = foundElement.getNamespace().equals(namespace);

			if (isName && isNamespace) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Find elements (inside of parent element structure), when parent element
	 * is null, return an empty list.
	 * 
	 * @param element
	 *            the element
	 * @param name
	 *            the name
	 * @param namespace
	 *            the namespace
	 * @return the list< element>
	 */
	public static List<Element> findElements(Element element, String name,
			String namespace) {
		List<Element> elements = new ArrayList<Element>();

		collectElements(element, name, namespace, elements);

		return elements;
	}

	/**
	 * Collect elements (inside of parent element structure), when parent
	 * element is null, nothing is collected, this method is recursive.
	 * 
	 * @param element
	 *            the element
	 * @param name
	 *            the name of the element
	 * @param namespace
	 *            the local namespace of the element
	 * @param elements
	 *            the list where the collected elements should be put
	 */
	private static void collectElements(Element element, String name,
			String namespace, List<Element> elements) {
		if (element != null) {
			// A matching element is collected without searching inside it, so a match nested in
			// another match is never returned. Results come depth first, in document order.
			if (isElement(element, name, namespace)) {
				elements.add(element);
			} else {
				int childCount = element.getChildCount();
				for (int i = 0; i < childCount; i++) {
					Object elementChild = element.getChild(i);
					if (elementChild instanceof Element) {
						collectElements((Element) elementChild, name,
								namespace, elements);
					}
				}
			}
		}
	}

	/**
	 * Find first element (inside of parent element structure).
	 * 
	 * @param element
	 *            the element
	 * @param name
	 *            the name of the child (first child, then the element will be
	 *            this one)
	 * @param namespace
	 *            the local namespace of the child (first child, then the
	 *            element will be this one)
	 * @return the element (the first inside this element, even if it's the
	 *         current one)
	 */
	public static Element findFirstElement(Element element, String name,
			String namespace) {
		List<Element> elements = findElements(element, name, namespace);
		// Null when nothing matches, including when the element is null.
		return elements.isEmpty() ? null : elements.get(0);
	}

	/**
	 * Looks to an element structure (recursively) trying to get the first
	 * element with specific attribute name, namespace, and value.
	 * 
	 * @param element
	 *            the current element to be searched
	 * @param name
	 *            the attribute name
	 * @param namespace
	 *            the local namespace
	 * @param value
	 *            the attribute value
	 * @return the element found (if any)
	 */
	public static Element findFirstElementByAttribute(Element element,
			String name, String namespace, String value) {
		Element elementFound;
		// The element itself is checked before its children, depth first. The value argument must
		// not be null.
		String attributeValue = element.getAttributeValue(namespace, name);

		if (value.equals(attributeValue)) {
			elementFound = element;
		} else {
			int childCount = element.getChildCount();
			elementFound = null;
			// The loop stops at the first child subtree that yields a match.
			for (int i = 0; elementFound == null && i < childCount; i++) {
				Object elementChild = element.getChild(i);
				if (elementChild instanceof Element) {
					Element elementChildFound = findFirstElementByAttribute(
							(Element) elementChild, name, namespace, value);
					if (elementChildFound != null) {
						elementFound = elementChildFound;
					}
				}
			}
		}

		return elementFound;
	}

	/**
	 * Creates the element (without namespace).
	 * 
	 * @param name
	 *            the name
	 * @return the element
	 */
	public static Element createElement(String name) {
		return createElement(new Element(), name, null, null);
	}

	/**
	 * Creates the element.
	 * 
	 * @param name
	 *            the name
	 * @param namespace
	 *            the namespace
	 * @param prefix
	 *            the prefix
	 * @return the element
	 */
	public static Element createElement(String name, String namespace,
			String prefix) {
		return createElement(new Element(), name, namespace, prefix);
	}

	/**
	 * Creates the element. The same namespace of the parent element will be
	 * used.
	 * 
	 * @param parentElement
	 *            the parent element
	 * @param name
	 *            the name
	 * @param prefix
	 *            the prefix
	 * @return the element
	 */
	public static Element createElement(Element parentElement, String name,
			String prefix) {
		// The child takes the parent's namespace, and the prefix is optional.
		return createElement(parentElement, name, parentElement.getNamespace(),
				prefix);
	}

	/**
	 * Creates the element and set its text. The same namespace of the parent
	 * element will be used.
	 * 
	 * @param content
	 *            the content
	 * @param parentElement
	 *            the parent element
	 * @param name
	 *            the name
	 * @param prefix
	 *            the prefix
	 * @return the element
	 */
	public static Element createElement(Object content, Element parentElement,
			String name, String prefix) {
		Element element = createElement(parentElement, name, parentElement
				.getNamespace(), prefix);

		setText(element, content);

		return element;
	}

	/**
	 * Creates the element without namespace and prefix, as the last child of
	 * the parent element.
	 * 
	 * @param parentElement
	 *            the parent element
	 * @param name
	 *            the name
	 * @return the element
	 */
	public static Element createElement(Element parentElement, String name) {
		return createElement(parentElement, name, null, null, parentElement
				.getChildCount());
	}

	/**
	 * Creates the element as the last child of the parent element.
	 * 
	 * @param parentElement
	 *            the parent element
	 * @param name
	 *            the name
	 * @param namespace
	 *            the namespace
	 * @param prefix
	 *            the prefix
	 * @return the element
	 */
	public static Element createElement(Element parentElement, String name,
			String namespace, String prefix) {
		return createElement(parentElement, name, namespace, prefix,
				parentElement.getChildCount());
	}

	/**
	 * Creates the element as a child of the parent element.
	 * 
	 * @param parentElement
	 *            the parent element
	 * @param name
	 *            the name
	 * @param namespace
	 *            the namespace
	 * @param prefix
	 *            the prefix
	 * @param index
	 *            the index on which the element should be created
	 * @return the element
	 */
	public static Element createElement(Element parentElement, String name,
			String namespace, String prefix, int index) {
		Element childElement = parentElement.createElement(namespace, name);
		// The index must lie between 0 and the parent's current child count. The child count
		// itself appends at the end.
		parentElement.addChild(index, Element.ELEMENT, childElement);
		if (prefix != null) {
			// The prefix is declared on the child only when one is given.
			childElement.setPrefix(prefix, namespace);
		}
		return childElement;
	}

	/**
	 * Replace element.
	 * 
	 * @param parent
	 *            the parent
	 * @param oldElement
	 *            the old element
	 * @param newElement
	 *            the new element
	 * @return true, if replaced successfully
	 */
	public static boolean replaceElement(Element parent, Element oldElement,
			Element newElement) {
		boolean result = false;
		int childCount = parent.getChildCount();

		for (int i = 0; i < childCount; i++) {
			Object elementChild = parent.getChild(i);

			// Matching uses name and namespace, not identity. The first element with the same name
			// found depth first is replaced, and only one replacement happens per call.
			if (isElement(elementChild, oldElement.getName(), oldElement
					.getNamespace())) {
				// Removing and then inserting at the same index keeps the order of the siblings.
				parent.removeChild(i);
				parent.addChild(i, Element.ELEMENT, newElement);
				result = true;
				break;
			} else if (elementChild instanceof Element) {
				boolean replaced = replaceElement((Element) elementChild,
						oldElement, newElement);

				if (replaced) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Sets the element's text.
	 * 
	 * @param element
	 *            the element
	 * @param value
	 *            the new text
	 */
	public static void setText(Element element, Object value) {
		if (element != null && value != null) {
			// This adds a new text node rather than replacing existing text, so repeated calls
			// concatenate. A null value adds nothing.
			element.addChild(Element.TEXT, value.toString());
		}
	}

	/**
	 * Sets the attribute in the element.
	 * 
	 * @param element
	 *            the element
	 * @param name
	 *            the name
	 * @param namespace
	 *            the namespace
	 * @param value
	 *            the value
	 */
	public static void setAttribute(Element element, String name,
			String namespace, String value) {
		// A null element, name or value makes this a no-op.
		if (element != null && name != null && value != null) {
			element.setAttribute(namespace, name, value);
		}
	}

	/**
	 * Sets the attribute in the element.
	 * 
	 * @param element
	 *            the element
	 * @param name
	 *            the name
	 * @param value
	 *            the value
	 */
	public static void setAttribute(Element element, String name, String value) {
		setAttribute(element, name, null, value);
	}

	/**
	 * Returns a String representation of the Element.
	 * 
	 * @param element
	 *            the element
	 * @return the string
	 */
	public static String toString(Element element) {
		StringWriter writer = new StringWriter();
		serializeElement(element, writer);
		return writer.toString();
	}

	/**
	 * Serializes an element in an output stream.
	 * 
	 * @param element
	 *            the element
	 * @param writer
	 *            the writer
	 */
	private static void serializeElement(Element element, Writer writer) {
		if (element != null && writer != null) {
			try {
				KXmlSerializer serializer = createSerializer(writer);
				// Indentation is turned on here for toString output, unlike the unindented default
				// from createSerializer. setOutput binds the same writer again.
				serializer
						.setFeature(
								"http://xmlpull.org/v1/doc/features.html#indent-output",
								true);
				serializer.setOutput(writer);
				element.write(serializer);
				// The flush is needed so the StringWriter holds the complete text before toString
				// reads it.
				serializer.flush();
			} catch (IOException e) {
				throw new IllegalArgumentException(
						"IO error serializing XML document", e);
			}
		}
	}

	/**
	 * Removes the prefix with the given namespace.
	 * 
	 * @param element
	 *            the element
	 * @param namespace
	 *            the namespace
	 */
	public static void removePrefix(Element element, String namespace) {
		try {
			// The private "prefixes" field of the kxml2 Element is read by reflection. Each entry
			// pairs a prefix with a namespace, and index 1 holds the namespace. Only the first
			// matching declaration is removed, and any reflection failure surfaces as
			// IllegalArgumentException.
			Field prefixesField = Element.class.getDeclaredField("prefixes");
			prefixesField.setAccessible(true);
			Vector<String[]> prefixes = (Vector<String[]>) prefixesField
					.get(element);
			for (Iterator<String[]> it = prefixes.iterator(); it.hasNext();) {
				if (namespace.equals(it.next()[1])) {
					it.remove();
					break;
				}
			}
		} catch (Exception e) {
			throw new IllegalArgumentException(
					"Unable to remove prefix of namespace: " + namespace, e);
		}
	}

	/**
	 * Gets a child Unescaped text.
	 * 
	 * @param parentElement
	 *            the parent element
	 * @param name
	 *            the element's name
	 * @return the child Unescaped Text
	 */
	public static String getChildUnescapedText(Element parentElement,
			String name) {
		// The search uses the parent's namespace. Null comes back when no child matches.
		return getUnescapedText(findFirstElement(parentElement, name,
				parentElement.getNamespace()));
	}

	/**
	 * Gets the Unescaped element's text.
	 * 
	 * @param element
	 *            the element
	 * @return the text
	 */
	public static String getUnescapedText(Element element) {
		return StringEscapeUtils.unescapeXml(getText(element));
	}

	/**
	 * Creates the element and set its escaped text. The local namespace of the
	 * parent element will be used, without prefix.
	 * 
	 * @param parentElement
	 *            the parent element
	 * @param name
	 *            the name
	 * @param value
	 *            the value
	 */
	public static void createElementAndSetEscapedText(Element parentElement,
			String name, Object value) {
		createElementAndSetEscapedText(parentElement, name, null, value);
	}

	/**
	 * Creates the element and set its escaped text, without a parent element.
	 * 
	 * @param name
	 *            the name
	 * @param prefix
	 *            the prefix
	 * @param value
	 *            the value
	 */
	public static void createElementAndSetEscapedText(String name,
			String prefix, Object value) {
		createElementAndSetEscapedText(new Element(), name, prefix, value);
	}

	/**
	 * Creates the element and set its escaped text. The same local namespace
	 * of the parent element will be used.
	 * 
	 * @param parentElement
	 *            the parent element
	 * @param name
	 *            the name
	 * @param prefix
	 *            the prefix
	 * @param value
	 *            the value
	 */
	public static void createElementAndSetEscapedText(Element parentElement,
			String name, String prefix, Object value) {
		createElementAndSetText(parentElement, name, prefix, value, true);
	}

	/**
	 * Creates the element and set its text. The same namespace of the parent
	 * element will be used.
	 * 
	 * @param parentElement
	 *            the parent element
	 * @param name
	 *            the name
	 * @param prefix
	 *            the prefix
	 * @param value
	 *            the value
	 * @param escapeXML
	 *            the escapeXML
	 */
	public static void createElementAndSetText(Element parentElement,
			String name, String prefix, Object value, boolean escapeXML) {
		if (value != null) {
			final Element element = createElement(parentElement, name, prefix);
			Object content = value;
			// Only String values are escaped. Other objects are written through toString
			// unescaped, and a null value creates no element at all.
			if (escapeXML && content instanceof String) {
				content = StringEscapeUtils.escapeXml((String) content);
			}
			setText(element, content.toString());
		}
	}

	/**
	 * Looks into xml in order to find an element with the given name and create
	 * a new element (with no parent element), don't care about prefix or
	 * namespace.
	 * 
	 * @param elementName
	 *            element name
	 * @param xml
	 *            the XML to be parsed
	 * @return the new element (parsed from the value of the tag with the given
	 *         element name), when it doesn't exists, return null
	 */
	public static Element findFirstElement(String elementName, String xml) {
		try {
			XmlPullParserFactory parserFactory = XmlPullParserFactory
					.newInstance();
			// With namespace processing off, the tag name is compared as written, prefix included,
			// and case-insensitively.
			parserFactory.setNamespaceAware(false);
			XmlPullParser parser = parserFactory.newPullParser();
			parser.setInput(new StringReader(xml));
			// go through the whole XML and return the first element found
			Element element = null;
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG
						&& elementName.equalsIgnoreCase(parser.getName())) {
					// This steps to the event that follows the start tag and uses its text. If
					// that event is not text, getText may give null, and setText then adds
					// nothing.
					parser.next();
					// The new element carries the requested spelling of the name, not the spelling
					// found in the document.
					element = createElement(elementName);
					setText(element, parser.getText());
					break;
				}
				eventType = parser.next();
			}
			// Null when no start tag matches before the end of the document.
			return element;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
