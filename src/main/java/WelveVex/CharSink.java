/*
 * Receives a run of characters from a char array, given by start and length.
 */
package WelveVex;

public interface CharSink
{
	void write(char[] chars ,
				int start ,
				int length) throws Exception;
}
