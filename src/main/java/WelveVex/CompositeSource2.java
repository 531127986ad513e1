/*
 * Joins RowValue and ItemList6 into one type without adding members.
 */
package WelveVex;

interface CompositeSource2 extends RowValue, ItemList6
{

}
