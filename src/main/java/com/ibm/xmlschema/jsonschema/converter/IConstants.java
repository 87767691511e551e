/*
 * Holds the strings the converter shares: XML Schema element and attribute names, the colon that
 * MappedDOM joins into lookup keys such as name:Order:element, and fixed error messages.
 */
package com.ibm.xmlschema.jsonschema.converter;

/*
 *
 * Interface IConstants provides commonly used strings.
 *
 */
public interface IConstants {

	// Values for the target build platform
	public static final String zTPF_PLATFORM = "zTPF";
	public static final String zOS_PLATFORM = "zOS";
	
	// Commonly used string elements in building the XML Schema
	public static final String COLON = ":";
	/**
	 * MappedDOM treats any document child whose node name contains this as the schema root, so
	 * both xs:schema and xsd:schema match.
	 */
	public static final String SCHEMA = "schema";
	/**
	 * Matched by contains on each direct schema child's prefixed name; a match also records
	 * namespace and schemaLocation.
	 */
	public static final String IMPORT = "import";
	public static final String TARGETNAMESPACE = "targetNamespace";
	/**
	 * A matching attribute is split at COLON, so only prefixed forms like xmlns:tns add a map
	 * entry, keyed tns.
	 */
	public static final String XMLNS = "xmlns";
	public static final String NAMESPACE = "namespace";
	public static final String SCHEMALOCATION = "schemaLocation";
	public static final String ATTRIBUTE = "attribute";
	public static final String COMPLEXTYPE = "complexType";
	/**
	 * The root element is looked up as name:<root>:element, then id:<root>:element.
	 */
	public static final String ELEMENT = "element";
	public static final String EXTENSION = "extension";
	public static final String GROUP = "group";
	/**
	 * Restriction and extension both resolve base= values to complexType, then simpleType.
	 */
	public static final String RESTRICITON = "restriction";
	public static final String SIMPLETYPE = "simpleType";
	/**
	 * getReferencedNode takes the first type, ref or base attribute and splits its value at COLON
	 * into prefix and name.
	 */
	public static final String REF = "ref";
	public static final String TYPE = "type";
	public static final String BASE = "base";
	public static final String NAME = "name";
	/**
	 * Lookups try name keys first, so an id key is reached only when no name key matches.
	 */
	public static final String ID = "id";

	
	// Value for IllegalArgumentException messages
	public static final String IllegalArgumentException_NodeMappedDOMPairNull = "NodeMappedDOMPair parameter is null";
	public static final String IllegalArgumentException_NodeMappedDOMPairNullNode = "NodeMappedDOMPair contains a null Node value";
	public static final String IllegalArgumentException_NodeMappedDOMPairNullMappedDOM = "NodeMappedDOMPair contains a null MappedDOM value";
	/**
	 * Thrown by getReferencedNode when none of TYPE, REF or BASE is present.
	 */
	public static final String IllegalArgumentException_NodeMappedDOMPairNodeReferenceError = "NodeMappedDOMPair contains a Node that does not have a ref, type or base attribute";
	public static final String IllegalArgumentException_xmlSchemaFileListNull = "xmlSchemaFileList parameter is null or Empty";
	public static final String IllegalArgumentException_xmlSchemaFileListNullFile = "xmlSchemaFileList contains a null File value";
	public static final String IllegalArgumentException_rootElementNameNull = "rootElementName parameter is null or Empty";
	public static final String IllegalArgumentException_platformNotSupported = "special platform processing is not supported";
	public static final String IllegalArgumentException_invalidXMLDataType = "the XML Data Type is null or empty";
	public static final String IllegalArgumentException_unknownXMLDataType = "is not a supported XML Data Type in file";
	
	// Values for ParseException message parts
	public static final String ParseException_GetReferencedNode_PartA = "getReferencedNode could not find refereced Node on XSD Element ";
	public static final String ParseException_GetReferencedNode_PartB = " in file ";

}
