/*
 * Three merge operation kinds: update, insert and delete.
 */
package WelveVex;

public enum MergeMode {
   MERGE_UPDATE,
   MERGE_INSERT,
   MERGE_DELETE;
}
