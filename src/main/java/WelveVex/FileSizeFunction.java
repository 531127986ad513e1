/*
 * Implements FILESIZE: it converts its single argument to a local path and returns the length in
 * bytes of the regular file found there, otherwise raising a Function error.
 */
package WelveVex;

import java.io.File;

public class FileSizeFunction extends BaseFunction {
    public FileSizeFunction() {
        super("FILESIZE", -5, 1, 1);
    }

    @Override
    public Object invoke(FunctionCallContext context, Object[] args) throws Exception {
        checkArgumentCount(args);

        String uri = BaseObject.toStringOr(args[0], (String)null);

		// A null or empty argument is reported with an empty placeholder in place of the path.
		if (StringUtils2.isNullOrEmpty(uri)) {
			throw ErrorFactory4.newError(
				"Function", 
				"The URI is invalid '{0}'.", 
				new Object[]{""});
		}

		String file = StringUtils2.toLocalPath(uri);
		File f = null;

		try {
			f = new File(file);
		}
		catch (Exception ex) {
			throw ErrorFactory4.newError(
				"Function", 
				"The URI is invalid '{0}'.", 
				new Object[]{file});
		}

		// Directories and missing paths are rejected here, with the resolved path in the message.
		if (f.exists() && f.isFile() == true) {
			return f.length();
		}
		else {
			throw ErrorFactory4.newError(
				"Function", 
				"The URI is invalid '{0}'.", 
				new Object[]{file});
		}
    }

}
