/*
 * Two-valued enum holding only YES and NO.
 */
package WelveVex;

enum YesNo
{
	YES, NO
}
