/*
 * Pairs a DOM node with a MappedDOM; the package-private constructor sets both, and afterwards
 * they are only read.
 */
package com.ibm.xmlschema.jsonschema.converter;

import org.w3c.dom.Node;

public class NodeMappedDOMPair {

	private Node node = null;
	private MappedDOM mappedDOM = null;

	NodeMappedDOMPair(Node node, MappedDOM mappedDOM) {
		this.node = node;
		this.mappedDOM = mappedDOM;
	}

	public Node getNode() {
		return node;
	}

	public MappedDOM getMappedDOM() {
		return mappedDOM;
	}

}
