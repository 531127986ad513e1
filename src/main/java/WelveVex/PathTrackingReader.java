/*
 * Extends the row parser so that values under target paths, the keys of valueMappings, are
 * captured as whole fragments and delivered as columns. writeComment matches the current path
 * against those keys and pushes each match on pathStack. writeAttribute feeds text into the open
 * targets. When a "]" or "}" completes the top target, its text goes to outputBuilder.addColumn
 * under its mapped name, or to resultPage for the page label path, and the target is popped.
 * setValueMappings must run before parsing, because it primes keysCollected and pendingKeys.
 */
package WelveVex;

import java.util.Enumeration;
import java.util.Hashtable;

public class PathTrackingReader extends JsonRowParser {
   /**
    * When true, writeComment does not stop merely because outputBuilder is inactive.
    */
   private boolean skipNullValues = false;
   
   /**
    * When true, emitValue skips the pendingKeys bookkeeping.
    */
   private boolean collapseObjects = false;
   
   /**
    * When true, a target is started again whenever pathTracker matches outputBuilder's current
    * path, replacing an earlier entry for the same path.
    */
   private boolean trackKeys = false;
   
   /**
    * Gates target matching in writeComment. It is set by setValueMappings or a label match and
    * cleared once every pending key has been seen.
    */
   private boolean keysCollected = false;
   
   /**
    * Set when the page label path is pushed; the next completed label target then goes to
    * resultPage instead of a column.
    */
   private boolean matchedLabel = false;

   /**
    * Used as a set of target keys not yet reached, with "" as a dummy value because Hashtable
    * rejects null values. It becomes null once any target is pushed.
    */
   private Hashtable pendingKeys = null;
   
   private JsonBuilderStack pathStack = new JsonBuilderStack();
   
   /**
    * Element name from beginElement, kept only while a target is open and cleared at the end of
    * every writeAttribute.
    */
   private String pendingName = null;
   
   /**
    * True only inside writeAttribute after setAllAttribute, so emitValue sees it only when called
    * during that writeAttribute.
    */
   boolean emitPending = false;
 
   public PathTrackingReader(RecordStore recordStore) throws DatabaseException {
      super(recordStore);
   }

   public void setTrimValues(boolean trimValues){
      pathStack.setAutoIndent(trimValues);
   }//setTrimValues()
   
   public void setStrict(boolean strictMode){
      pathStack.setAutoClose(strictMode);
   }//setStrict()
   
   public void setSkipNullValues(boolean skip){
      skipNullValues = skip;
   }//setSkipNullValues()
   
   public void setCollapseObjects(boolean collapse){
      collapseObjects = collapse;
   }//setCollapseObjects()
   
   public void setTrackKeys(boolean trackKeys){
      this.trackKeys = trackKeys;
   }//setTrackKeys()
   
   
   @Override
   public void setValueMappings(Hashtable targetFields)
      throws DatabaseException {
      super.setValueMappings(targetFields);
      if(hasValueMappings){
         // Copies the target keys into a fresh pendingKeys set. With no mappings, keysCollected
         // stays off and writeComment does no matching.
         pendingKeys = new Hashtable(valueMappings.size());
         Enumeration e = valueMappings.keys();
         while(e.hasMoreElements()) pendingKeys.put((String)e.nextElement(), "");
         keysCollected = true;
      } else keysCollected = false;
   }//setTargets
   
   @Override
   public void beginElement(String name){
      // After the first parseError every callback returns at once; the parseError is kept for the caller.
      if(parseError != null) return;
      super.beginElement(name);
      try{
         // A name is kept only when some target is already capturing.
         if(!pathStack.isEmpty())
            pendingName = name;
      }
      catch(Exception e){
         parseError = e;
      }         
   }
   
   @Override
   public void writeComment(String value) {
      if(parseError != null) return;
      super.writeComment(value);
      currentName(value);
      String path = pathTracker.toString();
      // The else branch is the page label case: a non-empty pagePath, not yet emitted, equal to
      // the current path, inside an array or object. Otherwise the callback stops early when
      // outputBuilder is inactive and skipNullValues is off. It also stops when an open array sits
      // at outputBuilder's current depth and its parent is not an array start.
      if(((pageEmitted) || (StringUtils2.isEmpty(pagePath)) || !(arrayOpen || objectOpen)) || !PathBuilder.samePath(pagePath, path)) {
         if(!(outputBuilder.isActive()) && !skipNullValues) return;
         else if((arrayOpen) && pathTracker.length() == outputBuilder.getCurrentPath().length() && !(isArrayStart(parser, parser.depth() - 1))) return;
      } else {
         pathStack.push(path);
         keysCollected = true;
         matchedLabel = true;
      }
      try {
         if (keysCollected){
            // Matching is tried in order: the exact path, then the path plus "/" and wildcard for
            // an item under an object or array start, then the bracketed and id forms. Pushing any
            // target sets pendingKeys to null, which stops emitValue's key bookkeeping.
            if (arrayOpen || objectOpen){
               path = pathTracker.toString();
               boolean matchedEol = (trackKeys && pathTracker.matchesPath(outputBuilder.getCurrentPath()));
               if (valueMappings.containsKey(path)){
                  // The path is not pushed again while the current target's name already begins
                  // with it, unless matchedEol restarts it; in that case the old entry for the
                  // path is popped first.
                  boolean startNewLabel = (pathStack.isEmpty() || !pathStack.getCurrentName().startsWith(path));
                  if (startNewLabel || matchedEol) { // new matched label
                     if (matchedEol && !pathStack.isEmpty() && pathTracker.matchesPath(pathStack.getCurrentName()))
                        pathStack.pop();
                     pathStack.push(path); 
                     pendingKeys = null;
                  }
               } else if (matchedEol || pathStack.isEmpty()) {
                  if ((objectOpen || isArrayStart(parser, parser.depth() - 1))) {
                     // the item path below the current path may be a target
                     path = path + "/" + wildcard;
                     if (valueMappings.containsKey(path)) {
                        if(matchedEol && !pathStack.isEmpty() && PathBuilder.samePath(path, pathStack.getCurrentName()))
                              pathStack.pop();
                        pathStack.push(path); 
                        pendingKeys = null;
                     }
                  }
               }
               if (hasBracketIndex) {
                  path = pathBuilder.toString();
                  if (valueMappings.containsKey(path) && (pathStack.isEmpty() || !PathBuilder.samePath(pathStack.getCurrentName(), path))) {
                     pathStack.push(path);
                     pendingKeys = null;
                  }
                  path = idPathBuilder.toString();
                  if (valueMappings.containsKey(path) && (pathStack.isEmpty() || !PathBuilder.samePath(pathStack.getCurrentName(), path))) {
                     pathStack.push(path);
                     pendingKeys = null;
                  }
               }
            }
            if (!pathStack.isEmpty()){
               // Every open target is told of the new array or object, using the path two levels
               // up.
               if(arrayOpen) pathStack.openAll(pathAt(parser.depth() - 2, null));
               else if (objectOpen) pathStack.writeAllText(pathAt(parser.depth() - 2, null));
            }
         }
      } catch (Exception e) {
         parseError = e;
      }
   }
   
