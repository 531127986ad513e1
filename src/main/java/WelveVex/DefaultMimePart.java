package WelveVex;

/**
* Packet with tag 10.
*/
class DefaultMimePart extends PgpPacket
{

	//constructors
	/**
	* Initializes a new instance with tag 10.
	*/
	public DefaultMimePart()
	{
		setTag(10);
	}

}
