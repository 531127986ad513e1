package WelveVex;

/**
 * Where a code list applies. Place type 0 names a set, the segment's ordinal in it and the
 * element's position; place type 1 names a segment and the element's position. toPosition is the
 * component's position inside a composite, 0 for a simple element.
 */
class CodeSetUsedPlace
{
	public int placeType = 0;
	public String elementName = "";
	public int elementIndex = 0;
	public String compositeName = "";
	public int fromPosition = 0;
	public int toPosition = 0;
}