   @Override
   public void writeAttribute(String payload) {
      if(parseError != null) return;
      String text = currentName(payload);
      try{
         if(!pathStack.isEmpty()){
            // Closing a completed target sends its value to the handler, or to resultPage when it
            // is the label path, then pops it.
            if (text.equals("]")){
               // The stack is told of the close first; only a target that is then complete is
               // delivered and popped, and a "]" also clears arrayOpen.
               pathStack.resetAll();
               if (pathStack.isCurrentComplete()){
                  if (matchedLabel && PathBuilder.samePath(pagePath, pathStack.getCurrentName())) {
                     // the label path yields the label value instead of a row value
                     resultPage = pathStack.describeCurrent();
                     matchedLabel = false;
                  } else {
                     outputBuilder.addColumn(pathStack.getCurrentName(), (String)valueMappings.get(pathStack.getCurrentName()), pathStack.describeCurrent());                     
                  }
                  pathStack.pop();
                  arrayOpen = false;
               }
            }
            else if (text.equals("}")){   //end of object
               pathStack.endAll();
               if(pathStack.isCurrentComplete()){
                  if (matchedLabel && PathBuilder.samePath(pagePath, pathStack.getCurrentName())) {
                     resultPage = pathStack.describeCurrent();
                     
                     matchedLabel = false;
                  } else {
                     outputBuilder.addColumn(pathStack.getCurrentName(), (String)valueMappings.get(pathStack.getCurrentName()), pathStack.describeCurrent());                     
                  }
                  pathStack.pop();
               }
            }
            else if((StringUtils2.isEmpty(text) || (parser.getType() != 0) && (parser.getType() != 1)) && (!pathStack.isCurrentComplete())){
               pathStack.setAllAttribute(text, pendingName);
               emitPending = true;
            }
         }
         // The parent always receives the payload, whether or not a target is open; any exception
         // is stored in parseError.
         super.writeAttribute(payload); 
      }
      catch(Exception e){
         parseError = e;
      }
      finally{
         // Runs even on error, so a stale name or flag never carries into the next callback.
         pendingName = null;
         emitPending = false;
      }
   }
   
   @Override
   protected void emitValue(String text) throws DatabaseException{
      // An empty value reported during a target attribute is not passed to the parent. Instead,
      // when an array end is pending, the parser text one level up is added as a key to the
      // bracketed and id path forms. Each form is looked up in valueMappings, and currentValue
      // becomes a column for each hit.
      if(emitPending && StringUtils2.isEmpty(text))
      {       
         if(hasArrayEnd) {
            pathBuilder.appendKey(parser.getTextAt(parser.depth() - 1));
            String path = pathBuilder.toString();
            pathBuilder.restorePosition();
            if (valueMappings.containsKey(path)) {
               outputBuilder.addColumn(path, (String)valueMappings.get(path), currentValue);
            }
            idPathBuilder.appendKey(parser.getTextAt(parser.depth() - 1));
            path = idPathBuilder.toString();
            idPathBuilder.restorePosition();
            if (valueMappings.containsKey(path)){
               outputBuilder.addColumn(path, (String)valueMappings.get(path), currentValue);
            }
         }
         return;        
      }      
      // Each value reached removes its plain, bracketed and id paths from pendingKeys. Once none
      // remain, keysCollected turns off and writeComment stops matching.
      if(!collapseObjects && keysCollected && (pendingKeys != null) && (pendingKeys.size() > 0)){
         String path = pathTracker.toString();
         if(pendingKeys.containsKey(path)) pendingKeys.remove(path);
         if(hasBracketIndex) {
            if(pendingKeys.containsKey(path = pathBuilder.toString())) pendingKeys.remove(path);
            if(pendingKeys.containsKey(path = idPathBuilder.toString())) pendingKeys.remove(path);
         }
         if(pendingKeys.size() == 0){
            pendingKeys = null;
            keysCollected = false;
         }         
      }
      super.emitValue(text);     
   }
}
