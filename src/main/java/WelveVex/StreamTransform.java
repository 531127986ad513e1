/*
 * Base for stream transforms whose hooks are all empty here; process is the one method with a
 * body, chaining prepare and finish through an in-memory buffer.
 */
package WelveVex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

class StreamTransform {
   private SmimeMessage chain = null;

   public StreamTransform(SmimeMessage value) {
      this.chain = value;
   }

   protected void open() {
   }

   protected void close() throws SqlException {
   }

   public void encode(InputStream input, OutputStream output, Vector symmetricKey, Vector configuration) throws SqlException {
   }

   public void decode(InputStream input, OutputStream output, Vector symmetricKey, Vector configuration) throws SqlException {
   }

   public void encodeChunked(InputStream input, OutputStream output, Vector symmetricKey, Vector configuration) throws SqlException {
   }

   public void prepare(InputStream input, OutputStream output, Vector symmetricKey, Vector configuration) {
   }

   public void finish(InputStream input, OutputStream output, Vector symmetricKey, Vector configuration) {
   }

   public void process(InputStream input, OutputStream output, Vector symmetricKey, Vector configuration) {
      // Everything prepare writes is held in memory before finish reads any of it, so memory use
      // grows with the prepared output.
      ByteArrayOutputStream baos = new ByteArrayOutputStream();

      Vector configuration2;
      configuration2 = new Vector();
      this.prepare(input, baos, symmetricKey, configuration2);

      ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());

      // finish gets configuration2, the fresh Vector given to prepare, as its third argument and
      // the caller's configuration as its fourth; symmetricKey is passed only to prepare.
      this.finish(bais, output, configuration2, configuration);
   }
}
