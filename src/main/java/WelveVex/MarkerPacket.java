package WelveVex;

/**
* Packet with tag 10.
*/
class MarkerPacket extends PgpPacket
{

	//constructors
	/**
	* Initializes a new instance with tag 10.
	*/
	public MarkerPacket()
	{
		setTag(10);
	}

}
