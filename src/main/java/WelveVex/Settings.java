/*
 * Empty subclass that behaves exactly as FixedIntField.
 */
package WelveVex;

class Settings extends FixedIntField
{
}
