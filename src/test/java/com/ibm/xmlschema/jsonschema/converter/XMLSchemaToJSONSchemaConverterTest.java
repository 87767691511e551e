/*
 * Each test checks the converter's output against an exact JSON string, byte for byte, built from
 * the shared DRAFT and PERSON pieces. Runs of main and printJSON are checked through standard
 * output, which captureOut redirects into a buffer for the length of one call. The error tests
 * compare the full message of the IllegalArgumentException or TransformerException that is thrown.
 * JUnit 4 makes a new test instance for each test method, so each test gets its own converter.
 */
package com.ibm.xmlschema.jsonschema.converter;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.junit.Assert;
import org.junit.Test;

/**
 * Runs the converter as its callers do: through main, convertToJSONSchema and printJSON, on the
 * schema files under src/test/resources/schemas.
 */
public class XMLSchemaToJSONSchemaConverterTest {

	/**
	 * This is a relative path, so the tests only find the schemas when they run from the project
	 * root.
	 */
	private static final String SCHEMAS = "src/test/resources/schemas/";
	/**
	 * Every expected document starts with this piece. It ends in a comma so that the description
	 * and the rest can be joined on, in compact form with no spaces.
	 */
	private static final String DRAFT = "{\"$schema\":\"http://json-schema.org/draft-04/schema#\",";
	// The properties of the person element in person.xsd
	private static final String PERSON = "{\"name\":{\"type\":\"string\"},\"age\":{\"type\":\"integer\"},"
			+ "\"nickname\":{\"type\":\"string\"},\"comment\":{\"type\":\"string\"},"
			+ "\"address\":{\"type\":\"object\",\"properties\":{\"city\":{\"type\":\"string\"}}},"
			+ "\"phone\":{\"type\":\"array\",\"minItems\":0,\"maxItems\":3,\"items\":{\"type\":\"string\"}},"
			+ "\"photo\":{\"type\":\"string\"},"
			+ "\"preferences\":{\"type\":\"object\",\"properties\":{\"properties\":{\"type\":\"string\"}}},"
			+ "\"tag\":{\"type\":\"array\",\"minItems\":0,\"items\":{\"type\":\"string\"}},"
			+ "\"contact\":{\"type\":\"array\",\"minItems\":1,\"maxItems\":2,\"items\":{\"type\":\"object\","
			+ "\"properties\":{\"email\":{\"type\":\"string\"},\"fax\":{\"type\":\"string\"}}}}}";

	private final XMLSchemaToJSONSchemaConverter converter = new XMLSchemaToJSONSchemaConverter();

	/**
	 * Turns bare file names into Files under SCHEMAS. Arrays.asList returns a fixed-size list.
	 */
	private static List<File> files(String... names) {
		File[] files = new File[names.length];
		for (int i = 0; i < names.length; i++) {
			files[i] = new File(SCHEMAS + names[i]);
		}
		return Arrays.asList(files);
	}

	/**
	 * The finally block puts the real System.out back even when the runnable throws, so a failing
	 * test does not leave later output redirected. The autoflush stream makes sure print calls
	 * reach the buffer. toString decodes the bytes with the platform default charset.
	 */
	private static String captureOut(Runnable run) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			run.run();
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	@Test
	public void mainPrintsConversionResults() {
		String out = captureOut(() -> XMLSchemaToJSONSchemaConverter.main(
				new String[] { SCHEMAS + "person.xsd", "person", "true" }));
		String expected = "Conversion Results: " + DRAFT
				+ "\"description\":\"source:person.xsd, rootElement:person, rootInJSON:true\","
				+ "\"type\":\"object\",\"properties\":{\"person\":{\"type\":\"object\",\"properties\":" + PERSON + "}}}";
		// main may print more than one line, so the output is split on any line break and one
		// whole line must equal the expected text. Passing out as the message shows the full
		// output when the check fails.
		Assert.assertTrue(out, Arrays.asList(out.split("\\R")).contains(expected));
	}

