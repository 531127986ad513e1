/*
 * Declares no methods, so implementing it adds no obligations.
 */
package WelveVex;

public abstract interface Marker
{}
