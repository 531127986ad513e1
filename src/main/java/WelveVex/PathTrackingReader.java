package WelveVex;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * JSON reader that records target paths as they are opened and passes their collected values to
 * the handler when their array or object closes.
 */
public class PathTrackingReader extends JsonRowParser {
   private boolean skipNullValues = false;
   
   private boolean collapseObjects = false;
   
   private boolean trackKeys = false;
   
   private boolean keysCollected = false;
   
   private boolean matchedLabel = false;

   private Hashtable pendingKeys = null;
   
   private ScopeStack2 pathStack = new ScopeStack2();
   
   private String pendingName = null;
   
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
   public void setTargets(Hashtable targetFields)
      throws DatabaseException {
      super.setTargets(targetFields);
      // With pending-target tracking on, every target key starts out pending and is removed once
      // its value is seen.
      if(trackPendingTargets){
         pendingKeys = new Hashtable(targets.size());
         Enumeration e = targets.keys();
         while(e.hasMoreElements()) pendingKeys.put((String)e.nextElement(), "");
         keysCollected = true;
      } else keysCollected = false;
   }//setTargets
   
   @Override
   public void onName(String name){
      // After the first error every callback returns at once; the error is kept for the caller.
      if(error != null) return;
      super.onName(name);
      try{
         // A name is only remembered while some target path is open.
         if(!pathStack.isEmpty())
            pendingName = name;
      }
      catch(Exception e){
         error = e;
      }         
   }
   
   @Override
   public void onOpen(String value) {
      if(error != null) return;
      super.onOpen(value);
      normalize(value);
      String path = currentPath.toString();
      // The path is pushed as a label only when it is an unresolved label path that opens an array
      // or object; anything else falls through to the usual checks.
      if(((labelResolved) || (StringUtils2.isEmpty(labelPath)) || !(openedArray || openedObject)) || !PathBuilder.samePath(labelPath, path)) {
         if(!(handler.isCollecting()) && !skipNullValues) return;
         else if((openedArray) && currentPath.length() == handler.getRootPath().length() && !(isArrayScope(scopeStack, scopeStack.size() - 1))) return;
      } else {
         pathStack.push(path);
         keysCollected = true;
         matchedLabel = true;
      }
      try {
         if (keysCollected){
            if (openedArray || openedObject){
               path = currentPath.toString();
               boolean matchedEol = (trackKeys && currentPath.matches(handler.getRootPath()));
               if (targets.containsKey(path)){
                  // A target is pushed as new unless the open path is already below it.
                  boolean startNewLabel = (pathStack.isEmpty() || !pathStack.getCurrentName().startsWith(path));
                  if (startNewLabel || matchedEol) { // new matched label
                     // At the root row path the same-level entry is popped first so a repeated row
                     // does not nest.
                     if (matchedEol && !pathStack.isEmpty() && currentPath.matches(pathStack.getCurrentName()))
                        pathStack.pop();
                     pathStack.push(path); 
                     pendingKeys = null;
                  }
               } else if (matchedEol || pathStack.isEmpty()) {
                  if ((openedObject || isArrayScope(scopeStack, scopeStack.size() - 1))) {
                     // the item path below the current path may be a target
                     path = path + "/" + itemKey;
                     if (targets.containsKey(path)) {
                        if(matchedEol && !pathStack.isEmpty() && PathBuilder.samePath(path, pathStack.getCurrentName()))
                              pathStack.pop();
                        pathStack.push(path); 
                        pendingKeys = null;
                     }
                  }
               }
               // Bracketed and id-based forms of the path are checked too, skipping any path
               // already on top of the stack.
               if (hasBracketIndex) {
                  path = pathBuilder.toString();
                  if (targets.containsKey(path) && (pathStack.isEmpty() || !PathBuilder.samePath(pathStack.getCurrentName(), path))) {
                     pathStack.push(path);
                     pendingKeys = null;
                  }
                  path = idPathBuilder.toString();
                  if (targets.containsKey(path) && (pathStack.isEmpty() || !PathBuilder.samePath(pathStack.getCurrentName(), path))) {
                     pathStack.push(path);
                     pendingKeys = null;
                  }
               }
            }
            // Open targets record the new scope so their description includes the nesting.
            if (!pathStack.isEmpty()){
               if(openedArray) pathStack.openAll(describeScope(scopeStack.size() - 2, null));
               else if (openedObject) pathStack.writeAllText(describeScope(scopeStack.size() - 2, null));
            }
         }
      } catch (Exception e) {
         error = e;
      }
   }
   
