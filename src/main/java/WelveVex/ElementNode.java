/*
 * Tree node that carries text through ValueBuffer, a depth that starts at 1, and a Vector of
 * children.
 */
package WelveVex;

import java.util.Vector;

class ElementNode extends ValueBuffer {

	private int depth = 1;
	private Vector children = new Vector();



	public ElementNode() {
		super.reset(1);
	}


	public int getDepth() {
		return depth;
	}
	
	public void setDepth(int value) {
		depth = value;
	}


	public Vector getChildren() {
		return children;
	}


	
	public void inheritNameFromFirst() {
		// Needs two or more children; the first is marked done even when this node already has
		// text, and that text is then kept.
		if (children.size() > 1) {
			Object obj = children.get(0);
			if (obj instanceof TokenState) {
				((TokenState)obj).setDone(true);
				if (getText().length() == 0) {
					setText(((TokenState)obj).getText());
				}
			}
		}
	}

}
