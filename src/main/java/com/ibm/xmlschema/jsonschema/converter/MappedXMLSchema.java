package com.ibm.xmlschema.jsonschema.converter;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/*
 * 
 * The MappedXMLSchema Class is a resource that provides a map of the XML Schema Nodes in DOM format.
 * 
 * This Class is the Singleton class to read and map an XML Schema.
 * The Singleton method is the getInstance call which the constructor is private.
 * There is only one Instance at a time because all XML Schema files are loaded.
 * 
 * Given a Collection of XML Schema files:
 * 		- For each file, create a Document, starting at the root Node and walking the children, 
 *        looking for targetNamespace, import and referenceable elements.  The walk will be ONLY
 *        on the direct children of the root Node, not recursively down the tree.
 *      - Note the element names and map the Nodes
 */
public class MappedXMLSchema {

	/**
	 * These hold the arguments of the latest mapTheXMLSchema call.
	 */
	List<File> xmlSchemaFileList;
	String rootElementName;
	boolean includeRootElementInJSON = false;
	String platform;
	Node rootNode;
	MappedDOM rootMappedDOM;
	// The Map collection contains MappedDOM instances to the root XML Schema file and to each of the imported XML Schema files.
    private HashMap<String, MappedDOM> mappedDOMs = new HashMap<String, MappedDOM>();

    // This class is the Singleton class to read and map an XML Schema.
	// The instance is created on the first getInstance call and reused afterwards.
	private static MappedXMLSchema instance;
	/**
	 * State set by mapTheXMLSchema stays on this shared instance until the next call, which
	 * clears mappedDOMs before mapping its own files.
	 */
	public static MappedXMLSchema getInstance() {
		if (instance == null) {
			instance = new MappedXMLSchema();
		}
		return (instance);
	}
	
	// Private constructor for Singleton
	private MappedXMLSchema() {
		// Do Nothing - Really no work to do - just create the object
	}
	
	// Assumes each file is valid XML Schema syntax; this is not deep validation.
	// Each file in the list is mapped; the first file is the root XML Schema file.
	// The Namespace context is maintained in the HashMap maps.
	// 
	/**
	 * Maps the provided XML Schema files and provides access to each of the imported XML Schema files.
	 *
	 * @param  xmlSchemaFileList is the List of XML Schema File objects
	 * @param  rootElementName is the root element name for the XML message/JSON object
	 * @param  includeRootElementInJSON indicates that the root element should not be stripped from
	 *                                the resulting JSON SCHEMA
	 * @param  platform is the Platform for which to build the JSON Schema, which allows for
	 *                  special processing of the JSON Schema
	 */
	public void mapTheXMLSchema(List<File> xmlSchemaFileList, String rootElementName, boolean includeRootElementInJSON, String platform) throws SAXException, ParserConfigurationException, IOException {
		// The list must be non-empty, since its first entry is taken as the root schema file.
		this.xmlSchemaFileList = xmlSchemaFileList;
		this.rootElementName = rootElementName;
		this.includeRootElementInJSON = includeRootElementInJSON;
		this.platform = platform;
		mappedDOMs.clear();
		
		// Always try to use DOM (Document Object Model) to load the xml DOM.
		for (File xmlSchemaFile : xmlSchemaFileList) {
			// A fresh MappedDOM is made per file. createAMappingDOM fills the instance it is
			// called on, and its return value is not used.
			MappedDOM mappedDOM = new MappedDOM();
			try {
				mappedDOM.createAMappingDOM(xmlSchemaFile, rootElementName);
			} catch (SAXException e) {throw e;
			} catch (ParserConfigurationException e) {throw e;
			} catch (IOException e) {throw e;}
			// Add each XML Schema Document to the collection/Map
			mappedDOMs.put(xmlSchemaFile.toString(), mappedDOM);
		}
		
		// Save the rootNode for easy access
		if (setRootNode() == null) {
			throw (new IllegalArgumentException(new StringBuilder("An XML Schema element for the rootElementName parameter ")
					.append(rootElementName)
					.append(" can not be found")
					.toString()));
		}
		
		// This is reached only after setRootNode succeeded, so it fails only if the first file has
		// no MappedDOM entry.
		if (setRootMappedDOM() == null) {
			throw (new IllegalArgumentException("An XML Schema root can not be set.  Verify the xmlSchemaFileList and rootElementName parameters "));			
		}
	}
	
