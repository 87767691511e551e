/*
 * Converts an XML Schema DOM, held by the MappedXMLSchema singleton, into a JSON Schema draft-04
 * string. getJSONSchema starts at the root node and its mapped DOM, NodeToJSON walks element
 * children recursively, and getNodeAttributes turns each node's name, ref, type,
 * minOccurs/maxOccurs and base attributes into JSON fragments, resolving refs and non-built-in
 * types through MappedXMLSchema and recursing back into NodeToJSON. The field
 * currentNodeMappedDOMTuple is shared state: nodeToJSONInterface with a pair sets it, NodeToJSON
 * copies it on entry, and getNodeAttributes uses that copy to pick the mapped DOM for lookups and
 * the file name for errors. Fragments are combined with appendJSONBranch, where a later key
 * replaces an earlier one of the same name.
 */
package com.ibm.xmlschema.jsonschema.converter;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.TransformerException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Uses the Mapped data structure MappedXMLSchema to recursively traverse the Schema's tree data structure
 * and convert it to a JSON Object
 *
 */
public class MaptoJSON {

	Gson gson = new Gson(); 
	/**
	 * Mapped DOM of the node being converted. nodeToJSONInterface with a pair overwrites it on
	 * every recursive call, so each NodeToJSON frame copies it at entry; the Node-only overload
	 * leaves it as it is. When it is null, getNodeAttributes writes a non-built-in type name as it
	 * stands and uses an empty file name in error messages.
	 */
	public NodeMappedDOMPair currentNodeMappedDOMTuple = null;
	/**
	 * Local names of schema nodes that are never converted; isNodeExcluded strips the prefix
	 * before matching, so "xs:annotation" is skipped together with its whole subtree.
	 */
	String[] excludedNodes = {"annotation", "unique", "key", "keyref"};
	String[] indicatorNodes = {"sequence", "choice", "all"};
	/**
	 * Keys that appendToKey removes, adding the branch's own entries at the top level instead of
	 * nesting them under the key.
	 */
	String[] excludedKeys = {"complexType", "simpleType", "restriction", "group"};

	/**
	 * Generates a JSON schema draft 4 representation of the XML Schema and its dependencies
	 * @return - JSON schema string representing the XML Schema and its dependencies
	 * @throws TransformerException - node to XML/JSON conversion
	 */
	public String getJSONSchema() throws TransformerException{
		
		JsonObject JSONSchema = new JsonObject();
		MappedXMLSchema mXML = MappedXMLSchema.getInstance();
		// Chooses between the two output shapes below: the root element kept as a named property,
		// or its content lifted to the top level.
		boolean includeRoot = mXML.includeRootElementInJSON();
		
		JSONSchema.addProperty("$schema", "http://json-schema.org/draft-04/schema#");

		String rootElementName = MappedXMLSchema.getInstance().getRootElementName();
		String rootElementFilename = MappedXMLSchema.getInstance().getRootElementFilename();
		String description = "";
		
		// description is never null here, so it is always added; with file "a.xsd" and root
		// "order" it reads "source:a.xsd, rootElement:order", and both branches below read it back
		// to append the rootInJSON flag.
		if(rootElementFilename != null) description = new StringBuilder().append("source:").append(rootElementFilename).toString();		
		if(rootElementName != null) description = new StringBuilder().append(description).append(", ").append("rootElement:").append(rootElementName).toString();		
		if(description != null) JSONSchema.addProperty("description", description);
				
		// Sets the shared pair before converting so that type and ref lookups under the root
		// resolve in the root's mapped DOM.
		currentNodeMappedDOMTuple = new NodeMappedDOMPair(mXML.getRootNode(), mXML.getRootMappedDOM());
								
		JsonObject JSONBody = nodeToJSONInterface(currentNodeMappedDOMTuple);
		// With the root kept, the body {rootName: {...}} becomes the top-level properties
		// unchanged.
		if(includeRoot){
					
			JSONSchema.addProperty("description", new StringBuilder().append(JSONSchema.get("description").getAsString()).append(", ").append("rootInJSON:true").toString());
			JSONSchema.addProperty("type", "object");
			JSONSchema.add("properties", JSONBody);					
		}else{
			
			JSONSchema.addProperty("description", new StringBuilder().append(JSONSchema.get("description").getAsString()).append(", ").append("rootInJSON:false").toString());
			JSONSchema.addProperty("type", "object");

			JsonObject childJSON = new JsonObject();
			// The body is keyed by the root element's name; that entry is unwrapped so the root's
			// children become the top-level properties.
			childJSON = (JsonObject) JSONBody.get(rootElementName);
			
			// Example: {"type":"object","properties":{"id":{"type":"integer"}}} becomes
			// {"id":{"type":"integer"}}; "type" is dropped first, then the properties entries are
			// merged in and the "properties" key removed.
			if(childJSON.has("properties")){
				childJSON.remove("type");
				childJSON = appendJSONBranch(childJSON, (JsonObject) childJSON.get("properties"));
				childJSON.remove("properties");
			}
						
			JSONSchema.add("properties", childJSON);
		}
						
		return JSONSchema.toString();
	}

