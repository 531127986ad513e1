package WelveVex;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class ArchiveCompressor extends AbstractFileExtractor implements ArchiveInterface {

	// stream properties
	private int blockSize = 0;
	private boolean opened	= false;
	private boolean mergeExtractedData = false;

	// I/O properties
	private String sourcePath = "";
	private String outputDirectory = "";
	private InputStream sourceStream = null;
	private DecompressingInputStream archiveStream = null;
	private byte[] content = ArchiveCompressor.EMPTY_BYTES;
	
	private int bufferSize2 = 0;

	public ArchiveCompressor(Object oid, Object info) { 
		super(info);
		if (oid instanceof ArchiveEventListener) {
			listener= (ArchiveEventListener) oid;
		}
	}

	/**
	 * Sets the buffer size passed to the stream wrappers, not the block counter field named
	 * blockSize.
	 */
	public void setBlockSize(int blockSize) {
		bufferSize2 = blockSize;
	}

	/**
	 * Only returns the configured buffer size; no state is reset.
	 */
	public int resetState() {
		return bufferSize2;
	}

	/*********************************************************************************
	'  Public Methods (ApiObject reserved)
	'********************************************************************************/

	@Override
	protected String resolveProperty(PropertyRequest request) throws ApiException {
		// special treatment of "writetoprogressevent" and "MergeExtractedData"
		if (request.matchesName("writetoprogressevent")) {
			if (request.isValueless()) {
				return String.valueOf(getStreamingMode());
			} else {
				setStreamingMode(request.getBooleanValue());
				return "";
			}
		} else if (request.matchesName("MergeExtractedData")) {
			if (request.isValueless()) {
				return String.valueOf(mergeExtractedData);
			} else {
				mergeExtractedData = request.getBooleanValue();
				return "";
			}
		}
		return super.resolveProperty(request);
	}

	/*********************************************************************************
	'  Public Properties
	'********************************************************************************/

	/**
	* This is the path of the file to be compressed.
	*/
	public String getSourcePath() {
		return sourcePath;
	}
	/**
	 * Sets the source path; fails while state is 2.
	 */
	public void setSourcePath(String newValue) throws ApiException {
		if (state == 2) {
			throwError(125, "Component is busy.");
		}
		sourcePath = toPlatformPath(newValue);
	}

	/**
	* This is the source stream that is being compressed.
	*/
	public void setSourceStream(InputStream in) {
		sourceStream = in;
	}

	/*
	'  Filename is overridden to ensure closeCurrentStream is called.
	'  Every time the filename is changed, the archive is closed.
	*/
	@Override
	public void setFilename(String newValue) throws ApiException {
		super.setFilename(newValue);
		// The archive is closed after the name changes so the next open reads the new file.
		closeCurrentStream();
	}

	/**
	* As an alternative to the source stream, you can read in raw
	* bytes from memory to compress.
	*/
	public void setContent(byte[] bytes) {
		if (isBusy()) {
			throwError(125, "Component is busy.");
		}
		// The current archive is closed first, then the bytes become both the content and the
		// source stream.
		closeAndReset();
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		
		// set the content and stream
		this.content = bytes;
		setSourceStream(bais);
	}
	public byte[] getContent() {
		if (content == null) {
			return EMPTY_BYTES;
		} else {
			return content;
		}
	}

	/**
	* You can use a stream as the input to the component (instead of using the
	* filename).
	*/
	public void setArchiveStream(InputStream in) {
		inputStream = in;
		closeCurrentStream();
	}

	/**
	* You can use a stream as the output from the component (instead of using 
	* the filename).
	*/
	public void setOutputStream(OutputStream out) { 
		outputStream = out;
	}

	/**
	* This is the directory, except for blank string indicating current directory, where the
	* component will extract files.
	*/
	public String getOutputDirectory() {
		return outputDirectory;
	}
	public void setOutputDirectory(String newValue) throws ApiException {
		outputDirectory = toPlatformPath(newValue);
		// Appends a separator unless the value is empty; "out" becomes "out" plus separator, and
		// "out/" is left alone.
		if (!newValue.equals("") && !endsWithSeparator(newValue)) {
			outputDirectory += separator;
		}
	}

	/*********************************************************************************
	'  Public Methods (Provided Functions)
	'********************************************************************************/

	/**
	* Compresses SourceStream or the file pointed at by SourcePath.
	*/
	public void compressStream() throws ApiException {
		if (isBusy()) {
			throwError(125, "Component is busy.");
		}
		aborted = false;
		try {
			copyStream(false);
			return;
		} catch (Exception ex) {
			throw new ApiException(ex);
		}
	}

	/**
	* Opens the archive and extracts its next block.
	*/
	public void compressFiles() throws ApiException { 
		if (isBusy()) {
			throwError(125, "Component is busy.");
		}
		aborted = false;
		open();
		runCompression();
		// Sets the state to idle after one extraction; runCompression also sets 1 in its finally
		// block.
		state = 0;
	}

	public void reset() {
		// Reset any stream properties
		setFilename("");
		setIgnoreErrors(false);
		setStreamingMode(false);
		setOutputDirectory("");
		setEncoding("");

		// Reset all instance variables
		aborted = false;
		opened = false;
		blockSize = 0;
		sourceStream = null;
		sourcePath = "";
		content = EMPTY_BYTES;
	}

	/*********************************************************************************
	'  Protected Methods
	'********************************************************************************/

	@Override
	protected void closeCurrentStream() {
		// Close any current stream.
		opened = false;
		if (archiveStream != null) {
			try {
				archiveStream.close();
			} catch (Exception ex) {
				throw new ApiException(ex);
			} finally {
				// The field is cleared even when close throws, so a failed close is never retried.
				archiveStream = null;
			}
		}
	}

	// stream opener
	public void open() throws ApiException {
		if (isBusy()) {
			throwError(125, "Component is busy.");
		}
		if (inputStream == null && filename.equals("")) {
		  throwError(119, "A valid archive filename must be specified.");
		}
		// Opening is skipped once the header has been read until runCompression clears the flag.
		if (!opened) {
			try {
				openArchive();
				try {
					archiveStream.readHeader();
				} catch (Exception e){
					throw  new ApiException(e);
				}
				opened = true;
			} catch (ApiException e2) {
				if (archiveStream != null) {
					// A caller-supplied input stream is left open on failure; only streams opened
					// from the filename are closed here.
					if (inputStream == null) {
						try {
							archiveStream.close();
						} catch (Exception e3) {
							throw new ApiException(e3);
						}
					}
					archiveStream = null;
				}
				throw e2;
			}
		}
	}

	// callback of compression
	@Override
	public void write(byte[] buffer, int offset, int len) {
		// try to send event
		writeChunk(java.util.Arrays.copyOfRange(buffer, offset, offset + len), len, filename, bytesProcessed);
	}

	/*********************************************************************************
	'  Private Methods
	'********************************************************************************/

	// Read from the source stream to memory and then write it to the
	// destination file

	private void copyStream(boolean shouldAppend) throws IOException {
		// Open the input and output streams
		bytesProcessed = 0;
		InputStream in = sourceStream;
		OutputStream out = outputStream;
		StreamWriter cos = null;
		long streamTotal = 0;
		if (in != null) {
			// available() is only an estimate used for progress; for files the real length
			// replaces it below.
			streamTotal = in.available();
		}
		try {
			boolean[] cancel = {false};
			notifyStateChange(0, cancel);
			// A listener can cancel before any output is created.
			if (cancel[0]) {
				return;
			}
			// if the file exists, we should check whether the output is also the input
			checkArchivePath(shouldAppend);
			// open the input and output channel
			if (in == null) {
				in = new FileInputStream(sourcePath);
				streamTotal = new File(sourcePath).length();
			}
			totalSize = streamTotal;
			state = 2;

			if (out == null) {
				out = filename.equals("") 
						? null
						: new FileOutputStream(filename, shouldAppend);
			}
			cos = new StreamWriter(out, (streamingMode ? this : null), streamTotal, bufferSize2);

			// begin to transport
			int numRead = 0;
			byte[] buffer = new byte[bufferSize];
			// The abort flag is checked after each read, so one chunk past the abort may be read
			// but not written.
			while ((numRead = in.read(buffer, 0, bufferSize)) > 0 && !aborted) {
                bytesProcessed += numRead;
                if (!streamingMode) {
                	writeChunk(null, 0, filename, bytesProcessed);
                }
                cos.write(buffer, 0, numRead);
                processEvents(0);
			}

			// close all I/O resources
			in.close();
			cos.close(); 
			// A caller-supplied output stream stays open unless closeStreamAfterCompress is set.
			if (outputStream == null || closeStreamAfterCompress) {
				if (out != null) {
					out.close();
				}
			}
			// On abort with deleteOnAbort set, the partial archive file is removed and the flag is
			// cleared.
			if (aborted && deleteOnAbort) {
				new File(filename).delete();
				// clear the 'Aborted' flag
				aborted = false;
			}
			notifyStatus(0);
			// paint the 100%
			processEvents(0);

		} catch (Exception ex) {
			try {
				if (in != null){
					in.close();
				}
				if (out != null) {
					out.close();
				}
				if (cos != null) {
					cos.close();
				}
			} catch (Exception ex2) {
			}
			throwException(ex);
			return;
		} finally {
			// State returns to 1 on success, cancel or failure.
			state = 1;
		}
	}

	// Read from the archive stream to memory and then write it to the
	// destination file
	private void runCompression() {
		if (inputStream == null && filename.equals("")) {
			throwError(119, "A valid archive stream or filename must be specified.");
		}
		String currentName = sourcePath;
		String outputPath = buildOutputName();
		// sourcePath temporarily holds the output name so the listener can read and change it;
		// finally restores the old value.
		sourcePath = outputPath;
		try {
			bytesProcessed = 0;

			openArchive();
			totalSize = archiveStream.getTotalSize();
			state = 3;

			boolean[] cancel = {false};
            String preSourcePath = sourcePath;
			notifyStateChange(blockSize, cancel);
			// the listener may have changed the source path
			if (!sourcePath.equalsIgnoreCase(preSourcePath)) {
				outputPath = buildOutputName();
			}
			boolean zipCancel = cancel[0];
			if (zipCancel) {
				// if aborted by opening event, just skip the archive
				drainArchive();
			} else {
				// record the begin time
				long startTime = new Date().getTime();

				if (!extractStream(outputPath,
					outputPath, archiveStream, startTime, 0, 
					(blockSize == 0 ? false : mergeExtractedData))) {
					// if aborted, make sure to consume all content
					drainArchive();
				}
			}

			if (!aborted && !zipCancel){
				notifyStatus(blockSize);
				// paint 100%
				processEvents(0);
			}
			// advance the block counter for the next entry
			blockSize ++;
		} catch (Exception ex) {
			try {
				if (archiveStream != null) {
					archiveStream.close();
				}
				archiveStream = null;
			} catch (Exception ex2) {
			}
			throwException(ex);
			return;
		} finally {
			sourcePath = currentName;
			state = 1;
			opened = false;
		}
	}

	// check whether the given path should be suffixed with File.separator('/' or '\')

	private boolean endsWithSeparator(String path) {
		if (path.length() == 0) {
			return false;
		} else {
			char c = path.charAt(path.length() - 1);
			return (c == '/' || c == '\\');
		}
	}

	// check that the archive file does not overwrite the source file

	private void checkArchivePath(boolean shouldAppend) throws Exception {
		if (!filename.equals("")) {
			// resolve the archive file name when not appending
			if (!shouldAppend) {
				String[] file = new String[1];
				file[0] = filename;
				prepareFile(file, 0, false);
				filename = file[0];
			}
			// inspect the archive file path if it is the same as input path
			String outputPath = new File(filename).getCanonicalPath();
			// The self-overwrite check only applies to file input; with a source stream the input
			// path is empty and never matches.
			boolean singleFileCheck = sourceStream == null;
			String inputPath = singleFileCheck ? new File(sourcePath).getCanonicalPath() : "";
			if (outputPath.equals(inputPath)) {
				throwError(112, "File cannot be compressed to itself.");
			}
		}
	}

	// read all content from the source stream to reaches its end

	private void drainArchive() throws IOException {
		if (archiveStream != null) {
			while (archiveStream.read() != -1) {
			}
		}
	}

	// open the archive stream if necessary

	private void openArchive() {
		// initialize the input channel if necessary
		if (archiveStream == null) {
			try {
				if (inputStream != null) {
					archiveStream = new DecompressingInputStream(inputStream, bufferSize2);
					archiveStream.setCloseSource(closeStreamAfterExtract);
				} else if (filename.length() > 0) {
					new File(filename);
					archiveStream = new DecompressingInputStream(new FileInputStream(filename), bufferSize2);
				}
			} catch(IOException ioe) {
				try {
					if (archiveStream != null){
						archiveStream.close();
					}
				} catch (Exception ex) {
				}
				throw new ApiException(ioe);
			}

			// reset the block size
			blockSize = 0;
			opened = false;
		}
	}

	/* Builds the output file name from the output directory and the source path. */

	private String buildOutputName() {
		String path = "";
		if (outputDirectory.length() == 0 && sourcePath.length() == 0) {
			return "";
		}
		if (outputDirectory.length() > 0) {
			createParentDirectories(outputDirectory);
			path = outputDirectory;
		}
		String sourceParent = getParentPath(sourcePath);
		String outputName;
		if (outputDirectory.length() == 0 && sourcePath.length() > 0) {
			outputName = path + sourcePath;
		} else {
			// A source path with no parent directory is used as the name directly and gets no
			// block prefix.
			boolean absolutePath = sourceParent.length() == 0 && sourcePath.length() > 0;
			outputName = absolutePath ? sourcePath : filename;
			String baseName = getBaseName(outputName);
			// correct the suffix for bz2
			if (baseName.toLowerCase().endsWith(".bz2")) {
				// Strips ".bz2", so "data.bz2" extracts as "data".
				baseName = baseName.substring(0, baseName.length() - 4);
			}
			// prefix the block number if necessary
			if (blockSize > 0 && !absolutePath && !mergeExtractedData) {
				path += (blockSize + "_");
			}
			outputName = path + baseName;
		}
		if (outputName.length() == 0) {
			// Falls back to "noname" when no name can be derived.
			outputName = "noname";
		}
		return outputName;
	}

}