	/**
	 * Sets the rootNode for this MappedXMLSchema, MappedDOM to the root element node for the rootElementName
	 *
	 * @return (Node) The root node for this MappedXMLSchema, MappedDOM; null is returned if the root can not found 
	 * for the rootElementName.
	 */
	private Node setRootNode() {
		MappedDOM mappedDOM = null;

		// Get the first XML Schema file, which is the root XML Schema file.
		File rootXMLSchemaFile = xmlSchemaFileList.get(0);
		if (rootXMLSchemaFile != null) {
			if (mappedDOMs != null) {
				mappedDOM = mappedDOMs.get(rootXMLSchemaFile.toString());
				if (mappedDOM != null) {
					// Use the MappedDOM to access the root Node
					rootNode = mappedDOM.getMappedRootNode(rootElementName);
				}
			}
		}
		
		return (rootNode);
	}
	
	/**
	 * Provides the rootMappedDOM for this XML Schema
	 *
	 * @return (MappedDOM) This MappedDOM of the root XML Schema file; null is returned if the root can not be found.
	 * for the rootElementName.
	 */
	private MappedDOM setRootMappedDOM() {
		MappedDOM mappedDOM = null;

		// Get the first XML Schema file, which is the root XML Schema file.
		File rootFile = xmlSchemaFileList.get(0);
		if (rootFile != null) {
			if (mappedDOMs != null) {
				mappedDOM = mappedDOMs.get(rootFile.toString());
				if (mappedDOM != null) {
					// Use the MappedDOM to access the root MappedDOM
					rootMappedDOM = mappedDOM;
				}
			}
		}
	
		return (rootMappedDOM);
	}

	/**
	 * Indicates whether the root element should be included in the resulting JSON SCHEMA, or if it 
	 * is to be stripped from the JSON SCHEMA.
	 *
	 * @return (boolean) A value of 'true' indicates that the root element should be included, a 
	 * value of 'false' indicates that the root should be stripped and only the elements under the
	 * XML Schema root should be included in the resulting JSON SCHEMA.
	 */
	public boolean includeRootElementInJSON() {
		return (this.includeRootElementInJSON);
	}
	
	/**
	 * Provides the rootNode for this MappedXMLSchema, MappedDOM.
	 *
	 * @return (Node) The root node for this MappedXMLSchema, MappedDOM; null is returned if the root can not be found.
	 */
	public Node getRootNode() {
		return (rootNode);
	}
	
	/**
	 * Provides the rootMappedDOM for this MappedXMLSchema.
	 *
	 * @return (MappedDOM) the rootMappedDOM for this MappedXMLSchema; null is returned if the root can not be found.
	 */
	public MappedDOM getRootMappedDOM() {
		return (rootMappedDOM);
	}
	
	/**
	 * Provides the Root Element Name for this MappedXMLSchema, MappedDOM.
	 *
	 * @return (String) The root element name for this MappedXMLSchema.
	 */
	public String getRootElementName() {
		return (rootElementName);
	}
	
	/**
	 * Provides the XML Schema file (name) which contains the Root Element Name for this
	 * MappedXMLSchema, MappedDOM.
	 *
	 * @return (String) The XML Schema file name which contains the root element name
	 * for this MappedXMLSchema.
	 */
	public String getRootElementFilename() {
		// Requires a completed mapTheXMLSchema call; before that, rootMappedDOM is null.
		return (rootMappedDOM.getXMLSchemaFilename());
	}
	
	/**
	 * Provides the Platform for which to build the JSON Schema.
	 *
	 * @return (String) the Platform for which to build the JSON Schema.
	 */
	public String getPlatform() {
		return (platform);
	}
	
