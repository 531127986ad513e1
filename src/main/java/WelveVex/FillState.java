/*
 * Three fill levels, declared from Empty through Partial to Full.
 */
package WelveVex;

enum FillState {
    Empty,
    Partial,
    Full;
}