	@Test
	public void rootLeftOutGivesItsPropertiesAtTheTop() throws Exception {
		String expected = DRAFT + "\"description\":\"source:person.xsd, rootElement:person, rootInJSON:false\","
				+ "\"type\":\"object\",\"properties\":" + PERSON + "}";
		// With rootInJSON false, the person properties sit at the top level with no wrapping
		// person object.
		Assert.assertEquals(expected, converter.convertToJSONSchema(files("person.xsd"), "person", false, null));
	}

	@Test
	public void importedSchemasAreResolved() throws Exception {
		String expected = DRAFT + "\"description\":\"source:order.xsd, rootElement:order, rootInJSON:true\","
				+ "\"type\":\"object\",\"properties\":{\"order\":{\"type\":\"object\",\"properties\":{"
				+ "\"id\":{\"type\":\"string\"},\"shipTo\":{\"type\":\"object\",\"properties\":"
				+ "{\"street\":{\"type\":\"string\"},\"zip\":{\"type\":\"integer\"}}},\"country\":{\"type\":\"string\"}}}}}";
		// home-address.xsd ends in the imported location's name but is another file.
		List<File> files = files("order.xsd", "address.xsd", "home-address.xsd");
		Assert.assertEquals(expected, converter.convertToJSONSchema(files, "order", true, null));

		try {
			// invoice uses the bill prefix, which no import declares, so the message has null
			// where an import location would go.
			converter.convertToJSONSchema(files, "invoice", true, null);
			Assert.fail("a prefix with no import must not resolve");
		} catch (TransformerException e) {
			Assert.assertEquals("The type= or ref= on element <xs:element name=\"invoice\" type=\"bill:InvoiceType\" />"
					+ " in file order.xsd could not be found.  Ensure imported file null is accessible and contains"
					+ " the referenced element.", e.getMessage());
		}
	}

	@Test
	public void invalidArgumentsAreRejected() throws Exception {
		List<File> person = files("person.xsd");
		assertRejected("xmlSchemaFileList parameter is null or Empty", null, "person", null);
		// A list holding one null entry is rejected with a different message from a null list.
		assertRejected("xmlSchemaFileList contains a null File value", Collections.singletonList(null), "person", null);
		assertRejected("rootElementName parameter is null or Empty", person, "", null);
		assertRejected("special platform processing is not supported", person, "person", IConstants.zTPF_PLATFORM);
		assertRejected("An XML Schema element for the rootElementName parameter nobody can not be found",
				person, "nobody", null);
	}

	/**
	 * Always passes rootInJSON true. A test passes only when an IllegalArgumentException with
	 * exactly this message is thrown.
	 */
	private void assertRejected(String message, List<File> files, String root, String platform) throws Exception {
		try {
			converter.convertToJSONSchema(files, root, true, platform);
			Assert.fail("expected: " + message);
		} catch (IllegalArgumentException e) {
			Assert.assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void unsupportedDataTypeFails() throws Exception {
		try {
			// The message names xs:IDREF as the type that fails for badge in person.xsd.
			converter.convertToJSONSchema(files("person.xsd"), "badge", true, null);
			Assert.fail("xs:IDREF is not mapped");
		} catch (TransformerException e) {
			Assert.assertEquals("xs:IDREF is not a supported XML Data Type in file person.xsd", e.getMessage());
		}
	}

	@Test
	public void printJSONIndents() {
		JsonObject json = new JsonObject();
		json.addProperty("type", "string");
		json.addProperty("maxItems", 3);
		String out = captureOut(() -> new MaptoJSON().printJSON(json));
		// The expected text uses two-space indents and \n separators and has nothing after the
		// closing brace, so a trailing newline from printJSON would fail this test.
		Assert.assertEquals("{\n  \"type\": \"string\",\n  \"maxItems\": 3\n}", out);
	}
}
