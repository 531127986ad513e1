/*
 * Returns the last-modified time of a local file as a local date-time. The argument is first
 * converted to a file path. A null or empty URI, a path that cannot form a File, a missing file
 * and a directory each raise the same invalid-URI Function error.
 */
package WelveVex;

import java.io.File;

public class FileModifiedTimeFunction extends BaseFunction {
    public FileModifiedTimeFunction() {
        super("FILEMODIFIEDTIME", 93, 1, 1);
    }

    @Override
    public Object invoke(FunctionCallContext context, Object[] params) throws Exception {
        checkArgumentCount(params);
        String uri = registry.getString(params[0], (String) null);
        if (StringUtils2.isNullOrEmpty(uri)) {
            throw ErrorFactory4.newError("Function", "The URI is invalid '{0}'.", new Object[]{""});
        } else {
            uri = StringUtils2.toFilePath(uri);

            File file;
            try {
                file = new File(uri);
            } catch (Exception ex) {
                throw ErrorFactory4.newError("Function", "The URI is invalid '{0}'.", new Object[]{uri});
            }

            if (file != null && file.exists() && file.isFile()) {
                // lastModified gives epoch milliseconds, which are converted with fromUnixMillis
                // and then toLocal.
                return DateTimeValue.fromUnixMillis(file.lastModified(), false).toLocal();
            } else {
                throw ErrorFactory4.newError("Function", "The URI is invalid '{0}'.", new Object[]{uri});
            }
        }
    }
}
