/*
 * Empty package-private subclass that inherits everything from IntValue2.
 */
package WelveVex;

class DefaultHandler4 extends IntValue2
{

}
