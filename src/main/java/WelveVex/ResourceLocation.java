/*
 * Holds a resource's name, namespace and base URI, plus fullName. setName and setNamespace rebuild
 * fullName as 'namespace:name', or as just the name when the namespace is empty. Writing the
 * public fields directly skips that rebuild, and the four-argument constructor takes fullName as
 * given.
 */
package WelveVex;

class ResourceLocation {
   public String name;
   public String namespace;
   public String baseUri;
   public String fullName;

   public ResourceLocation() {
      this.name = "";
      this.namespace = "";
      this.baseUri = "";
      this.fullName = "";
   }

   public ResourceLocation(String name) {
      this.name = name;
      this.namespace = "";
      this.baseUri = "";
      this.fullName = name;
   }

   public ResourceLocation(String namespace, String name, String baseUri) {
      this.name = name;
      this.baseUri = baseUri;
      // The namespace must not be null here, since setNamespace calls length() on it.
      this.setNamespace(namespace);
   }

   public ResourceLocation(String namespace, String name, String baseUri, String fullName) {
      this.name = name;
      this.namespace = namespace;
      this.baseUri = baseUri;
      this.fullName = fullName;
   }

   public ResourceLocation(ResourceLocation other) {
      this.name = other.name;
      this.namespace = other.namespace;
      this.baseUri = other.baseUri;
      this.fullName = other.fullName;
   }

   /**
    * Joins baseUri and name with a single slash. Base 'api' and name 'Items' give 'api/Items',
    * base 'api/' gives the same, and an empty base gives 'Items'.
    */
   public String getUri() {
      String path = this.name;
      if (this.baseUri.length() > 0 && !this.baseUri.endsWith("/")) {
         path = "/" + path;
      }

      return this.baseUri + path;
   }

   public void setNamespace(String namespace) {
      this.namespace = namespace;
      if (this.namespace.length() > 0) {
         this.fullName = this.namespace + ":" + this.name;
      } else {
         this.fullName = this.name;
      }

   }

   public void setName(String name) {
      this.name = name;
      this.setNamespace(this.namespace);
   }

   /**
    * Case-insensitive match against fullName, the bare name or the full URI. A null value fails in
    * the last comparison.
    */
   public boolean matchesName(String value) {
      return this.fullName.equalsIgnoreCase(value) || this.name.equalsIgnoreCase(value) || value.equalsIgnoreCase(this.getUri());
   }
}
