package com.ibm.xmlschema.jsonschema.converter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * This class is the entry point for processing requests that convert XML
 * Schema to JSON Schema.
 */
public class XMLSchemaToJSONSchemaConverter {
	
	/**
	 * This is the entry point to convert an
	 * XMLSchema(XSD) at files to a converted JSONSchema(JSD) string 
	 * @param xmlSchemaFileList List of XMLSchemas to be converted to JSON
	 * @param rootElementName   Name of the element to output as the root
	 * @param includeRootElementInJSON 
	 *                          Should the root element be included in the JSON.
	 *                          Value false will cause the content of the root 
	 *                          element to be written in JSON. 
	 * @param platform          This indicates information about the platform or
	 *                          target execution environment.
	 *                          Special platform processing is not supported,
	 *                          so only null is accepted.
	 * 
	 * @return The JSONSchema(JSD) representation of the input xmlschema file parameter.
	 * @throws IllegalArgumentException     
	 *                          Thrown when a parameter is not valid.
	 *                          Messages include
	 * <ul>
     *      <li>{@code "xmlSchemaFileList parameter is null or Empty"}</li>
     *      <li>{@code "xmlSchemaFileList contains a null File value"}</li>
     *      <li>{@code "rootElementName parameter is null or Empty"}</li>
     *      <li>{@code "special platform processing is not supported"}</li>
     * </ul>
 	 * @throws IOException
 	 * @throws ParserConfigurationException
 	 * 			Indicates a serious configuration error.
	 * @throws SAXException
	 *			Encapsulate a general SAX error or warning
	 * @throws TransformerException
	 */
	public String convertToJSONSchema (
			List<File> xmlSchemaFileList, 				// An array of XMLSchemas to be converted to JSON: List<File>
            String rootElementName,     				// The element name to output at the root level. eg, the base XML element: String
            boolean includeRootElementInJSON, 			// If true then the input root element should be included in the JSON output. If false then omit it.
            String platform             				// Additional information regarding the target architecture or platform of the JSON schema
	) throws 	SAXException, 
				ParserConfigurationException, 
				IOException, 
				TransformerException {
	
		
		String XMLSchemaAsJSONSchema = null;
		
		// Assert input
		if(xmlSchemaFileList==null || xmlSchemaFileList.isEmpty() )  {
			throw new IllegalArgumentException(IConstants.IllegalArgumentException_xmlSchemaFileListNull);
		} else {
			// Every entry is checked before any mapping starts. A single null anywhere rejects the
			// whole call and no partial work is done.
			for (File xmlSchemaFile:xmlSchemaFileList) {
				if (xmlSchemaFile == null) {
					throw new IllegalArgumentException(IConstants.IllegalArgumentException_xmlSchemaFileListNullFile);
				} 
			}
		}
		
		
		// This is checked after the file list, so when both are invalid the list error is the one
		// reported.
		if(rootElementName==null || rootElementName.isEmpty() )  {
			throw new IllegalArgumentException(IConstants.IllegalArgumentException_rootElementNameNull);
		} 
		
		// Platform-specific processing is not supported
		if(platform!=null)  {
			// Any non-null value, including an empty string, is rejected.
			throw new IllegalArgumentException(IConstants.IllegalArgumentException_platformNotSupported);
		} 
		
		// Convert XML Schema into MappedXMLSchema structure
		MappedXMLSchema mappedXMLSchema = MappedXMLSchema.getInstance();		
		// Mapping must finish before MaptoJSON runs. The no-argument getJSONSchema call below is
		// given no input of its own.
		try {
			mappedXMLSchema.mapTheXMLSchema(xmlSchemaFileList, rootElementName, includeRootElementInJSON, platform);
		} catch (SAXException e) {
			// Each checked exception, and IllegalArgumentException, is rethrown unchanged, so the
			// caller sees the original type and message.
			throw e;
		} catch (ParserConfigurationException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (IllegalArgumentException e) {
			throw e;
		}
		
		// Convert MappedXMLSchema into JSON Schema
		MaptoJSON mapper = new MaptoJSON();
		try {
			// Returns the converter output directly, with no post-processing.
			XMLSchemaAsJSONSchema = mapper.getJSONSchema();
		} catch (TransformerException e) {
			throw e;
		}

		return XMLSchemaAsJSONSchema;
	}

	/**
	 * This main method is provided to test this class
	 * @param args Input parameters unstructed. Options include:
	 * 			filename, rootElementName, zTPFenabled
	 */
	public static void main(String[] args) {

		System.out.println("Entering XMLSchemaToJSONSchemaConverter main method ...");
		
		List<File> xmlSchemaFileList = new ArrayList<File>();
		// At least three arguments are required. With fewer, this throws
		// ArrayIndexOutOfBoundsException before any conversion starts. args[2] is only printed.
		System.out.println("arg0 is " + args[0]);
		System.out.println("arg1 is " + args[1]);
		System.out.println("arg2 is " + args[2]);
		// Method single input file
		File myFile = new File (args[0]);
		xmlSchemaFileList.add(myFile);
		
		String rootElementName = args[1];
		// Special platform processing is not supported, so the platform is null and is not read
		// from the arguments.
		String platform = null;
		
	
		// Create the converter
		XMLSchemaToJSONSchemaConverter converter = 
				 new XMLSchemaToJSONSchemaConverter();
		

        // Attempt the conversion
		String jsonSchema = null;
		try {
			// The root element is always included in the output when run from here.
			jsonSchema = converter.convertToJSONSchema(xmlSchemaFileList, rootElementName, true, platform);
			System.out.println("Conversion Results: " + jsonSchema );
		} catch (SAXException e) {
			// Every failure is printed and then swallowed, so main returns normally whether or not
			// the conversion succeeded.
			System.out.println("SAXException in convertToJSONSchema");
			System.out.println(e.getMessage());
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			System.out.println("ParserConfigurationException in convertToJSONSchema");
			System.out.println(e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println("IOException in convertToJSONSchema");
			System.out.println(e.getMessage());
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			System.out.println("IllegalArgumentException in convertToJSONSchema");
			System.out.println(e.getMessage());
			e.printStackTrace();
		} catch (TransformerException e) {
			System.out.println("TransformerException in convertToJSONSchema");
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
		
		
	}

}
