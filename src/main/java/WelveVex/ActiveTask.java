/*
 * An AWT event with a fresh source object and id 0 whose dispatch does nothing.
 */
package WelveVex;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;

class ActiveTask extends AWTEvent implements ActiveEvent {
	ActiveTask() {
		super(new Object(), 0);
	}

	@Override
	public void dispatch() {
	}
}
