/*
 * Groups five TextBuffer trees and a current index, where -1 means no current entry. reset empties
 * every tree and restores the index to -1.
 */
package WelveVex;

public class IndexState implements Cloneable {	
	private TextBuffer keyTree = new TextBuffer();
	private TextBuffer valueTree = new TextBuffer();
	private TextBuffer pageTree = new TextBuffer();
	private int currentIndex;
	private TextBuffer freeTree = new TextBuffer();
	private TextBuffer dirtyTree = new TextBuffer();

	public IndexState() {
		this.currentIndex = -1;
	}

	public void reset() {
		keyTree.clear();
		valueTree.clear();
		pageTree.clear();
		currentIndex = -1;
		freeTree.clear();
		dirtyTree.clear();
	}
	
	@Override
	public Object clone()throws CloneNotSupportedException{
		// Object.clone copies fields shallowly, so a clone shares the same TextBuffer instances as
		// its source.
		return super.clone();
	}
}
