/*
 * Enumerates four table constraint kinds: unique, primary key, foreign key, check.
 */
package WelveVex;

public enum ConstraintType {
    UNIQUE,
    PRIMARY_KEY,
    FOREIGN_KEY,
    CHECK
}
