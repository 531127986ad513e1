/*
 * Compresses everything read from the input link into the output link with LZMA2 from the XZ
 * library. Both links must be set before process, which picks the dictionary size from level,
 * streams the input in 1 MiB reads through the encoder, and then records the one-byte LZMA2
 * property that getSettings returns.
 */
package WelveVex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.tukaani.xz.FinishableOutputStream;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.UnsupportedOptionsException;
import org.tukaani.xz.lzma.LZMAEncoder;

class Lzma2Coder extends Coder {
  private byte[] properties;
  private int level;
  private OutputStream outputStream;
  private InputStream inputStream;
  
  public Lzma2Coder() {
    super(33L);
    this.properties = null;
    this.level = 1;
  }
  
  @Override
  public byte[] getSettings() {
    // Until process has completed, no property byte exists and an empty array is returned.
    if (this.properties != null)
      return this.properties; 
    return new byte[0];
  }
  
  public void setLevel(int level) {
    this.level = level;
  }
  
  @Override
  public void setOutLink(int index, SeekableInput source) {
    super.setOutLink(index, source);
    this.inputStream = source.getInputStream();
  }
  
  @Override
  public void setInLink(int index, SinkStream target) {
    super.setInLink(index, target);
    this.outputStream = target.getOutputStream();
  }
  
  @Override
  public void process() throws SqlException {
    try {
      LZMA2Options settings;
      configure(settings = new LZMA2Options());
      // Wraps the output link so the encoder writes through it one byte at a time.
      FinishableOutputStream encoder = settings.getOutputStream((new FinishableOutputStream() {
              @Override
              public void write(int value) throws IOException {
                Lzma2Coder.this.outputStream.write(value);
              }
            }));
      byte[] buffer = new byte[1048576];
      int chunks = 0;
      while (true) {
        chunks++;
        int bytesRead = this.inputStream.read(buffer, 0, 1048576);
        // A read of zero or fewer bytes ends the input; finish flushes the encoder's remaining
        // data before the property byte is computed.
        if (bytesRead <= 0) {
          encoder.finish();
          properties = new byte[1];
          if (settings.getMode() == 0) {
            properties[0] = 0;
            break;
          } 
          // the single property byte encodes the dictionary size
          int dictionarySize = Math.max(settings.getDictSize(), 4096);
          // For the default 262144-byte dictionary the distance slot of 262143 is 35, giving
          // property 12.
          properties[0] = (byte)(LZMAEncoder.getDistSlot(dictionarySize - 1) - 23);
          break;
        } 
        encoder.write(buffer, 0, bytesRead);
      } 
    } catch (IOException exception) {
      throw new SqlException(exception);
    } 
  }
  
  private void configure(LZMA2Options settings) {
    int dictionarySize;
    // Levels 1 and below map to 256 KiB; 2, 3 and 4 to 1, 16 and 32 MiB; anything higher to 64
    // MiB. If setDictSize rejects a size, the options keep their default.
    if (this.level <= 1) {
      dictionarySize = 262144;
    } else if (this.level == 2) {
      dictionarySize = 1048576;
    } else if (this.level == 3) {
      dictionarySize = 16777216;
    } else if (this.level == 4) {
      dictionarySize = 33554432;
    } else {
      dictionarySize = 67108864;
    } 
    try {
      settings.setDictSize(dictionarySize);
    } catch (UnsupportedOptionsException exception) {}
  }
}