	/**
	 * Gets the JsonString for the Node on the MappedDOM
	 * @param node - the node to be converted
	 * @param includeRoot - boolean to determine if the root elements shall be added to the output
	 * @return JSON representation of a MappedDOM Node
	 * @throws TransformerException
	 */
	public String getJSONSchema(Node node, boolean includeRoot) throws TransformerException{
		
		JsonObject JSONSchema =  new JsonObject();
			
		// Converts without setting currentNodeMappedDOMTuple, so lookups use whatever pair the
		// last conversion left there.
		JsonObject JSONBody = nodeToJSONInterface(node);		
		// Without the root, each top-level value must be an object; their entries are merged into
		// one object, so {"a":{"x":1},"b":{"y":2}} gives {"x":1,"y":2} and a repeated key keeps
		// the last value.
		if(!includeRoot){
			Set<Map.Entry<String, JsonElement>> childSet = JSONBody.entrySet();
			for (Map.Entry<String, JsonElement> item : childSet ){				
				JSONSchema = appendJSONBranch(JSONSchema, (JsonObject) item.getValue());				
			}
		}
		else{
			JSONSchema = appendJSONBranch(JSONSchema, JSONBody);
		}
			
		return JSONSchema.toString();		
	}

	/**
	 * Prepares the Node and calls the NodeToJSON Method
	 * @param nodeMappedDOMTuple - contains the Node to be converted for that specific XML
	 * @return JSON representation of the node
	 * @throws TransformerException - node to XML/JSON conversion
	 */
	private JsonObject nodeToJSONInterface(NodeMappedDOMPair nodeMappedDOMTuple) throws TransformerException{
  
		// Stored before converting so the next NodeToJSON frame, and the getNodeAttributes calls
		// it makes, resolve against this pair's mapped DOM.
		currentNodeMappedDOMTuple = nodeMappedDOMTuple;
		Node element = nodeMappedDOMTuple.getNode();

		return NodeToJSON(element);

	}

	/**
	 * Converts a node without changing the shared pair, so it inherits the mapped DOM of the last
	 * pair set.
	 */
	private JsonObject nodeToJSONInterface(Node element) throws TransformerException{  		  
		return NodeToJSON(element);
	}
	
