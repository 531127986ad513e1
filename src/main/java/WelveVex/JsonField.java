package WelveVex;

/**
 * Named field of a JsonNode with its value as text.
 */
class JsonField {
	
	private String name;
	
	private String value;
	
	public JsonField(String name, String value){
		this.name = name;
		this.value = value;
	}
	
	public String getName(){
		return this.name;
	}
	
	public String getValue(){
		return this.value;
	}
}
