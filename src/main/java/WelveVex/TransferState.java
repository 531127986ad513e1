/*
 * Holds a start offset, an end offset and an index, all plain fields.
 */
package WelveVex;

class TransferState
{
  long startOffset = 0L;
  long endOffset = 0L;
  int index;
}