	/**
	 * Converts one schema node into a JSON fragment and recurses into its element children. A
	 * non-element or excluded node gives an empty object; a named element yields {name: {...}}; a
	 * restriction or a group with ref= returns its attribute result at once; structural nodes such
	 * as sequence or complexType pass their children's entries up flat.
	 */
	@SuppressWarnings("unused")
	private JsonObject NodeToJSON(Node node) throws TransformerException{

		// Copied at entry because recursive calls overwrite the shared field, while the children
		// of this node must still resolve in this node's mapped DOM.
		NodeMappedDOMPair localNodeMappedDOMTuple = currentNodeMappedDOMTuple;
		
		JsonObject JSONBranch = new JsonObject();
		JsonObject JSONTree = new JsonObject();
		JsonObject attributes = new JsonObject();
		
		NodeMappedDOMPair newnmdp = null;
		
		String elementName = null;
		String nodeKey = null;
		
		//only element nodes that are not excluded are converted
		if (node.getNodeType() == Node.ELEMENT_NODE && !isNodeExcluded(node.getNodeName())){		
							
			// Local name after the last colon, e.g. "xs:element" becomes "element"; a name without
			// a prefix is kept whole because lastIndexOf returns -1.
			String nodeName = node.getNodeName().substring(node.getNodeName().lastIndexOf(":")+1);			
			NamedNodeMap nodeAttrs = node.getAttributes();
			
			attributes = getNodeAttributes(node, localNodeMappedDOMTuple);								
			
			// A named element, or one with ref=, collects its content under "properties", keyed by
			// its name or the reference's local name. Any other node is keyed by its local name,
			// e.g. "sequence".
			if(getOccurrenceKey(nodeAttrs) != null && isNodeElement(nodeName)){
				elementName = getOccurrenceKey(nodeAttrs);
				nodeKey = "properties";
			}else{
				nodeKey = nodeName;
			}			
			
			// An element whose attributes produced entries is placed under its own name: when the
			// map has no entry keyed by that name, e.g. after a ref replaced it, the map is
			// wrapped as {"type":"object","properties": map}; otherwise its entries are merged as
			// they are.
			if( attributes.entrySet().size() > 0 && isNodeElement(nodeName) ){
				
				if(!attributes.has(elementName)){
					JsonObject JSONTemp = new JsonObject();
					JSONTemp.addProperty("type","object");
					JSONTemp.add("properties", attributes);
					JSONTree.add(elementName, JSONTemp);
				}else{
					JSONTree = appendJSONBranch(JSONTree, attributes);
				}
				
			}else if(nodeKey.equals("restriction")){
				return attributes;
			}			
			
			// A group with ref= was already converted through the referenced group in
			// getNodeAttributes, so its children are not walked.
			if(isNodeGroup(nodeKey) && nodeAttrs.getNamedItem("ref") != null){
				return attributes;
			}
			
			if( node.hasChildNodes() ){
						 				
				NodeList allChildNodes = node.getChildNodes();
				ArrayList<Node> validNodes = new ArrayList<Node>();
				
				// Keeps only element children, so whitespace text nodes, annotations and identity
				// constraints are dropped.
				for(int i = 0; i < allChildNodes.getLength(); i++){
										
					Node childNode = allChildNodes.item(i);					
					if(!isNodeExcluded(childNode.getNodeName()) && childNode.getNodeType() == Node.ELEMENT_NODE){
						validNodes.add(childNode);
					}
				}
				
				// Leaf children with no child nodes at all, e.g. <xs:element name="id"
				// type="xs:int"/>, are converted from their attributes alone; the others recurse.
				for(Node childNode : validNodes){	
								
					if(!childNode.hasChildNodes()){

						attributes = getNodeAttributes(childNode, localNodeMappedDOMTuple);
						NamedNodeMap childNodeAttrs = childNode.getAttributes();
																		
						// An array leaf is merged only when its entry holds both "type" and
						// "items"; items with more than one entry are wrapped as an object, so
						// {"a":..,"b":..} becomes {"type":"object","properties":{"a":..,"b":..}}.
						if(hasOccurrenceConstraints(childNode) && attributes.entrySet().size() > 0){
							// Its entry is looked up under the key getNodeAttributes gave it.
							String childElementName = getOccurrenceKey(childNodeAttrs);
														
							JsonObject subSet = attributes.getAsJsonObject(childElementName);
							if(subSet.has("type") && subSet.has("items")){
								
								JsonObject items = subSet.getAsJsonObject("items");
								if(items.entrySet().size() > 1){
									JsonObject JSONTemp = new JsonObject();				
									JSONTemp.addProperty("type","object");
									JSONTemp.add("properties", items);
									subSet.add("items", JSONTemp);
									attributes.add(childElementName,subSet);
									JSONTree = appendJSONBranch(JSONTree, attributes);
								}else{
									JSONTree = appendJSONBranch(JSONTree, attributes);
								}
							}							
						}else{
							JSONTree = appendJSONBranch(JSONTree, attributes);
						}
																		
					}else{
						
						// The child is paired with this frame's mapped DOM, which also resets the
						// shared field before the recursive call.
						if(localNodeMappedDOMTuple != null){
							newnmdp = new NodeMappedDOMPair(childNode,localNodeMappedDOMTuple.getMappedDOM());
							JSONBranch = nodeToJSONInterface(newnmdp);
						}else{
							JSONBranch = nodeToJSONInterface(childNode);
						}
						
						// For a group node the first child with content decides the result: its
						// branch is returned at once when the tree has no "properties" entry,
						// otherwise it goes through appendToKey under the key "group"; either way
						// no later child is visited.
						if(isNodeGroup(nodeName) && !JSONTree.has("properties")){
							return JSONBranch;							
						}else if(isNodeGroup(nodeName) && JSONTree.has("properties")){
							return appendToKey(nodeKey, JSONTree, JSONBranch);							
						}else if(hasOccurrenceConstraints(node)){
							
							// An array element puts the converted content into the "items" of its
							// own entry, e.g.
							// {"item":{"type":"array","minItems":0,"maxItems":5,"items":...}}; a
							// branch with several entries is first wrapped as an object, a
							// single-entry branch is used as is, and that map becomes the tree.
							JsonObject subSet = attributes.getAsJsonObject(elementName);
							if(subSet.has("type") && subSet.has("items")){
							
								if(JSONBranch.entrySet().size() > 1){

									JsonObject JSONTemp = new JsonObject();				
									JSONTemp.addProperty("type","object");
									JSONTemp.add("properties", JSONBranch);								

									attributes.getAsJsonObject(elementName).add("items", JSONTemp);
								}else{
									attributes.getAsJsonObject(elementName).add("items", JSONBranch);
								}
								JSONTree = attributes;
							}							
						}else if (isNodeElement(nodeName)){														
							
							// Three shapes: a branch keyed by the element name or by "properties"
							// is wrapped whole as an object's properties; a lone {"type": ...} is
							// used as is; anything else becomes the object's properties.
							if(JSONBranch.has(elementName) || JSONBranch.has("properties")){
								JsonObject JSONTemp = new JsonObject();				
								JSONTemp.addProperty("type","object");
								JSONTemp.add("properties", JSONBranch);								
								JSONTree.add(elementName, JSONTemp);
							}else if(JSONBranch.has("type") && JSONBranch.entrySet().size() == 1){		
								JSONTree.add(elementName, JSONBranch);
							}else{
								JsonObject JSONTemp = new JsonObject();				
								JSONTemp.addProperty("type","object");
								JSONTemp.add("properties", JSONBranch);								
								JSONTree.add(elementName, JSONTemp );
							}
						}else{										
							// Structural nodes such as complexType or sequence add the child's
							// entries flatly to their own tree.
							JSONTree = appendJSONBranch(JSONTree, JSONBranch);
						}						
					}				
				}	
				return JSONTree;
			}
		}		
		// Reached for non-element, excluded and childless nodes: the first two give {}, a
		// childless element gives the tree built from its attributes.
		return JSONTree;
	}
	
