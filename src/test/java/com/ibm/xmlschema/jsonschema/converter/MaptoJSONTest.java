/*
 * Tests MaptoJSON.getJSONSchema by comparing its output for DOM nodes against expected JSON loaded
 * from test resources. setUpOnce reads two classpath folders once and pairs their files by base
 * name: XML files become DOM nodes keyed by their name attribute, and JSON files become Gson
 * objects. The per-file tests take every node of one file, convert it and compare the result
 * string with the expected object's compact text. A further test checks that an element with a ref
 * attribute, given to a fresh mapper, is rejected with a specific IllegalArgumentException
 * message.
 */
package com.ibm.xmlschema.jsonschema.converter;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MaptoJSONTest {

	/**
	 * Maps a file base name to that file's nodes, keyed by their name attribute; LinkedHashMap
	 * keeps the insertion order for iteration.
	 */
	public static LinkedHashMap< String, LinkedHashMap<String, Node>> DOMNodeMap;
	/**
	 * Maps the same file base names to the expected JSON; a DOM file and its expected output share
	 * one key.
	 */
	public static LinkedHashMap< String, JsonObject> JSONObjectMap;
	
	/**
	 * Runs once before any test and fills the static maps that every test reads.
	 */
	@BeforeClass
	public static void setUpOnce() {

		DocumentBuilderFactory XMLBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder XMLBuilder = null;
		Document XMLDocument = null;
		JsonObject JSONObject = null;
		
		try {
			XMLBuilder = XMLBuilderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {

			e.printStackTrace();
		}
		
		 // Classpath-absolute folders, resolved by fileReader; each DOM file needs a JSON file
		 // with the same base name.
		 String pathDOMElements = "/com/ibm/xmlschema/jsonschema/converter/MaptoJSONTestFiles/DOMElements/";
		 String pathJSONObjects = "/com/ibm/xmlschema/jsonschema/converter/MaptoJSONTestFiles/JSONObjects/";
		DOMNodeMap = new LinkedHashMap<String, LinkedHashMap<String, Node>>();
		JSONObjectMap = new LinkedHashMap<String, JsonObject>();
		
		
		// Streams are opened here, and each pair is closed once its files are parsed.
		LinkedHashMap< String, InputStream> XMLFileStream = fileReader(pathDOMElements);
		LinkedHashMap< String, InputStream> JSONFileStream = fileReader(pathJSONObjects);
		
		 // Only the counts are compared here; the actual pairing happens by key in the loop below.
		 Assert.assertEquals(XMLFileStream.size(),JSONFileStream.size());
		
		
		// Keys have their extension stripped by fileReader, so a file complexType-001.json is
		// found under complexType-001.
		for (String fileName : XMLFileStream.keySet()) 
		{	
			
			try {
				XMLDocument = XMLBuilder.parse(XMLFileStream.get(fileName));
				// The reader decodes as UTF-8, and the cast requires the top-level JSON value to
				// be an object.
				JSONObject =
						(JsonObject) new JsonParser().parse(new InputStreamReader(JSONFileStream.get(fileName), "UTF-8"));
				XMLFileStream.get(fileName).close();
				JSONFileStream.get(fileName).close();
				
			} catch (SAXException | IOException e) {
	
				e.printStackTrace();
			}
			
			
			LinkedHashMap<String, Node> fileNodesMap = new LinkedHashMap<String, Node>();
			JSONObjectMap.put(fileName, JSONObject);
			
			// These are the Document's own children, so the files are expected to hold only a root
			// element, and that element must carry a name attribute; a node without attributes
			// would make getAttributes() return null.
			NodeList nodes = XMLDocument.getChildNodes();
			for( int i = 0; i < nodes.getLength() ; i++ )
			{
				
				Node node = nodes.item(i);
				String key = node.getAttributes().getNamedItem("name").getNodeValue();
				fileNodesMap.put(key, node);
			}	
			
			DOMNodeMap.put(fileName, fileNodesMap);
	
		}
		
	}
	
	/**
	 * Per-test setup does nothing; all shared state comes from setUpOnce.
	 */
	@Before
	public void setUp() throws Exception {
		
	}

	/**
	 * Every node in the file is compared with the same whole expected JSON, so the file in
	 * practice holds one node or nodes that all convert to identical output.
	 */
	@Test
	public void complexType001Test() {
		MaptoJSON mapper = new MaptoJSON();
		String result = null;
		String expected = null;
		String fileName = "complexType-001";
		
		LinkedHashMap<String, Node> nodesByName = DOMNodeMap.get(fileName);
		for (String nodeName: nodesByName.keySet() )
		{
			try {
				result = mapper.getJSONSchema(nodesByName.get(nodeName), true);
				
			} catch (TransformerException e) {
			
				// A TransformerException is turned into a test failure that carries its message,
				// rather than an error.
				Assert.fail(e.getMessage());
			}
			// Gson's toString is compact and keeps key order from the parse, so the comparison is
			// sensitive to both order and whitespace.
			expected = JSONObjectMap.get(fileName).toString();
			Assert.assertEquals(expected, result);
		
		}
		System.out.printf("-->SUCCESS:  Completed test case for %s.xsd\n", fileName );
	}
	
	/**
	 * Same check as complexType001Test, run on the complexType-002 resources.
	 */
	@Test
	public void complexType002Test() {
		MaptoJSON mapper = new MaptoJSON();
		String result = null;
		String expected = null;
		String fileName = "complexType-002";
		
		LinkedHashMap<String, Node> nodesByName = DOMNodeMap.get(fileName);
		for (String nodeName: nodesByName.keySet() )
		{
			try {
				result = mapper.getJSONSchema(nodesByName.get(nodeName), true);
				
			} catch (TransformerException e) {
			
				Assert.fail(e.getMessage());
			}
			expected = JSONObjectMap.get(fileName).toString();
			Assert.assertEquals(expected, result);
		
		}
		System.out.printf("-->SUCCESS:  Completed test case for %s.xsd\n", fileName );
	}
	
	@Test
	public void complexType003Test() {
		MaptoJSON mapper = new MaptoJSON();
		String result = null;
		String expected = null;
		String fileName = "complexType-003";
		
		LinkedHashMap<String, Node> nodesByName = DOMNodeMap.get(fileName);
		for (String nodeName: nodesByName.keySet() )
		{
			try {
				result = mapper.getJSONSchema(nodesByName.get(nodeName), true);
				
			} catch (TransformerException e) {
			
				Assert.fail(e.getMessage());
			}
			expected = JSONObjectMap.get(fileName).toString();
			Assert.assertEquals(expected, result);
		
		}
		System.out.printf("-->SUCCESS:  Completed test case for %s.xsd\n", fileName );
	}
	
	@Test
	public void complexType004Test() {
		MaptoJSON mapper = new MaptoJSON();
		String result = null;
		String expected = null;
		String fileName = "complexType-004";
		
		LinkedHashMap<String, Node> nodesByName = DOMNodeMap.get(fileName);
		for (String nodeName: nodesByName.keySet() )
		{
			try {
				result = mapper.getJSONSchema(nodesByName.get(nodeName), true);
				
			} catch (TransformerException e) {
			
				Assert.fail(e.getMessage());
			}
			expected = JSONObjectMap.get(fileName).toString();
			Assert.assertEquals(expected, result);
		
		}
		System.out.printf("-->SUCCESS:  Completed test case for %s.xsd\n", fileName );
	}
	
	@Test
	public void complexType005Test() {
		MaptoJSON mapper = new MaptoJSON();
		String result = null;
		String expected = null;
		String fileName = "complexType-005";
		
		LinkedHashMap<String, Node> nodesByName = DOMNodeMap.get(fileName);
		for (String nodeName: nodesByName.keySet() )
		{
			try {
				result = mapper.getJSONSchema(nodesByName.get(nodeName), true);
				
			} catch (TransformerException e) {
			
				Assert.fail(e.getMessage());
			}
			expected = JSONObjectMap.get(fileName).toString();
			Assert.assertEquals(expected, result);
		
		}
		System.out.printf("-->SUCCESS:  Completed test case for %s.xsd\n", fileName );
	}
	
	@Test
	public void complexType006Test() {
		MaptoJSON mapper = new MaptoJSON();
		String result = null;
		String expected = null;
		String fileName = "complexType-006";
		
		LinkedHashMap<String, Node> nodesByName = DOMNodeMap.get(fileName);
		for (String nodeName: nodesByName.keySet() )
		{
			try {
				result = mapper.getJSONSchema(nodesByName.get(nodeName), true);
				
			} catch (TransformerException e) {
			
				Assert.fail(e.getMessage());
			}
			expected = JSONObjectMap.get(fileName).toString();
			Assert.assertEquals(expected, result);
		
		}
		System.out.printf("-->SUCCESS:  Completed test case for %s.xsd\n", fileName );
	}
	
	@Test
	public void complexType007Test() {
		MaptoJSON mapper = new MaptoJSON();
		String result = null;
		String expected = null;
		String fileName = "complexType-007";
		
		LinkedHashMap<String, Node> nodesByName = DOMNodeMap.get(fileName);
		for (String nodeName: nodesByName.keySet() )
		{
			try {
				result = mapper.getJSONSchema(nodesByName.get(nodeName), true);
				
			} catch (TransformerException e) {
			
				Assert.fail(e.getMessage());
			}
			expected = JSONObjectMap.get(fileName).toString();
			Assert.assertEquals(expected, result);
		
		}
		System.out.printf("-->SUCCESS:  Completed test case for %s.xsd\n", fileName );
	}
	
	/**
	 * Same per-node comparison, run on the groupType-001 resources.
	 */
	@Test
	public void groupType001Test() {
		MaptoJSON mapper = new MaptoJSON();
		String result = null;
		String expected = null;
		String fileName = "groupType-001";
		
		LinkedHashMap<String, Node> nodesByName = DOMNodeMap.get(fileName);
		for (String nodeName: nodesByName.keySet() )
		{
			try {
				result = mapper.getJSONSchema(nodesByName.get(nodeName), true);
				
			} catch (TransformerException e) {
			
				Assert.fail(e.getMessage());
			}
			expected = JSONObjectMap.get(fileName).toString();
			Assert.assertEquals(expected, result);
		
		}
		System.out.printf("-->SUCCESS:  Completed test case for %s.xsd\n", fileName );
	}
	
	@Test
	public void refWithoutMappedSchemaIsRejected() throws Exception {
		// Builds a single element in memory instead of loading a resource; getDocumentElement
		// returns that element itself.
		Node node = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader("<element name=\"a\" ref=\"b\"/>"))).getDocumentElement();
		try {
			new MaptoJSON().getJSONSchema(node, true);
			// Reached only if getJSONSchema returns without throwing.
			Assert.fail("a ref= cannot be resolved without a mapped schema");
		} catch (IllegalArgumentException e) {
			// Checks the exact message constant, so other IllegalArgumentExceptions with different
			// text still fail the test.
			Assert.assertEquals(IConstants.IllegalArgumentException_NodeMappedDOMPairNullMappedDOM, e.getMessage());
		}
	}
	
	//Utilities
	public static LinkedHashMap<String, InputStream> fileReader(String path)
	{
		// Resolves path on the classpath and lists it as a disk directory through File(URI), which
		// works only for file: URLs. One stream is opened per file, and the caller must close it.
		// If the resource is missing or is not a directory, an empty map is returned.
		LinkedHashMap<String, InputStream> fileMap = new LinkedHashMap<String, InputStream>();
		InputStream fileStream = null;
		
		File folder = null;
		
		URL pathURL = MaptoJSONTest.class.getResource(path);
		if (pathURL != null)
		{

			System.out.println(pathURL);
			
			try {
				URI URI = pathURL.toURI();
				System.out.println(URI);
				folder = new File(URI);
				// listFiles returns null when the path is not a directory, and its order is
				// unspecified, so the map order follows whatever the file system gives.
				File[] files = folder.listFiles();
				if (files != null)
				{
					for( File file : files)
					{
						String fileName = file.getName();
						fileStream = MaptoJSONTest.class.getResourceAsStream(path + fileName);
						// A name without a dot makes lastIndexOf return -1, and substring then
						// throws; two files with the same base name leave only the later stream in
						// the map.
						fileMap.put(fileName.substring(0, fileName.lastIndexOf(".")), fileStream);
					}
					return fileMap;
				}
				
				
			} catch (URISyntaxException e) {
	
				e.printStackTrace();
			}
		
		}
	
		return fileMap;
	
	}

}
