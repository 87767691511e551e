package com.ibm.xmlschema.jsonschema.converter;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/*
 * 
 * The MappedDOM Class is used to map a single/specific XML Schema file
 * and provide methods to get Nodes by specifying a name and type, 
 * so the creation of the referenced Nodes is fast.
 * The mapping does not build hierarchy; that parent/child relationship
 * is available in the Document hierarchy; mapping is a quick, easy way
 * to get a Node by name/reference.
 * 
 * Given an XML Schema document (file):
 * 		- Load the file into DOM, get the Document, get the root Node, 
 * 		- Walk the children of the root Node, looking for targetNamespace, 
 *        import and referenceable elements.  
 *   			The walk will be ONLY on the direct children of the root Node, not
 *   			recursively down the tree.
 *      - Note the element names and map the Nodes
 */
public class MappedDOM {

	/**
	 * One instance maps one schema file. These fields are filled by createAMappingDOM and stay
	 * empty until it runs.
	 */
	String xmlSchemaFilename = null;
	String targetNamespaceName = null;
	/**
	 * Keys are "name:" or "id:" plus the attribute value, then ":" and the element kind. For
	 * example, name="Order" on xs:complexType gives "name:Order:complexType".
	 */
	HashMap<String, Node>referenceableNodes = new HashMap<String, Node>();
	/**
	 * Namespace prefix to URI, taken from the xmlns:prefix attributes of the schema element.
	 */
	HashMap<String, String>schemaNodeNamespaces = new HashMap<String, String>();
	/**
	 * Imported namespace URI to its schemaLocation value, as written in the import.
	 */
	HashMap<String, String>importNamespaces = new HashMap<String, String>();

	/**
	 * Maps a single/specific XML Schema file into this instance
	 *
	 * @param  localXMLSchemaFile is the XML Schema File object
	 * @param  rootElementName is the root element name for the XML message/JSON object
	 * @return always null; the mapping is held by this instance
	 * @throws IOException 
	 * @throws ParserConfigurationException 
	 * @throws SAXException 
	 */
	public MappedDOM createAMappingDOM(File localXMLSchemaFile, String rootElementName) throws SAXException, ParserConfigurationException, IOException {
		MappedDOM mappedDOM = null;
		Document doc = null;
		
		// Save the filename
		xmlSchemaFilename = localXMLSchemaFile.getName();
		
		// Load the DOM
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed for getLocalName to return the unprefixed name used when
		// building map keys; without it the parser leaves local names null.
		dbf.setNamespaceAware(true);
	    dbf.setExpandEntityReferences(true);
		DocumentBuilder db;
		try {
			// Do not resolve external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			db = dbf.newDocumentBuilder();
			doc = db.parse(localXMLSchemaFile);
		} catch (SAXException e) {throw e;
		} catch (ParserConfigurationException e) {throw e;
		} catch (IOException e) {throw e;}
		
		// Map all referenceable children of the schema node
		mapReferenceableChildrenOfSchemaNode(doc);
		
		return (mappedDOM);
	}

	public String getTargetNamespaceName() {
		return targetNamespaceName;
	}
	
	public String getXMLSchemaFilename() {
		return xmlSchemaFilename;
	}
	
	/**
	 * Two lookups: prefix to URI through the schema's xmlns declarations, then URI to
	 * schemaLocation through the imports. For xmlns:ord="urn:o" and an import of "urn:o" at
	 * "order.xsd", prefix "ord" yields "order.xsd". The result is null when either step has no
	 * entry.
	 */
	public String getFilenameFromImportUsingNamespacePrefix(String namespacePrefix) {
		String filename = null; 
		String schemaNamespaceName = schemaNodeNamespaces.get(namespacePrefix);
		if (schemaNamespaceName != null) {
			filename = importNamespaces.get(schemaNamespaceName);
		}
		
		return (filename);
	}
	
	/**
	 * Only element keys are tried, and a name match wins over an id match.
	 */
	public Node getMappedRootNode(String rootElementName) {
		Node node = null;
		// Get the root element by finding a match on root name and element type.
		// Look for name first.
		String nameSearchString = new StringBuilder(IConstants.NAME)
				.append(IConstants.COLON).append(rootElementName).append(IConstants.COLON).append(IConstants.ELEMENT)
				.toString();
		node = referenceableNodes.get(nameSearchString);
		if (node == null) {
			// Only if the name was not found then look for id
			String idSearchString = new StringBuilder(IConstants.ID)
					.append(IConstants.COLON).append(rootElementName).append(IConstants.COLON).append(IConstants.ELEMENT)
					.toString();
			node = referenceableNodes.get(idSearchString);
		}

		return (node);
	}

