/*
 * Pulls the SAMLResponse value out of an HTML page by feeding the page to an event-driven parser
 * with this object registered as its listener. When an input element ends, onEndElement scans the
 * parser's indexed name/value pairs for a name of "SAMLResponse", ignoring case. If it finds one,
 * it stores that element's value pair in samlResponse. extractSamlResponse returns that field
 * after appendText, or throws when it is empty. All other parser callbacks do nothing.
 */
package WelveVex;

class SamlResponseExtractor implements TextEventSink {
   private String samlResponse = "";
   private final ConnectionPropertiesWrapper parser = new ConnectionPropertiesWrapper();

   public String extractSamlResponse(String html) throws DatabaseException {
      // The parser is reset and the listener registered before appendText, because the field is
      // read as soon as appendText returns.
      this.parser.reset();
      this.parser.setReady(false);
      this.parser.setAvailable(false);
      this.parser.setListener(this);
      this.parser.appendText(html);
      // An input whose value is empty is treated the same as finding no input at all.
      if (StringUtils2.isEmpty(this.samlResponse)) {
         throw new EngineException2("No SAML found in the HTML server response!");
      } else {
         return this.samlResponse;
      }
   }

   @Override
   public void onIgnorableWhitespace(String text) {
   }

   @Override
   public void onProcessingInstruction(String text) {
   }

   @Override
   public void onError(int code, String text) {
   }

   @Override
   public void onEndElement(String namespace, String tagName, String qualifiedName, boolean empty) {
      // The tag name is compared case-sensitively, so only lowercase "input" ends are examined;
      // pair names and values are compared ignoring case.
      if (tagName.equals("input")) {
         boolean isSamlInput = false;

         int index;
         for(index = 0; index < this.parser.getColumnCount(); ++index) {
            if (StringUtils2.equalsIgnoreCase(this.parser.getColumnName(index), "name") && StringUtils2.equalsIgnoreCase(this.parser.getColumnSize(index), "SAMLResponse")) {
               isSamlInput = true;
               break;
            }
         }

         if (isSamlInput) {
            for(index = 0; index < this.parser.getColumnCount(); ++index) {
               if (StringUtils2.equalsIgnoreCase(this.parser.getColumnName(index), "value")) {
                  // Each matching input that closes overwrites the field, so the last such input
                  // in the page decides the result.
                  this.samlResponse = this.parser.getColumnSize(index);
                  return;
               }
            }
         }
      }

   }

   @Override
   public void onSpecialSection(String name, String text) {
   }

   @Override
   public void onEndPrefixMapping(String uri) {
   }

   @Override
   public void onStartElement(String namespace, String tagName, String qualifiedName, boolean empty) {
   }

   @Override
   public void onEntityReference(String name, String[] args) {
   }

   @Override
   public void onDeclaration(String text) {
   }

   @Override
   public void onComment(String text) {
   }

   @Override
   public void onText(String text) {
   }

   @Override
   public void onStartPrefixMapping(String prefix, String uri) {
   }
}
