/*
 * Describes one result set: its name, an alias that starts empty, its SchemaColumn list and its
 * entry rows. Both constructors start with empty column and entry vectors, so neither getter
 * returns null unless setEntries is given null.
 */
package WelveVex;

import java.util.Vector;

class ResultSetInfo extends ResultBase {

    private String name;
    private String alias;
    private Vector columns;
    private Vector entries;

    public ResultSetInfo(){
        name = "";
        alias = "";
        columns = new Vector<>();
        entries = new Vector<>();
    }

    public ResultSetInfo(String name){
        this.name = name;
        this.alias = "";
        columns = new Vector<>();
        entries = new Vector<>();
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getColumnCount(){
        return columns.size();
    }

    /**
     * Casts each stored column to SchemaColumn; an index out of range throws from Vector.get.
     */
    public SchemaColumn getColumn(int index){
        return (SchemaColumn)columns.get(index);
    }

    public void addColumn(SchemaColumn column){
        columns.add(column);
    }

    /**
     * Keeps the caller's vector itself, so later changes to it show through getEntries.
     */
    public void setEntries(Vector entries){
        this.entries = entries;
    }

    public Vector getEntries(){
        return entries;
    }

}
