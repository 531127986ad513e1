/*
 * Declares the callbacks a ByteSink3 also accepts for describing tabular results: column
 * definitions, per-index entries, details, groups, counts, binary blobs, table metadata and raw
 * byte chunks. Only signatures are given, so the meaning, order and lifetime of each argument
 * belong to the implementing class.
 */
package WelveVex;

public interface ColumnSink2 extends ByteSink3
{
    void addColumnDef(
        String catalog,
        String tableSchema,
        String tableName,
        String columnName,
        String oldColumnType,
        int index,
        String columnLabel,
        String[] columnTypeName,
        String columnClassName,
        int num);   

    void onEntry(int index, String catalog); 

    void addDetail(
        int index, 
        String field1, 
        String field2,
        String field3,
        String field4,
        String text, 
        int nullable,
        String columnType,
        long time1,
        String class1,
        boolean[] flags); 

    void addGroup(
        int index,
        String[] fields,
        String field2,
        String field3, 
        String field4, 
        String text); 

    void addCount(String text, int count);

    /**
     * Carries both a declared length and a data array; the interface does not tie one to the
     * other, so implementations decide which governs.
     */
    void addBlob(int index,
        String field1,
        String field2,
        String field3,
        String field4,  
        String text,
        long length,
        byte[] data);

    void addMeta(
        String catalog, 
        String schema, 
        String table, 
        String name, 
        boolean[] flags, 
        String[] names, 
        boolean[] options, 
        int[] values, 
        String[] labels);

    void addBytes(
        int index, 
        byte[] bytes, 
        int num, 
        String str);
}