	/**
	 * Builds the fragment a node's own attributes describe, in steps that each may replace or
	 * extend the result: ref= resolves and converts the referenced node, type= adds a typed entry
	 * under the name, minOccurs with maxOccurs turns the entry into an array, and base= replaces
	 * everything with a single {"type": ...}. A node with none of these gives {}.
	 */
	private JsonObject getNodeAttributes(Node node, NodeMappedDOMPair localNodeMappedDOMTuple) throws TransformerException{

		JsonObject referencedJSONBranch = new JsonObject();
		JsonObject attributeMap = new JsonObject();
		
		NodeMappedDOMPair referencedNode = null;
		NodeMappedDOMPair newnmdp = null;
		
		String key = null;
		String nodeName = node.getNodeName().substring(node.getNodeName().lastIndexOf(":")+1);
		NamedNodeMap nodeAttrs = node.getAttributes();
		
		if(node.hasAttributes() && nodeAttrs.getNamedItem("name") != null ){
			key = nodeAttrs.getNamedItem("name").getNodeValue();
		}
		
		if(node.hasAttributes() && nodeAttrs.getNamedItem("ref") != null ){
						
			
			// The current mapped DOM travels with the node so MappedXMLSchema resolves the
			// reference in the right document; a ParseException from the lookup is rethrown as a
			// TransformerException carrying only its message.
			newnmdp = new NodeMappedDOMPair(node,localNodeMappedDOMTuple == null ? null : localNodeMappedDOMTuple.getMappedDOM());			
								
				try {
					referencedNode = MappedXMLSchema.getInstance().getReferencedNode(newnmdp);
				} catch (ParseException e) {
					throw new TransformerException(e.getMessage());
				}
				
				// Recursing through the pair overload resets the shared field to the pair the
				// lookup returned, so the referenced node converts in its own document.
				referencedJSONBranch = nodeToJSONInterface(referencedNode);
						
				// A named element with ref= wraps the referenced content under its name; otherwise
				// the referenced fragment becomes the whole map with its own keys.
				if(isNodeElement(nodeName) && key != null){			
										
					JsonObject JSONTemp = new JsonObject();				
					JSONTemp.addProperty("type","object");
					JSONTemp.add("properties", referencedJSONBranch);				
					attributeMap.add(key, JSONTemp);
				}else{
					
					attributeMap = referencedJSONBranch;		
				}	
		}
		
		if(nodeAttrs.getNamedItem("type") != null ){
			
			String value = nodeAttrs.getNamedItem("type").getNodeValue();
			// A type that is not a built-in XML Schema type is looked up as a named type in the
			// current mapped DOM and converted; with no current pair it is written as a plain type
			// name below.
			if(!MappedXMLSchema.isXMLSchemaDataType(value) && localNodeMappedDOMTuple != null){
			
				newnmdp = new NodeMappedDOMPair(node,localNodeMappedDOMTuple.getMappedDOM());
				
				try {
					referencedNode = MappedXMLSchema.getInstance().getReferencedNode(newnmdp);
				} catch (ParseException e) {
					throw new TransformerException(e.getMessage());
				}
															
				referencedJSONBranch = nodeToJSONInterface(referencedNode);							
										
				// An element whose type converts to a structure without a top-level "type" is
				// wrapped as an object; a type that resolves to e.g. {"type":"string"} is stored
				// directly under the name.
				if (isNodeElement(nodeName) && !referencedJSONBranch.has("type")){
					JsonObject JSONTemp = new JsonObject();				
					JSONTemp.addProperty("type","object");
					JSONTemp.add("properties", referencedJSONBranch);
					
					attributeMap.add(key, JSONTemp);
				}else{					
					attributeMap.add(key, referencedJSONBranch);
				}							
			}else{
				
				JsonObject leafNode = new JsonObject();
				String dataType = null;
				
				// Built-in types map through toJSONDataType, e.g. "xs:int" gives
				// {"type":"integer"}; a name isXMLSchemaDataType accepts but the switch lacks
				// surfaces as a TransformerException naming the schema file.
				if(MappedXMLSchema.isXMLSchemaDataType(value)){
					try {
						
						String xmlFileName = localNodeMappedDOMTuple == null ? "" : localNodeMappedDOMTuple.getMappedDOM().getXMLSchemaFilename();
						dataType = toJSONDataType(value,xmlFileName,MappedXMLSchema.getInstance().getPlatform());
						
					} catch (IllegalArgumentException e) {
						throw new TransformerException(e.getMessage());
					}
				}else{
					dataType = value;
				}				
								
				leafNode.addProperty("type",dataType);
				attributeMap.add(key, leafNode);						
			}
		}
		
		// Both bounds must be present. Values that are not Java ints, such as "unbounded", add no
		// limit: minOccurs="1" maxOccurs="unbounded" gives {"type":"array","minItems":1}.
		if(nodeAttrs.getNamedItem("minOccurs") != null && nodeAttrs.getNamedItem("maxOccurs") != null){
									
			// The array is stored under the name, or under the ref's local name when there is no
			// name.
			key = getOccurrenceKey(nodeAttrs);
			JsonObject occursMap = new JsonObject();
			occursMap.addProperty("type", "array");
			
			String nodeValue = nodeAttrs.getNamedItem("minOccurs").getNodeValue();			
			if(isStringInteger(nodeValue)){
				occursMap.addProperty("minItems", Integer.parseInt(nodeValue));				
			}	
			
			nodeValue = nodeAttrs.getNamedItem("maxOccurs").getNodeValue();	
			if(isStringInteger(nodeValue)){
				occursMap.addProperty("maxItems", Integer.parseInt(nodeValue));					
			}
			
			// When the map has no entry under the key, for instance after a ref branch replaced
			// it, the whole map (or its "properties") becomes the items. The result is returned at
			// once, so the base handling below is skipped.
			if(!attributeMap.has(key)){
																	
				if(attributeMap.has("properties")) attributeMap = attributeMap.getAsJsonObject("properties");
				JsonObject items = new JsonObject(); 
				occursMap.add("items", attributeMap);				
				items.add(key,occursMap);				
				return items;
			}else{
				
				// Otherwise the existing entry becomes the items, unwrapped from its "properties"
				// if it has one: name="tag" type="xs:string" minOccurs="0" maxOccurs="3" gives
				// {"tag":{"type":"array","minItems":0,"maxItems":3,"items":{"type":"string"}}}.
				JsonObject temp = attributeMap.getAsJsonObject(key);				
				JsonObject items = new JsonObject();
				if(temp.has("properties")){
					items = temp.getAsJsonObject("properties");
				}else{
					items = temp;
				}
									
				occursMap.add("items", items);	
				attributeMap.add(key,occursMap);				
			}			
		}
				
		// A base= replaces the whole map with one {"type": ...}, mapped the same way as type=
		// above; a non-built-in base name is kept as written.
		if(node.hasAttributes() && nodeAttrs.getNamedItem("base") != null){
				
			JsonObject leafNode = new JsonObject();
			String dataType = null;
			String value = nodeAttrs.getNamedItem("base").getNodeValue();
			
			if(MappedXMLSchema.isXMLSchemaDataType(value)){
				try {					
					
					String xmlFileName = localNodeMappedDOMTuple == null ? "" : localNodeMappedDOMTuple.getMappedDOM().getXMLSchemaFilename();
					dataType = toJSONDataType(value,xmlFileName,MappedXMLSchema.getInstance().getPlatform());
					
				} catch (IllegalArgumentException e) {
					throw new TransformerException(e.getMessage());
				}
			}else{
				dataType = value;
			}
			
			leafNode.addProperty("type",dataType);					
			attributeMap = leafNode;
		}
		
		return attributeMap;	
	}
			
