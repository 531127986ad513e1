/*
 * Declares nothing beyond ValueSink4; implementers supply only ValueSink4's methods.
 */
package WelveVex;

public interface ErrorHandler3 extends ValueSink4 {

}
