/*
 * Formatter that tells whether the attribute value's path lies inside the path given as the first
 * parameter, returning "true" and "false" or the caller's optional second and third parameters.
 * getDescription builds the info markup documenting these inputs, and formatSingle canonicalizes
 * both paths through File before comparing them.
 */
package WelveVex;

import java.io.File;

public class PathChildFunction extends AttributeFormatter2 implements ConfigResolver  {
	@Override
	public String getDescription() {
		StringBuilder sb=new StringBuilder();
sb.append("<rsb:info title='[rss:attr | ").append(StringUtils2.nameOf(this)).append("(path[, ifchild][, ifnotchild])]' desc='Returns true (or ifchild) if the parameter value is a child of the path represented by the attribute value, false (or ifnotchild) otherwise.'>").append("<ns prefix='Path'           name='http://www.vendor.example/formatters/path' />");
 sb.append("<input name='path' desc='The path to compare with the path represented by the attribute value.' required='true' />").append("<input name='ifchild'    desc='The optional value returned if the parameter value is a child of the path represented by the attribute value.' default='true'  />").append("<input name='ifnotchild' desc='The optional value returned if the parameter value is not a child of the path represented by the attribute value.' default='false' />").append("<output desc='The string true/false or ifchild/ifnotchild as described.'/></rsb:info>");
				return sb.toString();
	}

	@Override
	public String formatSingle(String value, String[] parameters) throws DatabaseException {
		// The path parameter is required; the other two are optional.
		if (parameters.length < 1) {
      throw new DatabaseException(StringUtils2.nameOf(this), "You must set one parameter.");
    }

    File f = new File(value);
		File ff = new File(parameters[0]);

		boolean isChild = false;
		try {
			// If canonicalization throws, the exception is swallowed and isChild stays false,
			// giving the not-child value.
			String parentPath = ff.getCanonicalPath();
			String childPath = f.getCanonicalPath();
			// compare whole path segments so that a sibling sharing a name prefix is not a child
			isChild = childPath.equals(parentPath)
					|| childPath.startsWith(parentPath.endsWith(File.separator) ? parentPath : parentPath + File.separator);
		} catch(Exception ex) {}

    // Missing optional parameters default to the strings "true" and "false".
    String ifchild = parameters == null || parameters.length <= 1 ? "true" : parameters[1];
    String ifnotchild = parameters == null || parameters.length <= 2 ? "false" : parameters[2];

    // Example with path "/a/b": values "/a/b/c" and "/a/b" give the child value, "/a/bc" the
    // not-child value.
    return isChild ? ifchild : ifnotchild;
	}
}