   @Override
   public void onToken(String payload) {
      if(error != null) return;
      String text = normalize(payload);
      try{
         if(!pathStack.isEmpty()){
            // Closing a completed target sends its value to the handler, or to labelValue when it
            // is the label path, then pops it.
            if (text.equals("]")){
               pathStack.resetAll();
               if (pathStack.isCurrentComplete()){
                  if (matchedLabel && PathBuilder.samePath(labelPath, pathStack.getCurrentName())) {
                     // the label path yields the label value instead of a row value
                     labelValue = pathStack.describeCurrent();
                     matchedLabel = false;
                  } else {
                     handler.put(pathStack.getCurrentName(), (String)targets.get(pathStack.getCurrentName()), pathStack.describeCurrent());                     
                  }
                  pathStack.pop();
                  arrayOpen = false;
               }
            }
            else if (text.equals("}")){   //end of object
               pathStack.endAll();
               if(pathStack.isCurrentComplete()){
                  if (matchedLabel && PathBuilder.samePath(labelPath, pathStack.getCurrentName())) {
                     labelValue = pathStack.describeCurrent();
                     
                     matchedLabel = false;
                  } else {
                     handler.put(pathStack.getCurrentName(), (String)targets.get(pathStack.getCurrentName()), pathStack.describeCurrent());                     
                  }
                  pathStack.pop();
               }
            }
            else if((StringUtils2.isEmpty(text) || (scopeStack.currentType() != 0) && (scopeStack.currentType() != 1)) && (!pathStack.isCurrentComplete())){
               pathStack.setAllAttribute(text, pendingName);
               emitPending = true;
            }
         }
         super.onToken(payload); 
      }
      catch(Exception e){
         error = e;
      }
      finally{
         // The pending name and flag apply to one token only, even when handling fails.
         pendingName = null;
         emitPending = false;
      }
   }
   
   @Override
   protected void onValue(String text) throws DatabaseException{
      // Empty values at an array end go to the handler under their key paths and are not passed
      // on.
      if(emitPending && StringUtils2.isEmpty(text))
      {       
         if(hasArrayEnd) {
            pathBuilder.appendKey(scopeStack.get(scopeStack.size() - 1));
            String path = pathBuilder.toString();
            // Restores the builder so the appended key does not stay in later paths.
            pathBuilder.restorePosition();
            if (targets.containsKey(path)) {
               handler.put(path, (String)targets.get(path), currentValue);
            }
            idPathBuilder.appendKey(scopeStack.get(scopeStack.size() - 1));
            path = idPathBuilder.toString();
            idPathBuilder.restorePosition();
            if (targets.containsKey(path)){
               handler.put(path, (String)targets.get(path), currentValue);
            }
         }
         return;        
      }      
      if(!collapseObjects && keysCollected && (pendingKeys != null) && (pendingKeys.size() > 0)){
         String path = currentPath.toString();
         if(pendingKeys.containsKey(path)) pendingKeys.remove(path);
         if(hasBracketIndex) {
            if(pendingKeys.containsKey(path = pathBuilder.toString())) pendingKeys.remove(path);
            if(pendingKeys.containsKey(path = idPathBuilder.toString())) pendingKeys.remove(path);
         }
         // Once every pending key is seen, tracking stops for the rest of the input.
         if(pendingKeys.size() == 0){
            pendingKeys = null;
            keysCollected = false;
         }         
      }
      super.onValue(text);     
   }
}
