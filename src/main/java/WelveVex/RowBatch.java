/*
 * Gives a batch's rows as parsed statements and tells whether the batch is empty.
 */
package WelveVex;

interface RowBatch 
{

	boolean isEmpty();

	ParsedStatement[] getRows();
}