	/**
	 * Provides the XSD Element Node referenced by the type= or ref= on the passed in xsd:element Node
	 *
	 * @param  nmdp is an instance of a NodeMappedDOMPair for an xsd:element Node
	 * @return NodeMappedDOMPair containing the refereced xsd:element Node and MappedDOM
	 * @throws ParseException if the referenced xsd:element Node can not be found
	 */
	public NodeMappedDOMPair getReferencedNode(NodeMappedDOMPair nmdp) throws ParseException {
		// Check the NodeMappedDOMPair
		if (nmdp == null) {
			throw (new IllegalArgumentException(IConstants.IllegalArgumentException_NodeMappedDOMPairNull));
		}
		if (nmdp.getNode() == null) {
			throw (new IllegalArgumentException(IConstants.IllegalArgumentException_NodeMappedDOMPairNullNode));
		}
		
		if (nmdp.getMappedDOM() == null) {
			throw (new IllegalArgumentException(IConstants.IllegalArgumentException_NodeMappedDOMPairNullMappedDOM));
		}
		MappedDOM mappedDOM = nmdp.getMappedDOM();
		
		NodeMappedDOMPair newNMDP = null;
		// The type is the type of xsd:element on the referencing Node, e.g., attribute, complexType...
		String XSDElementTypeName = null; 
		String referencedNamespacePrefix = null;
		String referencedName = null;
		// The referenceType is one of ref, type or base
		String typeOfReference = null;
		
		// Determine the reference/type value on the passed in Node
		Element e = (Element)nmdp.getNode();
		// Save the type of the xsd:element for this referencing Node
		XSDElementTypeName = e.getNodeName();
		// Determine if the type of referenceType is type, ref or base
		NamedNodeMap nnm = e.getAttributes();
		if (nnm != null) {
			// Only the first type, ref or base attribute in attribute-map order is used; the loop
			// breaks after it.
			for (int i = 0; i < nnm.getLength(); i++) {
				Node attributeNode = nnm.item(i);
				Attr attr = e.getAttributeNode(attributeNode.getNodeName());
				if (attr.getName().equals(IConstants.TYPE) || attr.getName().equals(IConstants.REF) || attr.getName().equals(IConstants.BASE)) {
					// Save this so multiple checks/comparisons are not necessary
					if (attr.getName().equals(IConstants.TYPE)) {
						typeOfReference = IConstants.TYPE;
					} else if (attr.getName().equals(IConstants.REF)) {
						typeOfReference = IConstants.REF;
					} else {
						typeOfReference = IConstants.BASE;
					}
					// Search the value of the type= or ref=
					String referenceValue = attr.getValue();
					// Determine if the type= or ref= value contains a namespace?
					if (referenceValue.contains(IConstants.COLON)) {
						// The type=or ref= contains a prefix:referencedName
						String[] parts = referenceValue.split(IConstants.COLON);
						referencedNamespacePrefix = parts[0];
						referencedName = parts[1];
						// Found the prefix and reference name.  Exit the for loop!
						break;
					} else {
						// No prefix found for the type=or ref= value
						referencedName = referenceValue;
						// Found the reference name.  Exit the for loop!
						break;
					}
				}
			}
		}
		
		// An element with none of type, ref or base cannot be resolved.
		if (typeOfReference == null) {
			throw (new IllegalArgumentException(IConstants.IllegalArgumentException_NodeMappedDOMPairNodeReferenceError));
		}
		
		// Resolution order: no prefix means the same file, and a prefix bound to this file's
		// target namespace also means the same file. Any other prefix is followed through the
		// import to another mapped file.
		if (referencedNamespacePrefix == null) {
			// Localized referencedNode (in the same file) with no prefix
			Node referencedNode = nmdp.getMappedDOM().getMappedNode(XSDElementTypeName, referencedName, typeOfReference);
			if (referencedNode != null) {
				// Use the same MappedDOM as the referencing Node
				newNMDP = new NodeMappedDOMPair(referencedNode, nmdp.getMappedDOM());
			}
		} else {
			// Check if the referencedNamespacePrefix is the targetNamespace name
			String targetNamespaceName = nmdp.getMappedDOM().getTargetNamespaceName();
			if (referencedNamespacePrefix.equals(targetNamespaceName)) {
				// Localized referencedNode (in the same file) referenced by the targetNamespace
				Node referencedNode = nmdp.getMappedDOM().getMappedNode(XSDElementTypeName, referencedName, typeOfReference);
				if (referencedNode != null) {
					// Use the same MappedDOM as the referencing Node
					newNMDP = new NodeMappedDOMPair(referencedNode, nmdp.getMappedDOM());
				}
			} else {
				// Use the referencedNamespacePrefix to get the filename for the referenced node
				String filename = mappedDOM.getFilenameFromImportUsingNamespacePrefix(referencedNamespacePrefix);
				if (filename != null) {
					// get the MappedDOM for the filename
					MappedDOM referencedMappedDOM = getMappedDOMFromFilename(filename);
					if (referencedMappedDOM != null) {
						// Use the MappedDOM to find the Node
						Node referencedNode = referencedMappedDOM.getMappedNode(XSDElementTypeName, referencedName, typeOfReference);
						if (referencedNode != null) {
							// Found the referenced node in another file.
							newNMDP = new NodeMappedDOMPair(referencedNode, referencedMappedDOM);
						}
					}
				}
			}
		}	
		
		// Every failed lookup above ends here, and the ParseException offset is always 0.
		if (newNMDP == null) {
			String nodeAsString = getNodeAsString(nmdp.getNode());
			throw new ParseException(new StringBuilder(
					"The type= or ref= on element ")
					.append(nodeAsString)
					.append(" in file ")
					.append(mappedDOM.getXMLSchemaFilename())
					.append(" could not be found.  Ensure imported file ")
					.append(mappedDOM.getFilenameFromImportUsingNamespacePrefix(referencedNamespacePrefix))
					.append(" is accessible and contains the referenced element.")
					.toString(), 0);
		} else {
			return (newNMDP);
		}
	}

