/*
 * A Swing text field that carries a public int index, set at construction.
 */
package WelveVex;

import javax.swing.JTextField;

class IndexedTextField extends JTextField {
    public int index;

    public IndexedTextField(int index) {
        this.index = index;
    }
}
