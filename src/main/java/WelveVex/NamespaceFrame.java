/*
 * Stores one scope's alias-to-table and alias-to-name mappings as pairs of parallel lists,
 * together with the scope's text, a changed flag and a position. Lookups scan the keys in
 * insertion order and copy the matching value into the caller's TextBuffer, so with duplicate keys
 * the earliest entry wins. The copy methods append keys or values to a caller's list.
 */
package WelveVex;

/**
 * Holds the alias and name mappings of one namespace scope.
 */
class NamespaceFrame {
	
    /**
     * aliasKeys.get(i) maps to aliasValues.get(i), and addAlias adds to both so the indices stay
     * aligned; nameKeys and nameValues are kept the same way by addName.
     */
    private StringList aliasKeys = new StringList();
    private StringList aliasValues = new StringList();
    private StringList nameKeys = new StringList();
    private StringList nameValues = new StringList();
    private TextBuffer text = new TextBuffer();
    private boolean changed;
	 private int position;
    
    public NamespaceFrame() {
        super();
        reset();
    }
    
    public void reset() {
        aliasKeys.clear();
        aliasValues.clear();
        nameKeys.clear();
        nameValues.clear();
        text.clear();
        changed = false;
		  // -1 marks that no position has been set since the last reset.
		  position = -1;
    }
    
    public String getText() {
        return text.getText();
    }
    
    public void setText(String newtext) {
        text.setText(newtext);
    }
    
    public boolean isChanged() {
        return changed;
    }
    
    public void setChanged(boolean newdelta) {
        changed = newdelta;
    }
    
    public void addAlias(String query, String table) {
        aliasKeys.add(query);
        aliasValues.add(table);
    }
    
    public void addName(String alias, String name) {
        nameKeys.add(alias);
        nameValues.add(name);
    }
    
    public boolean resolveAlias(String alias, TextBuffer qname) {
        return lookupAlias(aliasKeys, aliasValues, alias, qname);
    }
	 
    /**
     * Static, so any pair of parallel key and value lists can be searched this way; on a miss
     * qname is left unchanged and false is returned.
     */
    public static boolean lookupAlias(StringList keys, StringList values,
        String alias, TextBuffer qname) {
		  TextBuffer check = new TextBuffer();
        check.setText(alias);
        for (int i = 0 ; i < keys.size() ; ++i) {
            if (check.equals(keys.get(i))) {
                qname.setText(values.get(i));
                return true;
            }
        }
        return false;
    }
    
    public boolean resolveName(String name, TextBuffer qname) {
        TextBuffer check = new TextBuffer();
        check.setText(name);
        for (int i = 0 ; i < nameKeys.size() ; ++i) {
            if (check.equals(nameKeys.get(i))) {
                qname.setText(nameValues.get(i));
                return true;
            }
        }
        return false;
    }
    
    public boolean resolveQualified(String name, TextBuffer qname) {
        TextBuffer check = new TextBuffer();
        TextBuffer check2 = new TextBuffer();
        check.setText(name);
        // The same cut at the first ':' is applied to the lookup name and to each name key before
        // comparing; a string without ':' is compared whole.
        int p = check.indexOf(":");
        if (p >= 0)
            check.trimTo(p + 1);
        for (int i = 0 ; i < nameKeys.size() ; ++i) {
            check2.setText(nameKeys.get(i));
            p = check2.indexOf(":");
            if (p >= 0)
                check2.trimTo(p + 1);
            if (check.equals(check2.getText())) {
                qname.setText(nameValues.get(i));
                return true;
            }
        }
        return false;
    }
    
	 public int getPosition() {
		 return position;
	 }
	 
	 public void setPosition(int num) {
		 position = num;
	 }
	 
    public void copyAliases(StringList list) {
        copyAliasesIf(list, false);
    }
    
    public void copyValues(StringList list){
        for(int i= 0; i< aliasValues.size(); i++){
            // Skips values already in the list, including ones added earlier in this loop, so a
            // table named by several aliases is added once.
            if(list.indexOf( aliasValues.get(i)  ) == -1){
                list.add(aliasValues.get(i));
            }
        }
    }
    
    public void copyAliasesIf(StringList list, boolean unique) {
        for (int i = 0 ; i < aliasKeys.size() ; ++i) {
            // With unique false, every key is appended, duplicates included.
            if (!unique || list.indexOf(aliasKeys.get(i)) == -1) {
                list.add(aliasKeys.get(i));
            }
        }
    }
    
    public void copyNames(StringList list) {
        for (int i = 0 ; i < nameKeys.size() ; ++i) {
            list.add(nameKeys.get(i));
        }
    }
    
    @Override
    public String toString() {
        TextBuffer temp = new TextBuffer();
        temp.setText(text.toString());
        temp.append(": ");
        temp.append(aliasKeys.toString());
        return temp.toString();
    }
}