	/**
	 * Indicates whether the attributeValue is an XML Schema Data Type, which allows the processor to determine
	 * if it is one of the following XML Schema Data Types:
	 * 			string, normalizedString, token, base64Binary, hexBinary, integer,
				negativeInteger, positiveInteger, nonNegativeInteger, nonPositiveInteger,
				long, unsignedLong, int, unsignedInt, short, unsignedShort, byte,
				unsignedByte, decimal, float, double, boolean, duration, dateTime,
				date, time, gYear, gYearMonth, gMonth, gMonthDay, gDay, Name, QName,
				NCName, anyURI, language, ID, IDREF, IDREFS, ENTITY, ENTITIES,
				NOTATION, NMTOKEN, NMTOKENS
	 *
	 * @param  attributeValue a name to validate as an XML Schema Data Type
	 * @return (boolean) true if the attributeValue value is an XML Schema Data Type or false if not an XML Schema Data Type
	 */
	public static boolean isXMLSchemaDataType(String attributeValue) {
		// Any prefix is accepted without checking its namespace, so "xs:string" and "foo:string"
		// both return true. The comparison is case-sensitive, and the argument must be non-null.
		boolean isXMLSchemaDataType = false;

		String localValue = null;
		
		// Determine if the attributeValue contains a prefix
		if (attributeValue.contains(":")) {
			// The attributeValue has a prefix:Data Type name
			String[] parts = attributeValue.split(":");
			localValue = parts[1];
		} else {
			// The attributeValue has no prefix
			localValue = attributeValue;
		}

		// Is the localValue a default XML Schema Data Type?
		if (localValue.equals("string") || localValue.equals("normalizedString") || localValue.equals("token") ||
			localValue.equals("base64Binary") || localValue.equals("hexBinary") || localValue.equals("integer") ||
			localValue.equals("negativeInteger") || localValue.equals("positiveInteger") || localValue.equals("nonNegativeInteger") ||
			localValue.equals("nonPositiveInteger") || localValue.equals("long") || localValue.equals("unsignedLong") ||
			localValue.equals("int") || localValue.equals("unsignedInt") || localValue.equals("short") ||
			localValue.equals("unsignedShort") || localValue.equals("byte") || localValue.equals("unsignedByte") ||
			localValue.equals("decimal") || localValue.equals("float") || localValue.equals("double") ||
			localValue.equals("boolean") || localValue.equals("duration") || localValue.equals("dateTime") ||
			localValue.equals("date") || localValue.equals("time") || localValue.equals("gYear") ||
			localValue.equals("gYearMonth") || localValue.equals("gMonth") || localValue.equals("gMonthDay") ||
			localValue.equals("gDay") || localValue.equals("Name") || localValue.equals("QName") ||
			localValue.equals("NCName") || localValue.equals("anyURI") || localValue.equals("language") ||
			localValue.equals("ID") || localValue.equals("IDREF") || localValue.equals("IDREFS") ||
			localValue.equals("ENTITY") || localValue.equals("ENTITIES") || localValue.equals("NOTATION") ||
			localValue.equals("NMTOKEN") || localValue.equals("NMTOKENS")) {
			isXMLSchemaDataType = true;
		}
		
		return (isXMLSchemaDataType);
	}

	/**
	 * Whole path parts must match at the end: an import location "order.xsd" matches a key such as
	 * "schemas/order.xsd" but not "schemas/old-order.xsd". If several keys match, the last in
	 * HashMap iteration order wins, and that order is unspecified.
	 */
	private MappedDOM getMappedDOMFromFilename(String filename) {
		MappedDOM md = null;
	
		for (Map.Entry<String, MappedDOM> entry : mappedDOMs.entrySet()) {
			if (new File(entry.getKey()).toPath().endsWith(filename)) {
				// Found the MappedDOM for the filename
				md = entry.getValue();
			} 
		}
		
		return (md);
	}
	
	// This is for informational purposes only
	private String getNodeAsString(Node node) {
		StringBuilder sb = new StringBuilder("<");
		Element e = (Element)node;
		sb.append(e.getNodeName());
		sb.append(" ");
		// Append all attributes of the element
		NamedNodeMap nnm = e.getAttributes();
		if (nnm != null) {
			for (int i = 0; i < nnm.getLength(); i++) {
				Node innerNode = nnm.item(i);
				Attr attr = e.getAttributeNode(innerNode.getNodeName());
				sb.append(attr.getName());
				sb.append("=\"");
				sb.append(attr.getValue());
				sb.append("\" ");
			}
		}
		sb.append("/>");
		return sb.toString();
	}

}
