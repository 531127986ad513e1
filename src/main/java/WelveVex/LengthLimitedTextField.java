/*
 * A Swing text field holding a public maxLength value set at construction.
 */
package WelveVex;

import javax.swing.JTextField;

class LengthLimitedTextField extends JTextField {
   public int maxLength;

   public LengthLimitedTextField(int maxLength) {
      this.maxLength = maxLength;
   }
}