	/**
	 * Both string parameters must be non-null. endsWith ignores the prefix, so "xs:element" and
	 * "element" behave alike. Combinations not listed, such as a group with type=, return null.
	 */
	public Node getMappedNode(String XSDElementTypeName, String referencedNodeName, String typeOfReference) {
		Node node = null;
		// Default to null
		// Try to find based on element type
		if (XSDElementTypeName.endsWith(IConstants.ATTRIBUTE)) {
			// A xsd:attribute can reference xsd:attribute or xsd:simpleType 
			if (typeOfReference.equals(IConstants.REF)) {
				node = findNodeInHashMap(referencedNodeName, IConstants.ATTRIBUTE);
			} else {
				node = findNodeInHashMap(referencedNodeName, IConstants.SIMPLETYPE);
			}
		} else if (XSDElementTypeName.endsWith(IConstants.ELEMENT)) {
			// A xsd:element can reference another element, complexType or simpleType 
			if (typeOfReference.equals(IConstants.REF)) {
				node = findNodeInHashMap(referencedNodeName, IConstants.ELEMENT);				
			} else {
				// When a complexType and a simpleType share a name, the complexType is returned.
				node = findNodeInHashMap(referencedNodeName, IConstants.COMPLEXTYPE);
				if (node == null) {
					node = findNodeInHashMap(referencedNodeName, IConstants.SIMPLETYPE);
				}
			}
		} else if (XSDElementTypeName.endsWith(IConstants.GROUP)) {
			// A xsd:group can reference another group 
			if (typeOfReference.equals(IConstants.REF)) {
				node = findNodeInHashMap(referencedNodeName, IConstants.GROUP);
			} 
		} else if (XSDElementTypeName.endsWith(IConstants.RESTRICITON) || XSDElementTypeName.endsWith(IConstants.EXTENSION)) {
			// A xsd:restriction or xsd:extension can base on complexType or simpleType 
			if (typeOfReference.equals(IConstants.BASE)) {
				node = findNodeInHashMap(referencedNodeName, IConstants.COMPLEXTYPE);
				if (node == null) {
					node = findNodeInHashMap(referencedNodeName, IConstants.SIMPLETYPE);
				}
			} 
		}
		
		return (node);
	}
	
	/**
	 * Builds the name key first and falls back to the id key, e.g. "name:Order:element" then
	 * "id:Order:element".
	 */
	private Node findNodeInHashMap(String referencedNodeName, String XSDElementTypeName) {
		Node node = null;
		String elementName = new StringBuilder(IConstants.NAME)
				.append(IConstants.COLON).append(referencedNodeName)
				.append(IConstants.COLON).append(XSDElementTypeName).toString();
		node = referenceableNodes.get(elementName);
		if (node == null) {
			String elementID = new StringBuilder(IConstants.ID)
					.append(IConstants.COLON).append(referencedNodeName)
					.append(IConstants.COLON).append(XSDElementTypeName).toString();
			node = referenceableNodes.get(elementID);			
		}
		
		return (node);
	}

