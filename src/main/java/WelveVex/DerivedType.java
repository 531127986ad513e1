/*
 * Adds nothing to BaseType and serves only as a distinct subtype.
 */
package WelveVex;

class DerivedType extends BaseType
{
}