	/**
	 * Merges a branch into the object stored at nodeKey and returns the same object; nothing
	 * changes when that key is absent. For a key in excludedKeys, such as "group", the keyed entry
	 * is removed and the branch's entries are added at the top level instead.
	 */
	private JsonObject appendToKey(String nodeKey, JsonObject augendJSON, JsonObject JSONBranch) {
		
		if(!augendJSON.has(nodeKey)) return augendJSON;
		
		Set<Map.Entry<String, JsonElement>> attributeSet = JSONBranch.entrySet();
		for (Map.Entry<String, JsonElement> attribute : attributeSet ){				
								
			String attributeKey = attribute.getKey();			
			if(isKeyExcluded(nodeKey)){
				augendJSON.remove(nodeKey);
				augendJSON.add(attributeKey, attribute.getValue());
			}else{
				augendJSON.getAsJsonObject(nodeKey).add(attributeKey, attribute.getValue());
			}			
		}		
		return augendJSON;
	}

	/**
	 * True only when both minOccurs and maxOccurs are present, the same condition
	 * getNodeAttributes uses to build an array entry.
	 */
	private boolean hasOccurrenceConstraints(Node element){
		
		NamedNodeMap nodeAttrs = element.getAttributes();
		if((nodeAttrs.getNamedItem("maxOccurs") == null || nodeAttrs.getNamedItem("minOccurs") == null)){
			return false;
		}else{
			return true;
		}
	}

