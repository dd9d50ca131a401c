/*
 * Copies a W3C DOM node into a new f object, walking child elements recursively. convert and
 * convertNode pick by node type: an element is converted directly, a document through its root
 * element, and a fragment through its first child only. Any other node type yields null. The class
 * holds no state and cannot be instantiated.
 */
package app.util;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

import b.a.a.a.k.c;
import b.a.a.a.k.f;

public class DomConverter {

	public DomConverter() {
		throw new UnsupportedOperationException();
	}

	public static c convert(Node node) {
		return convertNode(node);
	}

	public static f convertNode(Node node) {
		if (node.getNodeType() == Node.ELEMENT_NODE)
			return convertElement((Element) node);
		if (node.getNodeType() == Node.DOCUMENT_NODE)
			return convertElement(getRootElement((Document) node));
		if (node.getNodeType() == Node.DOCUMENT_FRAGMENT_NODE)
			return node.getFirstChild() == null ? null : convertNode(((DocumentFragment) node).getFirstChild());
		return null;
	}

	public static Element getRootElement(Document document) {
		try {
			return document.getDocumentElement();
		} catch (Exception e) {
			for (int i = 0; i < document.getChildNodes().getLength(); i++) {
				Node node = document.getChildNodes().item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					return (Element) node;
				}
			}
			return null;
		}
	}

	public static f convertElement(Element element) {
		String name = element.getLocalName();
		if (name == null)
			name = element.getTagName();
		f convertedElement = new f(name);

		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr attr = (Attr) attrs.item(i);
			convertedElement.setAttribute(attr.getName(), attr.getValue());
		}

		for (int i = 0; i < element.getChildNodes().getLength(); i++) {
			Node node = element.getChildNodes().item(i);
			if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
				Attr attr = (Attr) node;
				convertedElement.setAttribute(attr.getName(), attr.getNodeValue());
			} else if (node.getNodeType() == Node.ELEMENT_NODE) {
				convertedElement.addChild(convertElement((Element) node));
			} else if (node.getNodeType() == Node.TEXT_NODE) {
				// Each text child is appended to the value built so far and the whole string is
				// trimmed, so spacing between pieces survives. For example, children "  x ", <y/>,
				// " z" give "x" and then "x z". CDATA and comment nodes are skipped.
				convertedElement.setValue((convertedElement.getValue("") + ((Text) node).getData())
						.trim());
			}
		}
		return convertedElement;
	}

}
