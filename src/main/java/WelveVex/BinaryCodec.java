/*
 * Declares a byte codec: feed material, check completion, read the result, set direction, and
 * transform array slices by block or stream.
 */
package WelveVex;

public interface BinaryCodec
{
  String getName();

  void feed( byte[] material ) throws Exception;

  boolean isFinished();

  byte[] getResult();

  void setDecrypting( boolean decrypt );

  byte[] transformBlock( byte[] data, int off, int len ) throws Exception;

  byte[] streamTransform( byte[] data, int off, int len ) throws Exception;

}
