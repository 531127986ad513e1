package WelveVex;

import java.util.HashSet;

/**
* <b>Purpose:</b> A collection of unique table sources.
* HashSet based implementation.
*
* <br>
*
*/
class DataSourceSet extends HashSet<TreeNode3> {

}