	/**
	 * The key of an element's or array's entry: the name attribute, or for a ref= without a name,
	 * the local name of the reference, with its prefix dropped the way nodeName is. Null when
	 * there is neither.
	 */
	private String getOccurrenceKey(NamedNodeMap nodeAttrs){
		
		Node keyAttr = nodeAttrs.getNamedItem("name") != null ? nodeAttrs.getNamedItem("name") : nodeAttrs.getNamedItem("ref");
		return keyAttr == null ? null : keyAttr.getNodeValue().substring(keyAttr.getNodeValue().lastIndexOf(":")+1);
	}

	/**
	 * Adds every entry of the branch to augendJSON and returns it; a key already present is
	 * replaced by the branch's value, so the later fragment wins.
	 */
	private JsonObject appendJSONBranch(JsonObject augendJSON, JsonObject JSONBranch){			
		
		Set<Map.Entry<String, JsonElement>> childSet = JSONBranch.entrySet();
		for (Map.Entry<String, JsonElement> item : childSet ){				
						
			String childKey = item.getKey();
			augendJSON.add(childKey, item.getValue());		
		}
		
		return augendJSON;
	}
	
	private boolean isKeyExcluded(String nodeKey) {
		for(String excludedKey : excludedKeys){
			if(excludedKey.equals(nodeKey)){
				return true;
			}
		}		
		return false;
	}

