/*
 * A password field that resets its echo character to an asterisk each time its UI is reinstalled.
 */
package WelveVex;

import javax.swing.JPasswordField;

class MaskedPasswordField2 extends JPasswordField {
    public int columns;

    public MaskedPasswordField2(int size) {
        super();
        columns = size;
    }

    @Override
    public void updateUI() {
        super.updateUI();
        setEchoChar('*');
    }
}
