package WelveVex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The result of the SYS_COM_BINLOG_DUMP pseudo-procedure. The statement sends COM_BINLOG_DUMP
 * (non-blocking) for binlog_filename from binlog_pos as server_id; this result reads the events the
 * server streams back and writes them, after the 4-byte binlog magic, to a file named
 * binlog_filename in download_folder. The server ends the stream with an EOF packet once it has
 * sent the end of the file. The result has no rows: the file is what it gives.
 */
public class BinlogDumper extends QueryResultSet {

	/**
	 * The first four bytes of every binlog file.
	 */
	private static final byte[] BINLOG_MAGIC = { (byte) 0xfe, (byte) 'b', (byte) 'i', (byte) 'n' };

	/**
	 * A packet of this payload length is continued by the next packet.
	 */
	private static final int MAX_PACKET_LENGTH = 0xffffff;

	private final List<ParameterInfo> parameters;
	private ByteQueue reader;
	private boolean dumped;

	public BinlogDumper(StatementImpl owner, MysqlConnectionImpl statement, List<ParameterInfo> parameters) {
		super(owner, statement);
		this.parameters = parameters;
	}

	/**
	 * The parameters of SYS_COM_BINLOG_DUMP, in the order they are passed: server_id,
	 * binlog_filename, binlog_pos and download_folder, all input parameters.
	 */
	public static ProcedureParamInfo[] clearState() {
		String procedure = "SYS_COM_BINLOG_DUMP";
		return new ProcedureParamInfo[] {
			new ProcedureParamInfo(0, procedure + ".server_id", null, null, procedure, "server_id", 1, 4, 10, 10, 0, true, false, "INT", null, null),
			new ProcedureParamInfo(1, procedure + ".binlog_filename", null, null, procedure, "binlog_filename", 1, 12, 255, 255, 0, true, false, "VARCHAR", null, null),
			new ProcedureParamInfo(2, procedure + ".binlog_pos", null, null, procedure, "binlog_pos", 1, 4, 10, 10, 0, true, false, "INT", null, null),
			new ProcedureParamInfo(3, procedure + ".download_folder", null, null, procedure, "download_folder", 1, 12, 255, 255, 0, true, false, "VARCHAR", null, null)
		};
	}

	@Override
	public void initialize(ServerSession session, ByteQueue packetReader) {
		super.initialize(session, packetReader);
		this.reader = packetReader;
	}

	/**
	 * Reads the whole dump on the first call and writes it to the file; an error packet from the
	 * server is thrown as a DatabaseException. Later calls, and calls before the dump was sent,
	 * return -1: the dump gives no further result.
	 */
	@Override
	public int readNextResponse() throws Exception {
		if (this.dumped || this.reader == null)
			return -1;
		this.dumped = true;

		String fileName = getParameter("binlog_filename");
		String folder = getParameter("download_folder");
		if (StringUtil2.isNullOrEmpty(fileName))
			throw new DatabaseException("BinlogDump", "The binlog_filename parameter is required.");
		File file = new File(StringUtil2.isNullOrEmpty(folder) ? fileName : StringUtil2.joinPath(folder, fileName));
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();

		OutputStream out = new FileOutputStream(file);
		try {
			out.write(BINLOG_MAGIC);
			while (true) {
				byte[] packet = this.reader.readChunk(true);
				int length = BaseCodec.packetLength(packet);
				int packetType = PacketUtils.readPacketType(packet);

				if (packetType == 255) {
					ErrorPacketHandler error = BaseCodec.parseErrorPacket(new ByteArrayRowReader2(packet), this.session.getCapabilities(), this.session.getCharset());
					this.reader.writeChunk(packet);
					throw new DatabaseException("BinlogDump", error.getErrorMessage());
				}
				// EOF: the server has sent everything up to the end of the binlog.
				if (packetType == 254 && length < 9) {
					this.reader.writeChunk(packet);
					break;
				}

				// An event packet: the OK byte, then the event. An event longer than one packet
				// goes on in the packets that follow.
				out.write(packet, 5, length - 1);
				this.reader.writeChunk(packet);
				while (length == MAX_PACKET_LENGTH) {
					packet = this.reader.readChunk(true);
					length = BaseCodec.packetLength(packet);
					out.write(packet, 4, length);
					this.reader.writeChunk(packet);
				}
			}
		}
		finally {
			out.close();
		}
		return -1;
	}

	private String getParameter(String name) {
		if (this.parameters == null)
			return null;
		for (ParameterInfo parameter : this.parameters) {
			if (parameter.matchesName(name))
				return parameter.getDefaultValue();
		}
		return null;
	}
}
