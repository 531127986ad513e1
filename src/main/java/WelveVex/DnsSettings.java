/*
 * Plain holder of four public strings and one int, with no behaviour.
 */
package WelveVex;

class DnsSettings
{
    public String  firstText;
    public String  secondText;
    public String  thirdText;
    public String  fourthText;
    public int     number;
}
