package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The stream side of an XML processor: the stream its document is read from, the stream the
 * result is written to, and whether an existing output file may be overwritten.
 */
interface XmlWriter4 {
	void setInput(InputStream input);

	void setOutput(OutputStream output);

	void setOverwrite(boolean overwrite);
}
