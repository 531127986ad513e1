/*
 * Holds byte chunks in arrival order for a ConnectionWrapper; readers take the head chunk,
 * optionally waiting for the next batch from the source, and an error recorded on the source is
 * thrown before any chunk.
 */
package WelveVex;

import java.util.LinkedList;

class ByteQueue{
  private ConnectionWrapper source;
  private LinkedList<byte[]> chunks;

  ByteQueue(ConnectionWrapper source){
    this.source = source;
    chunks = new LinkedList<byte[]>();
  }
  
  ByteQueue(){
    chunks = new LinkedList<byte[]>();
  }

  /**
   * Sums the lengths of all queued chunks in an int.
   */
  public int totalSize(){
    int total = 0;
    for(byte[] chunk : chunks){
      total+=chunk.length;
    }
    return total;
  }

  public void addChunk(byte[] chunk){
    chunks.add(chunk);
  }

  public boolean hasChunks(){
    return chunks.size() > 0;
  }

  public byte[] readChunk(boolean wait) throws DatabaseException {
    return readChunk(wait, false);
  }

  /**
   * When empty and waiting, the whole list is replaced by the batch the source receives and the
   * read is retried; without waiting it returns null. Both readChunk and writeChunk use the
   * source, so they need the constructor that sets it.
   */
  public byte[] readChunk(boolean wait, boolean peek) throws DatabaseException {
    if (source.getError() != null) {
      throw source.getError();
    }

    if(chunks.size() > 0){
      byte[] chunk = chunks.get(0);
      if(!peek){
        chunks.remove(chunk);
      }

      return chunk;
    }

    if(wait){
      chunks = source.receive().chunks;
      return readChunk(wait, peek);
    }

    return null;
  }

  public void writeChunk(byte[] chunk) {
    source.releaseBytes(chunk);
  }

  LinkedList<byte[]> getChunks(){
    return chunks;
  }
}
