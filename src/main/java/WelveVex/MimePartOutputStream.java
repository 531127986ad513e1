/*
 * Writes one MIME part's body to a destination chosen from the part headers. The constructor reads
 * the transfer encoding, the content type and a file name (with fallbacks set by fileNameMode),
 * then picks the output: a stream the caller passes in, a new unique file in the directory, or
 * memory. Written bytes are held in a 64 KiB buffer; each flush sends the raw bytes to the tee and
 * the base64 or quoted-printable decoded bytes to the output. Closing flushes, closes both streams
 * and, for in-memory output, keeps the bytes for getData.
 */
package WelveVex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class MimePartOutputStream extends OutputStream
{
	private OutputStream	teeStream			= null;
	private OutputStream	sink				= null;
	private int				bufferLength		= 0;
	/**
	 * Raw bytes wait here until 65536 are held or flush is called, so decoding is applied to each
	 * flushed chunk separately.
	 */
	private byte[]			buffer				= new byte[65536];
	
	private String			contentType			= "";
	private String			filePath			= "";
	private String			fileName			= "";
	
	private Base64Decoder			base64Encoder			= null;
	private QuotedPrintableDecoder	quotedPrintableEncoder	= null;
	
	/**
	 * Stays empty unless the output is a ByteArrayOutputStream, whose bytes close copies here.
	 */
	private byte[]			content				= new byte[0];
	
	public MimePartOutputStream( String directory, String headers, boolean qp, OutputStream tee, OutputStream buffer, EventSink8 sink )
	{
		this( directory, headers, qp, tee, buffer, sink, null );
	}
	
	public MimePartOutputStream( String directory, String headers, boolean qp, OutputStream tee, OutputStream buffer, EventSink8 sink, String mainHeaders )
	{
		this( directory, headers, qp, tee, buffer, sink, mainHeaders, 0 );
	}
	
	public MimePartOutputStream( String directory, String headers, boolean qp, OutputStream tee, OutputStream buffer, EventSink8 sink, String mainHeaders, int fileNameMode )
	{
		this.teeStream = tee;
		
		Vector headerList = new Vector();
		MimeHeaders.parseHeaderLines( headerList, headers );
		
		// Base64 decoding depends on the encoding alone, while quoted-printable decoding also
		// needs qp to be true; any other encoding passes bytes through unchanged.
		String encoding = SmimeMessage.findHeaderValue( headerList, "Content-Transfer-Encoding" ).toLowerCase();
		
		if (encoding.equals("base64"))
		{
			this.base64Encoder = new Base64Decoder();
		}
		else if (qp && encoding.equals( "quoted-printable" ))
		{
			this.quotedPrintableEncoder = new QuotedPrintableDecoder();
		}
		
		this.contentType = SmimeMessage.findHeaderValue( headerList, "Content-Type" );
		
		String fileName = "";
		boolean fileNameRequired = false;
		boolean renamed = false;
		boolean pathChanged = false;
		fileName = parseFileName(SmimeMessage.findHeaderValue( headerList, "Content-Disposition" ));
		
		fileNameRequired = StringUtil.isNullOrEmpty(fileName);
		
		// These are fallbacks for when Content-Disposition has no filename. Mode 2 or -1 tries
		// Content-Type's filename and then its name parameter, and mode 1 or -1 tries the main
		// headers. Any failure in either leaves the name empty.
		if (fileNameRequired && (fileNameMode == 2 || fileNameMode == -1))
		{
			try
			{
				fileName = parseFileName( SmimeMessage.findHeaderValue( headerList, "Content-Type" ) );
				if (StringUtil.isNullOrEmpty(fileName))
					fileName = getHeaderParam( SmimeMessage.findHeaderValue( headerList, "Content-Type" ), "name" );
				fileNameRequired = StringUtil.isNullOrEmpty(fileName);
			}
			catch (Throwable t)
			{
			}
		}
		
		if (fileNameRequired && !StringUtil.isNullOrEmpty(mainHeaders) && (fileNameMode == 1 || fileNameMode == -1))
		{
			try
			{
				Vector mainList = new Vector();
				MimeHeaders.parseHeaderLines( mainList, mainHeaders );
				fileName = parseFileName( SmimeMessage.findHeaderValue( mainList, "Content-Disposition" ) );
				if (StringUtil.isNullOrEmpty(fileName))
					fileName = getHeaderParam( SmimeMessage.findHeaderValue( mainList, "Content-Type" ), "name" );
				fileNameRequired = StringUtil.isNullOrEmpty(fileName);
			}
			catch (Throwable t)
			{
			}
		}
		
		String fileNameOriginal = fileName;
		fileName = sanitizeFileName( fileName );
		
		// renamed reports that sanitizing changed a name that was found; for example "a?b.txt"
		// becomes "ab.txt".
		if (!fileNameRequired)
			renamed = !fileNameOriginal.equals( fileName );
		
		if (directory.length() > 0)
		{
			File dir = new File(directory);
			dir.mkdirs();
		}
		
		int n = 0;
		String fullPath = "";
		String ext = "";
		
		// Sets a default extension from the content type, checked in this order. A file name that
		// contains a dot replaces it with everything from the first dot, so "report.tar.gz" gives
		// base "report" and extension ".tar.gz".
		if (this.contentType.toLowerCase().indexOf( "x12" ) > -1)
		{
			ext = ".x12";
		}
		else if (this.contentType.toLowerCase().indexOf( "edifact" ) > -1)
		{
			ext = ".edifact";
		}
		else if (this.contentType.toLowerCase().indexOf( "xml" ) > -1)
		{
			ext = ".xml";
		}
		else
		{
			ext = ".edi";
		}
		
		if (fileName == null || fileName.equals( "" ))
		{
			// With no name, the current time to the millisecond becomes the base name.
			fullPath = PathUtils2.resolvePath( directory, DateTimeUtil.formatNow( "yyyy-MM-dd-HH-mm-ss-SSS" ) );
		}
		else
		{
			int i = 0;
			if ((i = fileName.indexOf( "." )) != -1)
			{
				fullPath = PathUtils2.resolvePath( directory, fileName.substring( 0, i ) );
				ext = fileName.substring( i );
			}
			else
			{
				fullPath = PathUtils2.resolvePath( directory, fileName );
				ext = "";
			}
		}
		
		this.fileName = fileName;
		
		// Certificate-exchange parts get no file name, no file and no handler call, and are
		// collected in memory.
		if (this.contentType.toLowerCase().indexOf( "application/ediint-cert-exchange+xml" ) > -1)
		{
			this.fileName = "";
			directory = "";
			sink = null;
			buffer = null;
		}
		
		// A stream from the caller comes first, then a unique file in the directory, then memory;
		// pathChanged is set when a duplicate suffix was needed.
		if (buffer != null)
		{
			this.sink = buffer;
		}
		else if (!directory.equals( "" ))
		{
			try
			{
				this.filePath = uniqueFilePath( fullPath, ext );
				this.sink = new FileOutputStream( this.filePath );
				pathChanged = !this.filePath.equals( fullPath + ext );
			}
			catch (Exception e)
			{
				throw new ApiException( 304, ApiException.getMessageText( e ) );
			}
		}
		else
		{
			this.sink = new ByteArrayOutputStream();
		}
		
		try
		{
			// The SegmentHandler check tests the sink argument, not the chosen output stream.
			if (sink == null || !(sink instanceof SegmentHandler))
			{
			}
			else
			{
				((SegmentHandler)sink).handle(this.fileName, this.contentType, fileNameRequired, renamed, pathChanged);
			}
		}
		catch (ApiException e)
		{
			// If the handler throws, the output is closed and any file created for it is deleted
			// before the exception is rethrown.
			try { this.sink.close(); } catch (IOException e1) { }
			try
			{
				if (!StringUtil.isNullOrEmpty(this.filePath))
				{
					File file = new File(this.filePath);
					if (file.exists())
						file.delete();
				}
			}
			catch (Exception e1) { }
			throw e;
		}
	}
	
	@Override
	public void write( int value ) throws java.io.IOException
	{
		if (bufferLength >= buffer.length)
		{
			flushBuffer();
		}
		buffer[bufferLength++] = (byte)value;
	}
	
	@Override
	public void write( byte[] bytes ) throws IOException
	{
		write( bytes, 0, bytes.length );
	}
	
	@Override
	public void write( byte[] bytes, int offset, int length ) throws IOException
	{
		int oIndex = 0;
		while (oIndex < length)
		{
			if (bufferLength >= buffer.length)
			{
				flushBuffer();
			}
			// Copies as much as fits. With 65000 bytes held and 1000 written, 536 go in, the
			// buffer is flushed, and then the other 464 follow.
			int _length = Math.min( buffer.length - bufferLength, length - oIndex );
			System.arraycopy( bytes, offset, buffer, bufferLength, _length );
			bufferLength += _length;
			offset += _length;
			oIndex += _length;
		}
	}
	
	private void flushBuffer() throws IOException
	{
		if (teeStream != null)
		{
			// The tee receives the raw bytes, before any decoding.
			teeStream.write( buffer, 0, bufferLength );
		}
		
		if (base64Encoder != null)
		{
			sink.write( base64Encoder.decode(buffer, 0, bufferLength ) );
		}
		else if (quotedPrintableEncoder != null)
		{
			sink.write( quotedPrintableEncoder.decode( buffer, 0, bufferLength ) );
		}
		else
		{
			sink.write( buffer, 0, bufferLength );
		}
		
		bufferLength = 0;
	}
	
	@Override
	public void flush() throws IOException
	{
		flushBuffer();
		if (teeStream != null)
		{
			teeStream.flush();
		}
		sink.flush();
	}
	
	@Override
	public void close() throws IOException
	{
		// A flush failure is kept so that both streams are still closed before it is rethrown;
		// other exceptions from flush are dropped.
		IOException flushError = null;
		try
		{
			flush();
		}
		catch (IOException e)
		{
			flushError = e;
		}
		catch (Exception e)
		{
		}
		if (sink instanceof ByteArrayOutputStream)
		{
			content = ((ByteArrayOutputStream)sink).toByteArray();
		}
		if (teeStream != null)
		{
			teeStream.close();
		}
		sink.close();
		if (flushError != null)
		{
			throw flushError;
		}
	}
	
	public byte[] getData()
	{
		return content;
	}
	
	public String getContentType()
	{
		return this.contentType;
	}
	
	public String getFileName()
	{
		return this.fileName;
	}
	
	public String getFilePath()
	{
		return this.filePath;
	}
	
	private String parseFileName( String header )
	{
		return getHeaderParam( header, "filename" );
	}
	
	private String getHeaderParam( String header, String name )
	{
		// Text up to the first ';' is dropped when ';' is past position 0, so "attachment;
		// filename=a.edi" leaves " filename=a.edi" for parameter parsing.
		int start = header.indexOf( ";" );
		if (start > 0)
		{
			header = header.substring( start + 1 );
		}
		
		return HeaderParam.findParamValue( HeaderParam.parseHeader( header ), name );
	}

	private String uniqueFilePath(String base, String ext) throws IOException
	{
		String candidate = base + ext;
		File candidateFile = new File(candidate);
		// createNewFile makes the empty file, so the name is taken before the stream opens it.
		// Otherwise the suffixes -duplicate-1, -duplicate-2 and so on are tried, so "a.xml" is
		// followed by "a-duplicate-1.xml".
		if (!candidateFile.exists() && candidateFile.createNewFile())
			return candidate;

		for (int i = 1; i <= Integer.MAX_VALUE; i++)
		{
			candidate = base + "-duplicate-" + i + ext;
			candidateFile = new File(candidate);
			if (!candidateFile.exists() && candidateFile.createNewFile())
				return candidate;
		}
		return candidate;
	}
	
	private String sanitizeFileName( String fileName )
	{
		TextBuffer path = new TextBuffer();
		path.setText( fileName );
		// Everything up to and including the larger of the positions indexOf returns for '\' and
		// '/' is dropped; then ?, <, >, :, *, | and double quotes are removed.
		int pos = path.indexOf( '\\' );
		int ix = path.indexOf( '/' );
		pos = (pos > ix) ? pos : ix;
		if (pos >= 0)
		{
			path.removeBefore( pos + 1 );
		}
		path.replaceAll( "?", "" );
		path.replaceAll( "<", "" );
		path.replaceAll( ">", "" );
		path.replaceAll( ":", "" );
		path.replaceAll( "*", "" );
		path.replaceAll( "|", "" );
		path.replaceAll( "\"", "" );
		return path.getText();
	}
	
}
