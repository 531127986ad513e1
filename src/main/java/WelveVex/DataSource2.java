/*
 * Extends ResultHandler3 without adding members, so implementing it means implementing exactly
 * that contract.
 */
package WelveVex;

public interface DataSource2 extends ResultHandler3 {
}