	/**
	 * Case-insensitive match on a local name, so callers pass the name with its prefix already
	 * stripped.
	 */
	private boolean isNodeElement(String elementName){
		if (elementName.equalsIgnoreCase("element")){
			return true;
		}
		return false;
	}
	
	private boolean isNodeGroup(String elementName) {
		if (elementName.equalsIgnoreCase("group")){
			return true;
		}
		return false;
	}

	/**
	 * Only the part after the first colon is compared, and the match is case-sensitive, unlike
	 * isNodeElement.
	 */
	private boolean isNodeExcluded(String nodeName){
		
		if(nodeName.contains(":")){
			nodeName = nodeName.split(":")[1];
		}
		
		for(String excludedKey : this.excludedNodes){
			if(excludedKey.equals(nodeName)){
				return true;
			}
		}
		return false;
	}
			
	/**
	 * Any parse failure counts as not an integer, including values beyond int range such as
	 * "2147483648".
	 */
	private boolean isStringInteger(String value){
		
		try{
			Integer.parseInt(value);			
		}catch(Exception exception){
			return false;
		}
		
		return true;
	}
	
	/**
	 * Maps an XML Schema built-in type, with or without a prefix, to a JSON Schema type:
	 * string-like and date types give "string", boolean gives "boolean", float, double and decimal
	 * give "number", and the integer family gives "integer". Null or empty input throws
	 * IllegalArgumentException; any other local name throws one whose message holds the type and
	 * the schema file name.
	 */
	private String toJSONDataType(String XMLDataType, String xmlFileName, String platform){
		
		String JSONDataType = null;
		String XMLDataTypeWoNamespace = null;
		
		if(XMLDataType != null && !XMLDataType.isEmpty()){
			
			// Only the part after the first colon is kept, e.g. "xsd:decimal" becomes "decimal".
			if(XMLDataType.contains(":")){
				String[] parts = XMLDataType.split(":");
				XMLDataTypeWoNamespace = parts[1];
			}else{
				XMLDataTypeWoNamespace = XMLDataType;
			}
						
			switch (XMLDataTypeWoNamespace) {
		
			case "string": 				
				JSONDataType = "string";
				break;
			case "boolean": 
				JSONDataType = "boolean";
				break;
			case "float": 				
				JSONDataType = "number";
				break;
			case "double": 				
				JSONDataType = "number";
				break;
			case "decimal": 				
				JSONDataType = "number";
				break;
			case "duration": 				
				JSONDataType = "string";
				break;
			case "dateTime": 				
				JSONDataType = "string";
				break;
			case "date": 
				JSONDataType = "string";
				break;
			case "gYearMonth": 
				JSONDataType = "string";
				break;
			case "gYear": 
				JSONDataType = "string";
				break;
			case "gMonthDay": 
				JSONDataType = "string";
				break;
			case "gDay": 
				JSONDataType = "string";
				break;
			case "gMonth": 
				JSONDataType = "string";
				break;
			case "hexBinary": 				
				JSONDataType = "string";
				break;
			case "base64Binary": 				
				JSONDataType = "string";
				break;
			case "anyURI": 				
				JSONDataType = "string";
				break;
			case "QName": 				
				JSONDataType = "string";
				break;
			case "normalizedString": 				
				JSONDataType = "string";
				break;
			case "token": 				
				JSONDataType = "string";
				break;
			case "language": 				
				JSONDataType = "string";
				break;
			case "NMTOKENS": 				
				JSONDataType = "string";
				break;
			case "Name": 				
				JSONDataType = "string";
				break;
			case "NCName": 				
				JSONDataType = "string";
				break;
			case "ID": 				
				JSONDataType = "string";
				break;
			case "IDREFS": 
				JSONDataType = "string";
				break;
			case "ENTITY": 
				JSONDataType = "string";
				break;
			case "ENTITIES": 
				JSONDataType = "string";
				break;
			case "NMTOKEN": 				
				JSONDataType = "string";
				break;
			case "integer": 			
				JSONDataType = "integer";
				break;
			case "long": 			
				JSONDataType = "integer";
				break;
			case "int": 			
				JSONDataType = "integer";
				break;
			case "short": 			
				JSONDataType = "integer";
				break;
			case "byte": 			
				JSONDataType = "integer";
				break;
			case "nonPositiveInteger": 				
				JSONDataType = "integer";
				break;
			case "negativeInteger": 				
				JSONDataType = "integer";
				break;
			case "nonNegativeInteger": 				
				JSONDataType = "integer";
				break;
			case "unsignedLong": 			
				JSONDataType = "integer";
				break;
			case "unsignedInt": 			
				JSONDataType = "integer";
				break;
			case "unsignedShort": 			
				JSONDataType = "integer";
				break;
			case "unsignedByte": 			
				JSONDataType = "integer";
				break;
			case "positiveInteger": 			
				JSONDataType = "integer";
				break;				
				
			default: 				
				String errorMessage = new StringBuilder().append(XMLDataType).append(" ").append(IConstants.IllegalArgumentException_unknownXMLDataType).append(" ").append(xmlFileName).toString();		
				throw new IllegalArgumentException(errorMessage);
			}			
		}else{
			throw new IllegalArgumentException(IConstants.IllegalArgumentException_invalidXMLDataType);
		}
				
		return JSONDataType;
	}
			
	/**
	 * Prints out the JSON String in a nicely formatted manner 
	 * for easier readability
	 * 
	 * @param JSON - the JSON to be formatted and printed
	 */
	public void printJSON(JsonObject JSON){
		
		// Prints the object indented by Gson, with no trailing newline.
		Gson PrettySchema = new GsonBuilder()
	     .setPrettyPrinting()
	     .serializeNulls()
	     .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
	     .create();
		
		System.out.print(PrettySchema.toJson(JSON));
	}
}