	private void mapReferenceableChildrenOfSchemaNode(Document doc) {
		if (doc.hasChildNodes()) {
			NodeList root = doc.getChildNodes();
			// Only direct children of the Document are inspected, and only those whose name
			// contains "schema" are mapped.
			for (int x = 0; x < root.getLength(); x++) {
				Node node = root.item(x);
				// Does the Node contain 'schema'
				if (node.getNodeName().contains(IConstants.SCHEMA)) {
					// Walk the xmlns definitions
					mapTheSchemaNodeNamespaces(node);
				} else {
					// Do no thing, go to the next item
					continue;
				}
				
				// Walk the Node's children, looking for referenceable elements to map
				NodeList nodes = node.getChildNodes();
				for (int y=0; y < nodes.getLength(); y++){
					Node childNode = nodes.item(y);
					// Text and comment children are skipped; only elements can be mapped.
					if (childNode.getNodeType() == Node.ELEMENT_NODE) {
						Element e = (Element) childNode;
						// Does this element have an import? If so, map just the 
						// two namespaces after import
						if (e.getNodeName().contains(IConstants.IMPORT)) {
							mapTheImportElementNamespaces(childNode);
						}
						// Save this element Node for later retrieval
						NamedNodeMap nnm = e.getAttributes();
						if (nnm != null) {
							StringBuilder nameKeyBuilder = new StringBuilder("");
							StringBuilder idKeyBuilder = new StringBuilder("");
							// Collect the name and id; each gives its own key with
							// the element type, e.g. name:xxx:elementType and id:yyy:elementType
							for (int i = 0; i < nnm.getLength(); i++) {
								Node attributeNode = nnm.item(i);
								Attr attr = e.getAttributeNode(attributeNode.getNodeName());
								if (attr.getName().equals(IConstants.NAME)) {
									nameKeyBuilder.append(new StringBuilder(IConstants.NAME)
											.append(IConstants.COLON).append(attr.getValue()).toString());
								}
								if (attr.getName().equals(IConstants.ID)) {
									idKeyBuilder.append(new StringBuilder(IConstants.ID)
											.append(IConstants.COLON).append(attr.getValue()).toString());
								}
							}						
							if (nameKeyBuilder.length() > 0 || idKeyBuilder.length() > 0) {
								// There is a 'name' or an 'id' to the element
								StringBuilder typeKeyBuilder = new StringBuilder("");
								if (e.getLocalName().contains(IConstants.ATTRIBUTE)) {
									typeKeyBuilder.append(IConstants.COLON).append(IConstants.ATTRIBUTE);
								} else if (e.getLocalName().contains(IConstants.COMPLEXTYPE)) {
									typeKeyBuilder.append(IConstants.COLON).append(IConstants.COMPLEXTYPE);
								} else if (e.getLocalName().contains(IConstants.ELEMENT)) {
									typeKeyBuilder.append(IConstants.COLON).append(IConstants.ELEMENT);
								} else if (e.getLocalName().contains(IConstants.GROUP)) {
									typeKeyBuilder.append(IConstants.COLON).append(IConstants.GROUP);
								}  else if (e.getLocalName().contains(IConstants.SIMPLETYPE)) {
									typeKeyBuilder.append(IConstants.COLON).append(IConstants.SIMPLETYPE);
								}
								// A later element with the same key replaces the earlier one.
								if (nameKeyBuilder.length() > 0) {
									referenceableNodes.put(nameKeyBuilder.append(typeKeyBuilder).toString(), e);
								}
								if (idKeyBuilder.length() > 0) {
									referenceableNodes.put(idKeyBuilder.append(typeKeyBuilder).toString(), e);
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Maps the 'xmlns:' values to the 'targetNamespace' in an XML Schema Document Node
	 *
	 * @param  node The Scema Node on which to find the 'xmlns:' values and 'targetNamespace' value
	 */
	private void mapTheSchemaNodeNamespaces(Node node) {
		String targetNamespaceURI = null;
		// Save the Schema Node attributes and xmlns:attribute values, 
		// starting with the targetNamespace
		NamedNodeMap schemaAttributes = node.getAttributes();
		if (schemaAttributes != null) {
			// Find the targetNamespace
			for (int s = 0; s < schemaAttributes.getLength(); s++) {
				Node attribNode = schemaAttributes.item(s);
				String schemaAttrib = attribNode.getNodeName();
				if (schemaAttrib.contains(IConstants.TARGETNAMESPACE)) {
					targetNamespaceURI = attribNode.getNodeValue();
				}
			}
			// Walk the xmlns:namespace='URI' items
			for (int t = 0; t < schemaAttributes.getLength(); t++) {
				Node attribNode = schemaAttributes.item(t);
				String schemaAttrib = attribNode.getNodeName();
				if (schemaAttrib.contains(IConstants.XMLNS)) {
					// For xmlns:tns="urn:a", parts is {"xmlns","tns"}, so "tns" maps to "urn:a".
					String[] parts = schemaAttrib.split(IConstants.COLON); 
					// A default namespace declaration (xmlns=) has no prefix to map
					if (parts.length > 1) {
						schemaNodeNamespaces.put(parts[1], attribNode.getNodeValue());
						// The stored name is the prefix, not the URI. If several prefixes bind the
						// target namespace, the last one seen wins. With no targetNamespace this
						// never matches.
						if (attribNode.getNodeValue().equals(targetNamespaceURI)) {
							targetNamespaceName = parts[1];
						}
					}
				} 
			}
		}
	}

	/**
	 * Maps the 'namespace=' and 'schemaLocation=' values to the import in an XML Schema Document Node
	 *
	 * @param  node The Import Node on which to map the 'namespace=' and 'schemaLocation=' values
	 */
	private void mapTheImportElementNamespaces(Node node) {
		NamedNodeMap importAttributes = node.getAttributes();
		if (importAttributes != null) {
			String importNamespace = null;
			String importSchemaLocation = null;
			for (int t = 0; t < importAttributes.getLength(); t++) {
				Node attribNode = importAttributes.item(t);
				if (attribNode.getNodeName().equals(IConstants.NAMESPACE)) {
					importNamespace = attribNode.getNodeValue();
				}
				if (attribNode.getNodeName().equals(IConstants.SCHEMALOCATION)) {
					importSchemaLocation = attribNode.getNodeValue();
				}
			}
			// Only imports carrying both namespace and schemaLocation are recorded. A second
			// import of the same namespace replaces the first.
			if ((importNamespace != null) && (importSchemaLocation != null)) {
				importNamespaces.put(importNamespace, importSchemaLocation);
			}
		}
	}
}
