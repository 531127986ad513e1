/*
 * Three scope choices, declared in the order database, user, none.
 */
package WelveVex;

enum Scope2 {
    DATABASE,
    USER,
    NONE;
}
