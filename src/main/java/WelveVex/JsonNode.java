package WelveVex;

import java.util.ArrayList;

/**
 * Tree node of named fields and child nodes, searched by name for field values.
 */
class JsonNode {
	
	/**
	 * Name of this JSon node.
	 */
	private String name;
	
	/**
	 * List of fields whom have parent this node.
	 */
	private ArrayList<JsonField> fields;
	
	/**
	 * List of nodes whom have parent this node.
	 */
	private ArrayList<JsonNode> children;
	
	public JsonNode(String name){
		this.name = name;
		this.fields = new ArrayList<JsonField>();
		this.children = new ArrayList<JsonNode>();
	}
	
	public String getName(){
		return this.name;
	}
	
	/**
	 * Returns the live list; changes by callers alter this node.
	 */
	public ArrayList<JsonNode> getChildren(){
		return this.children;
	}
	
	public ArrayList<JsonField> getFields(){
		return this.fields;
	}
	
	public boolean hasChildren(){
		if(this.children.size() > 0)
			return true;
		return false;
	}
	
	public void addField(String name, String value){
		this.fields.add(new JsonField(name, value));
	}
	
	public void addChild(JsonNode child){
		this.children.add(child);
	}
	
	/**
	 * With node null, only this node's own fields are searched; otherwise only its descendants are
	 * searched, never its own fields.
	 */
	public void collectValues(String node, String field, ArrayList<String> values){
		// The field to look for cannot be null!
		if(field == null)
			return;
		
		// No specific node to look into, look for field in this same node.
		if(node == null){
			collectFromFields(this.fields, field, values);
		}else{
			if(hasChildren())
				collectFromNodes(this.children, node, field, values);
		}	
	}
	
	/**
	 * Searches the nodes recursively for the named node and collects the
	 * values of its matching fields.
	 */
	private static void collectFromNodes(ArrayList<JsonNode> children, String node, String field, ArrayList<String> values){
		ArrayList<JsonNode> grandChildren = null;
		JsonNode tmpNode;
		
		for(int i=0;i<children.size();i++){
			tmpNode = children.get(i);
			
			// A matching node's fields are collected, and its subtree is not searched further;
			// non-matching nodes are descended into.
			if(tmpNode.getName().equals(node))
				collectFromFields(tmpNode.getFields(), field, values);
			else{
				if(tmpNode.hasChildren())
					collectFromNodes(tmpNode.getChildren(), node, field, values);
			}
		}
	}
	
	private static void collectFromFields(ArrayList<JsonField> fields, String name, ArrayList<String> values){
		JsonField field = null;
		
		for(int i=0;i<fields.size();i++){
			field = fields.get(i);
			
			// Every field with the name adds its value, so duplicates produce several entries in
			// insertion order.
			if(field.getName().equals(name))
				values.add(field.getValue());
		}
	}
}
