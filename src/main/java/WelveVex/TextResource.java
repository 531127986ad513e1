package WelveVex;

import java.io.InputStream;

/**
 * Each constructor passes its arguments straight to EntryParameters.
 */
public class TextResource extends EntryParameters {
	public TextResource() {
		super();
	}

	public TextResource(String text) {
		super(text);
	}

	public TextResource(String text, String xmlns) {
		super(text, xmlns);
	}

	public TextResource(String name, InputStream is) {
		super(name, is);
	}
}
