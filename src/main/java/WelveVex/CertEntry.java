package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * One connection of an OFTP server as the server's entry map shows it (OftpSession is the one
 * that implements it): who the partner is, what the session agreed and what the next files sent
 * and received on it use.
 */
interface CertEntry {
	/** Whether a received file may replace an existing file of the same name. */
	boolean isFlagged();

	void setFlagged(boolean value);

	/** Whether buffer compression is offered in the server's SSID. */
	boolean isOption();

	void setOption(boolean value);

	/** The partner's SFID code: the destination of the files sent on the connection. */
	String getName();

	void setName(String value);

	/** The address of the partner. */
	String getDesc();

	/** Received files are written to this stream instead of a file. */
	void writeTo(OutputStream stream);

	/** The exchange buffer size offered in the server's SSID. */
	int getLength();

	void setLength(int value);

	/** The partner's SSID code. */
	String getText();

	/** The credit offered in the server's SSID. */
	int getCount();

	void setCount(int value);

	/** Whether the connection is open. */
	boolean isEnabled();

	/** The data of the last file received in memory; set, the data the next file sent carries. */
	byte[] getBytes();

	void setBytes(byte[] value);

	/** The directory received files are written to. */
	String getPath();

	void setPath(String value);

	/** The record format of the files sent: 0 U, 1 T, 2 F, 3 V. */
	int getFlags();

	void setFlags(int value);

	/** The user data sent in the server's SSID. */
	String getLabel();

	void setLabel(String value);

	/** The hash algorithm of the cipher suite of the last file received. */
	String getAlgorithm();

	/** The protocol level the session agreed (5 for OFTP 2). */
	int getOrder();

	/** The template that names the files received on the connection. */
	String getTag();

	void setTag(String value);

	/** Whether files may be transferred on the connection. */
	boolean isActive();

	void setActive(boolean value);

	/** The server's SFID code on the connection: the originator of the files sent. */
	String getOwner();

	void setOwner(String value);

	/** The maximum record size of the files sent. */
	int getSize();

	void setSize(int value);

	/** The next file sent is read from this stream. */
	void readFrom(InputStream stream);

	/** The port of the partner. */
	int getPriority();

	/** The description of the next file sent. */
	String getComment();

	void setComment(String value);

	/** The timeout of the connection, in seconds. */
	int getWeight();

	void setWeight(int value);

	/** The protocol version offered in the server's SSID, as SsidRecord codes it. */
	int getRank();

	void setRank(int value);
}
