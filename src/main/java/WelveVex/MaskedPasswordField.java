/*
 * Password field whose echo character is set back to '*' whenever Swing updates its UI.
 */
package WelveVex;

import javax.swing.JPasswordField;

class MaskedPasswordField extends JPasswordField
{
	public int maxColumns;
	
	public MaskedPasswordField(int columns)
	{
		maxColumns = columns;
	}
	
    @Override
    public void updateUI()
	{
		super.updateUI();
		setEchoChar('*');
	}
}
