/*
 * Lists date and time units, ordered from year down to microsecond.
 */
package WelveVex;

public enum DateField
{
	YEAR, 
	QUARTER, 
	MONTH, 
	WEEK, 
	DAY, 
	HOUR, 
	MINUTE, 
	SECOND, 
	MILLISECOND, 
	MICROSECOND;
}
