/*
 * Names four set operations: UNION, UNION_ALL, EXCEPT and INTERSECT, with no further data.
 */
package WelveVex;

public enum SetOperator
{
	UNION,
	UNION_ALL,
	EXCEPT,
	INTERSECT
}
