/*
 * Parses an archive's metadata from a RandomAccessArchive. readDatabase checks the 32-byte start
 * header, loads the next header into an in-memory buffer (decoding it first when it is packed),
 * then walks blocks tagged with property ids to fill folders, files and streamRanges. Every
 * private reader pulls bytes through readByte, which serves the current buffer and falls back to
 * the stream once that buffer runs out, so the reads must follow the header layout in exact order.
 * Pack-stream ranges are attached to each folder, and files that hold data are queued on their
 * folder in archive order. setupDecoders and decodeFolder build and run a folder's coder chain.
 */
package WelveVex;

import java.io.IOException;

class ArchiveReader
{
	/**
	 * Source of every header byte once the buffer is exhausted; also the stream that pack ranges
	 * and the packed header are read from.
	 */
	private RandomAccessArchive stream;
	public String getName() { return name; }
    /**
     * The range's endOffset is passed as the third argument, the same slot readEncodedHeader fills
     * with a byte count, so endOffset holds a length measured from startOffset.
     */
    public RangeInputStream2 openRange(TransferState range)
	{
		return new RangeInputStream2(stream, range.startOffset, range.endOffset);
	}

	/**
	 * Closes the stream and rethrows an IOException as SqlException.
	 */
	public void flushStream()
	{
		try {
			stream.close();
		} catch (IOException e) {
			throw new SqlException(e);
		}
	}


	public void setStream(RandomAccessArchive stream)
	{
		this.stream = stream;
	}


	/**
	 * Does nothing when no stream is set; otherwise closes it, wrapping IOException in
	 * SqlException.
	 */
	public void closeStream()
	{
		if (stream == null)
			return;
		try {
			stream.close();
		} catch (IOException e) {
			throw new SqlException(e);
		}
	}

	/**
	 * Runs one folder's coder chain from input to output using the pack ranges in settings; the
	 * steps must run in this order, and an exception from decode skips close.
	 */
	public static void decodeFolder(TableState folder, ItemList settings, String password, RandomAccessArchive input, SinkStream output)
	{
		FolderDecoder decoder = new FolderDecoder();
		decoder.setPassword(password);
		decoder.initialize();
		decoder.decode(folder, settings, input, output);
		decoder.close();
	}

	/**
	 * Rebuilds folder.session with one coder per entry in folder.versions, in the same order, so
	 * that decoding sees the chain as the header listed it.
	 */
	public static void setupDecoders(TableState folder, int folderIndex,
	PasswordProvider provider, boolean ignoreProvider, String defaultPassword)
	{
		// Clearing first keeps coders from an earlier call from being chained twice.
		folder.session.clear();
		for(int index = 0; index < folder.versions.size(); index++)
		{
			CompressionConfig version = folder.versions.getItem(index);
			Coder coder = Coder.createCoder(version, false);//创建解码器
			// A codec that Coder cannot create stops the whole folder with error 250.
			if(coder == null)
			{
				throw new SqlException(250, "Unsupported method: " + version.codec);
			}
			//当解码器需要密码时。
			if(coder.needsFinish())
			{
				//读取密码
				String password = defaultPassword;
				// A provider, when it is allowed, overrides defaultPassword for this folder index.
				if(!ignoreProvider && provider != null)
				{
					password = provider.getPassword(folderIndex);
				}
				// Both null and an empty string count as missing and end with error 105.
				if(password == null || password.length() <= 0)
				{
					throw new SqlException(105, "A password is required, but was not supplied.");
				}
				coder.setLabel(password);
				// For AES, a key the provider has cached under this password skips the costly
				// derivation; an empty cached key is treated as absent.
				if(coder instanceof AesStreamCipher)
				{
					AesStreamCipher cipher = (AesStreamCipher) coder;
					byte[] key = null;
					if(!ignoreProvider && provider != null)
					{
						key = provider.getCachedKey(password);
					}
					if(key != null && key.length > 0)
					{
						cipher.setKey(key);
					}
					else
					{
						try
						{
							cipher.deriveKey();
						}
						catch(ProviderException e)
						{
							throw new SqlException(e);
						}
						// A freshly derived key is handed back so that later folders using the
						// same password can reuse it.
						if(!ignoreProvider && provider != null)
						{
							provider.cacheKey(password, cipher.getKey());
						}
					}
				}
			}
			folder.session.add(coder);
		}
	}

	private String name = null;
	private byte majorVersion;
	private byte minorVersion;
	/**
	 * Filled by readFolders; readDatabase then sets each folder's substream count, pack ranges and
	 * pending file indexes.
	 */
	public FolderList folders = new FolderList();
	public CentralDirectoryList files = new CentralDirectoryList();
	/**
	 * One TransferState per pack stream, in header order, shared by index with the folders'
	 * lockInfo lists.
	 */
	public ItemList streamRanges = new ItemList();
	/**
	 * Set when the first property id is not 1, meaning the header itself was packed and had to be
	 * decoded.
	 */
	public boolean encodedHeader = false;
	/**
	 * Copied from folder 0 of a packed header; stays false for a plain header.
	 */
	public boolean hasEmptyStreamData = false;

	/**
	 * Only stores the stream and name; nothing is read until readDatabase.
	 */
	public ArchiveReader(RandomAccessArchive s, String fileName)
	{
		name = fileName;
		stream = s;
	}

	/**
	 * CRC-32 over size bytes starting at pos; the overload below covers a whole array.
	 */
	private static int computeCrc(byte[] buffer, int pos, int size)
	{
		Crc32 sum = new Crc32();
		sum.update(buffer, pos, size);
		return sum.getValue();
	}
	private static int computeCrc(byte [] buffer)
	{
		return computeCrc(buffer, 0, buffer.length);
	}
    /**
     * Compared byte for byte with the first six bytes of the start header.
     */
    private byte[] SIGNATURE = {(byte)'7', (byte)'z', (byte)188, (byte)175, 39, 28};
	/**
	 * Reads the fixed 32-byte start header, finds the next header and leaves it in the buffer for
	 * the property readers.
	 */
	private void readSignatureHeader()
	{
		byte[] header = new byte[32];
		int pos = 0;
        // readBytes stops only at the end of the array, so a short stream shows up here as a
        // SqlException from readByte.
        if (readBytes(header, 0, 32) !=32)
			throw new SqlException("Stream length is too short");
		/* Signature */

		for (int index = 0; index < SIGNATURE.length; index++)
		{
			if (header[pos] != SIGNATURE[index])
				throw new SqlException("Invalid signature");
			pos++;
		}
		/* Header version */
		majorVersion = header[pos]; pos++;
		minorVersion = header[pos]; pos++;
		// The fields after the two version bytes are little-endian: start-header CRC at 8,
		// next-header offset at 12, next-header size at 20 and next-header CRC at 28.
		int startHeaderCrc = readUInt32(header, pos); pos += 4;
		long nextHeaderOffset = readUInt64(header, pos); pos += 8;
		long nextHeaderSize = readUInt64(header, pos); pos += 8;
		int nextHeaderCrc = readUInt32(header, pos); pos += 4;
		// An all-zero start header carries no pointer, so the next header is looked for in the
		// last bytes of the stream.
		if (startHeaderCrc == 0 && nextHeaderOffset == 0 && nextHeaderSize == 0 && nextHeaderCrc == 0) {
			try {
				// Start header is empty: search the tail of the stream for the next header
				long nowPos = stream.getLength() - stream.getPosition();
				// nowPos counts the bytes after the 32-byte start header; at most the last 500 of
				// them are scanned.
				int scanSize = nowPos < 500 ? (int)nowPos : 500;
				byte[] temp = new byte[scanSize];
				stream.seek(stream.getLength() - scanSize);
				stream.readInto(temp, 0, scanSize);
				// Scans backward from the second-to-last byte for either of two two-byte markers,
				// so the marker nearest the end wins.
				int i = scanSize - 2;
				for (; i >= 0; i--) {
					if (temp[i] == 0x17 && temp[i + 1] == 0x6)
						break;
					if (temp[i] == 0x01 && temp[i + 1] == 0x04)
						break;
				}
				if (i < 0) {
					// Stream holds only the start header
					if (stream.getLength() == 32)
						return;
					invalidFormat("Cannot find next header.");
				}
				// The header runs from the marker to the end; for example, with 1032 bytes in all,
				// nowPos is 1000 and scanSize 500, and a marker at i=480 gives size 20 and offset
				// 980, which the seek below turns into position 1012.
				nextHeaderSize = scanSize - i;
				nextHeaderOffset = nowPos - nextHeaderSize;
				// The CRC is computed from the scanned bytes, so the later comparison checks the
				// re-read bytes against this copy.
				nextHeaderCrc = computeCrc(temp, i, (int)nextHeaderSize);
			} catch (IOException e) {
				throw new SqlException(e);
			}
		} else if (computeCrc(header, 12, 20) != startHeaderCrc) {
			// The start-header CRC covers the 20 bytes from offset 12 through 31.
			invalidFormat("Header invalid");
		}
		try {
			// The offset is relative to the end of the start header, hence the added 32.
			stream.seek(header.length + nextHeaderOffset);
		} catch (IOException e) {
			throw new SqlException(e);
		}

        // The next header is read into a single array, so sizes above the int range are refused
        // before the cast.
        if (nextHeaderSize > 0x7fffffff) {
            throw new SqlException("The header size is:" + nextHeaderSize +  ",This version does not support huge array.");
        }
        // A size beyond the bytes left after the seek cannot be satisfied and is rejected before
        // allocating.
        if (nextHeaderSize < 0 || nextHeaderSize > remainingBytes()) {
			invalidFormat("Next header invalid");
		}
        byte[]nextHeader = new byte[(int)nextHeaderSize];
		readBytes(nextHeader, 0, (int)nextHeaderSize);
		if (computeCrc(nextHeader) != nextHeaderCrc) {
			invalidFormat("Next header invalid");
		}
		// From here on the property readers consume this array instead of the stream.
		setBuffer(nextHeader, (int)nextHeaderSize);
    }
	/**
	 * Switches readByte to the given array from its start; size caps how many bytes are served
	 * before falling back to the stream.
	 */
	private void setBuffer(byte[] nextHeader, int size)
	{
    	bufferPos = 0;
    	bufferLimit = size;
    	buffer = nextHeader;
	}

	/**
	 * Reads the start header, decodes a packed header if needed, then fills folders, streamRanges
	 * and files and links each file with data to its folder.
	 */
	public void readDatabase()
		throws SqlException
	{
		readSignatureHeader();
		int type;
		// A property id of -1 returns with nothing parsed.
		int propertyId = readPropertyId();
		if (propertyId == -1) {
            return;
        }
		DataBufferList hb = new DataBufferList();
        // Any first id other than 1 is handled as a packed header; readEncodedHeader replaces the
        // buffer with the decoded bytes.
        if (propertyId != 1) {
            encodedHeader = true;
            readEncodedHeader(32, 0, hb);
            // Consumes the leading id of the decoded header so the next read sees its first block.
            readPropertyId();
        } else {
            encodedHeader = false;
            hasEmptyStreamData = false;
        }

        // An id 2 block is skipped property by property up to its terminating 0.
        type = readPropertyId();
        if (type == 2) {
            skipProperties();
			type = readPropertyId();
        }
        // This path decodes with a data offset of 0 instead of 32.
        if (type == 3) {
			readEncodedHeader(0, 0, hb);
            type = readPropertyId();
        }
		/* SubStreams Info */
		LongList substreamSizes = new LongList();
		BooleanRowList substreamDigestDefined = new BooleanRowList();
		IntList2 substreamDigests = new IntList2();
		/* Packed Info */
		LongList packSizes = new LongList();
		BooleanRowList folderDigestDefined = new BooleanRowList();
		IntList2 folderDigests = new IntList2();
		/* Folder Info */
		IntList2 folderTotalSubStreams = new IntList2();
		if (type == 4) {
            readStreamsInfo(hb, 0, packSizes, folderDigestDefined, folderDigests,
                    folders, folderTotalSubStreams, substreamSizes, substreamDigestDefined, substreamDigests);
            // Pack streams follow one another right after the 32-byte start header; for sizes 100
            // and 50 the ranges are (32, 100) and (132, 50), each carrying its pack-stream CRC.
            long tempPos = 32;
            for (int index = 0; index < packSizes.size(); index++) 
			{
                TransferState readerRange = new TransferState();
                readerRange.startOffset = tempPos;
                readerRange.endOffset = packSizes.get(index);
                readerRange.index = folderDigests.getValue(index);
                tempPos += readerRange.endOffset;
                streamRanges.add(readerRange);
            }
			int folderStreamIndex = 0;
			for (int index = 0; index < folders.size(); index++)
			{
				TableState folder = folders.get(index);
                folder.flags = folderTotalSubStreams.getValue(index);
				/* Assign each folder its pack stream ranges */
				folder.lockInfo = new ItemList();
				// Each folder takes the next queue.size() ranges in order; with one stream in
				// folder A and two in folder B, A gets range 0 and B gets ranges 1 and 2.
				for (int i = 0; i < folder.queue.size(); i++) 
				{
                    folder.lockInfo.add(streamRanges.get(folderStreamIndex + i));
                }
                folderStreamIndex += folder.queue.size();
            }
			// An id of 0 here ends the archive with no file records read.
			type = readPropertyId();
        }

		IntList2 archiveProperties = new IntList2();
        if (type == 0) {
            return;
        } 
		// Apart from 0, only id 5 may follow.
		if (type != 5)
			invalidFormat();
        // archiveProperties records which kinds of data were present, starting with 6 and 10 when
        // pack sizes and substream CRCs exist.
        if (!packSizes.isEmpty()) {
            archiveProperties.add(6);
        }
        if (!substreamDigests.isEmpty()) {
            archiveProperties.add(10);
        }
		readFilesInfo(files, archiveProperties, substreamSizes, substreamDigests, substreamDigestDefined, hb);
		// Files are handed out to folders in order; fileIndex advances over files without data
		// while i counts only files with data, so a folder with flags 2 and files [data, empty,
		// data] gets pending [0, 2].
		for (int folderIndex = 0, fileIndex = 0; folderIndex < folders.size(); folderIndex++) 
		{
			TableState folder = folders.get(folderIndex);
			for (int i = 0; i < folder.flags; fileIndex++) {
				CentralDirectoryRecord file = files.get(fileIndex);
				file.count = fileIndex;
				file.ignoreErrors = folder.hasSpecialMarker();
				if (!file.hasData()) {
					continue;
				}
				folder.pending.add(fileIndex);
				i++;
			}
		}
	}

	/**
	 * Reads ids until 0, calling skipData after each.
	 */
	private void skipProperties()
	{
        while (readPropertyId() != 0) {
            skipData();
        }
    }

	/**
	 * A zero flag byte keeps reading inline; otherwise the index that follows selects a segment of
	 * streamInfo, which must be in 1 to length()-1, and that segment becomes the buffer.
	 */
	private void readExternalData(DataBufferList streamInfo)
	{
		if (readByte() == 0) {
			return;
		}
		int externalIndex = readCount();
		if (externalIndex <= 0 || externalIndex >= streamInfo.length())
			invalidFormat("Read External part data error");
		setBuffer(streamInfo.getSegment(externalIndex), streamInfo.getSegment(externalIndex).length);
	}

	/**
	 * Builds fileCount blank records, reads each tagged property, then copies per-file sizes and
	 * CRCs out of the substream lists in the order of the files with data.
	 */
	private void readFilesInfo(CentralDirectoryList files, IntList2 archiveProperties, LongList substreamSizes, IntList2 substreamDigests, BooleanRowList substreamDigestDefined, DataBufferList streamInfo)
	{
		files.clear();
		int fileCount = readCount();
		for (int fileIndex = 0; fileIndex < fileCount; fileIndex++)
        {
            files.add(new CentralDirectoryRecord());
        }
		// Id 9 is always recorded, whatever properties follow.
		archiveProperties.add(9);
		BooleanRowList isEmptyStream = new BooleanRowList();
		// With no empty-stream property every file is treated as having data.
		fillBits(isEmptyStream, fileCount, false);
		BooleanRowList isEmptyFile = new BooleanRowList();
		BooleanRowList isAnti = new BooleanRowList();
		int emptyStreamCount = 0;
		while (true)
		{
			int type = readPropertyId();
			if (type == 0)
				break;

			// Every property carries a byte size, used only to skip properties that are not
			// parsed.
			long propertySize = readNumber();
			boolean readSuccessfully = true;
			boolean defined = true;
			// Ids above 2^30 are skipped by their size.
			if (type > 1073741824) {
				defined = false;
			} else {
				switch (type) {
				case 17: /* names */
					// Names are read one per file in file order, each ending at a two-byte zero.
					readExternalData(streamInfo);
					for (int fileIndex = 0; fileIndex < files.size(); fileIndex++)
					{
						CentralDirectoryRecord file = files.get(fileIndex);
						file.name = readName();
					}
					break;
				case 18: { /* creation times */
					LongList timeDefinitions = new LongList();
					// Each time property reads the defined bits, optionally switches to an
					// external segment, and takes 8 bytes per defined file; undefined files get 0.
					readNumbers(streamInfo,timeDefinitions, fileCount);
					for (int fileIndex = 0; fileIndex < fileCount; fileIndex++)
					{
						CentralDirectoryRecord file = files.get(fileIndex);
						file.createdTime = CentralDirectoryRecord.fromFileTime(timeDefinitions.get(fileIndex));
					}
					break;
				}
				case 19: { /* access times */
					LongList times = new LongList();
					readNumbers(streamInfo, times, fileCount);
					for (int fileIndex = 0; fileIndex < fileCount; fileIndex++)
					{
						CentralDirectoryRecord file = files.get(fileIndex);
                        file.endTime = CentralDirectoryRecord.fromFileTime(times.get(fileIndex));
                    }
					break;
				}
				case 20: { /* modification times */
					LongList times = new LongList();
					readNumbers(streamInfo, times, fileCount);
					for (int fileIndex = 0; fileIndex < fileCount; fileIndex++)
					{
						CentralDirectoryRecord file = files.get(fileIndex);
						file.startTime = CentralDirectoryRecord.fromFileTime(times.get(fileIndex));
					}
					break;
				}
				case 21: { /* attributes */
					BooleanRowList attributeDefined = new BooleanRowList();
					// Files whose attribute bit is false keep their default type and read no
					// bytes.
					readOptionalBits(files.size(), attributeDefined);
					readExternalData(streamInfo);

					for (int fileIndex = 0; fileIndex < fileCount; fileIndex++)
					{
						CentralDirectoryRecord file = files.get(fileIndex);
						file.compressed = attributeDefined.getBoolean(fileIndex);
						if (file.compressed) {
                            file.type = readUInt32Value();
                        }
                    }
					break;
				}
				case 24: { /* start positions */
					LongList values = new LongList();
					// These values are stored raw in modifiedTime without any time conversion.
					readNumbers(streamInfo, values, fileCount);
					for (int fileIndex = 0; fileIndex < fileCount; fileIndex++)
					{
						CentralDirectoryRecord file = files.get(fileIndex);
						file.modifiedTime = values.get(fileIndex);
					}
					break;
				}
				case 25: /* padding */
					// Every padding byte must be zero; padding is not recorded in
					// archiveProperties.
					for (long i = 0; i < propertySize; i++) {
                        if (readByte() != 0) {
                            invalidFormat();
                        }
                    }
					readSuccessfully = false;
					break;
				case 14: /* empty streams */
					// Counts the files flagged as having no stream; the empty-file and anti
					// vectors are then reset to that many false entries, so properties 15 and 16
					// must come after 14.
					readBitVector(fileCount, isEmptyStream);
					for (int fileIndex = 0; fileIndex < isEmptyStream.size(); fileIndex++)
                        if (isEmptyStream.getBoolean(fileIndex))
                        {
                            emptyStreamCount++;
                        }
                    fillBits(isEmptyFile, emptyStreamCount, false);
                    fillBits(isAnti, emptyStreamCount, false);
					break;
				case 15: /* empty files */
					// One bit per empty-stream file, not per file.
					readBitVector(emptyStreamCount, isEmptyFile);
					break;
				case 16: /* anti items */
					readBitVector(emptyStreamCount, isAnti);
					break;
				default:
					readSuccessfully = false;
					defined = false;
					break;
				}
			}
			// Parsed ids are recorded unless the case cleared readSuccessfully; undefined ids are
			// skipped by size instead.
			if (defined) {
				if (readSuccessfully) {
                    archiveProperties.add(type);
                }
			} else {
				skipBytes(propertySize);
			}
		}
		int numAntiItems = 0;
		for (int i = 0; i < emptyStreamCount; i++)
		{
			if (isAnti.getBoolean(i))
				numAntiItems++;
		}
		for (int fileIndex = 0, emptyFileIndex = 0, streamIndex = 0; fileIndex < fileCount; fileIndex++)
        {
            CentralDirectoryRecord file = files.get(fileIndex);
            // Files with data take the next substream size, CRC and CRC flag in order; with
            // isEmptyStream [F, T, F] file 0 gets entry 0 and file 2 gets entry 1.
            if (!isEmptyStream.getBoolean(fileIndex))
            {
				/* File with data (nonempty). */
                file.eof = false;
                int digestIndex = 0;
                file.length = substreamSizes.get(streamIndex);
                file.flags = substreamDigests.getValue(streamIndex);
                file.closed = substreamDigestDefined.getBoolean(streamIndex);
                streamIndex++;
            }
            else
            {
				/* Empty (no data) stream is either empty file or empty directory. */
                file.eof = !isEmptyFile.getBoolean(emptyFileIndex);
                if (isAnti.getBoolean(emptyFileIndex))
                {
                    ;
                }
                emptyFileIndex++;
                file.length = 0;
                file.closed = false;
            }
        }
	}

	private void invalidFormat()
		throws SqlException
	{
		throw new SqlException("Format invalid");
	}

	private void invalidFormat(String string) throws SqlException
	{
        throw new SqlException("Format invalid:" + string);
	}

	/**
	 * Dispatches sub-blocks until id 0 and returns the pack position read by block 6, or 0 when
	 * that block is absent; any other id is rejected.
	 */
	private long readStreamsInfo(DataBufferList streamInfo, long dataOffset, LongList packSizes, BooleanRowList folderDigestDefined, IntList2 folderDigests, FolderList folders, IntList2 numUnpackStreamsInFolders, LongList unpackSizes, BooleanRowList digestsDefined, IntList2 digests)
	{
		long packPos = 0;
        while (true) {
            int type = readPropertyId();
            if (type > 1073741824) {
                invalidFormat();
            }
            switch (type) {
                case 0: {
                    return packPos;
                }

                case 6: {
                    packPos = readPackSizes(dataOffset, packSizes, folderDigestDefined, folderDigests);
                    break;
                }
                case 7: {
                    readFolders(streamInfo, folders);
                    break;
                }
                case 8: {
                    readSubStreamsInfo(folders, numUnpackStreamsInFolders,
                        unpackSizes, digestsDefined, digests);
                    break;
                }
                default: {
                    invalidFormat();
                }
            }
        }
	}

	/**
	 * Reads per-folder substream counts, their sizes and CRCs, appending sizes and CRCs to the
	 * caller's lists in folder order.
	 */
	private void readSubStreamsInfo(FolderList folders,IntList2 numUnpackStreamsInFolders,LongList unpackSizes, BooleanRowList digestDefined, IntList2 digests)
	{
		int type;
		numUnpackStreamsInFolders.clear();
		while (true)
		{
			type = readPropertyId();
			// One count per folder; reading continues after them.
			if (type == 13) 
			{
				for (int folderIndex = 0; folderIndex < folders.size(); folderIndex++)
				{
					numUnpackStreamsInFolders.add(readCount());
				}
				continue;
			}
			else if (type == 10 || type == 9 || type == 0)
            {
                // Ids 10, 9 and 0 end the scan and are handled below; the last one read stays in
                // type.
                break;
            }
            skipData();
        }
		// Without counts each folder holds exactly one substream.
		if (numUnpackStreamsInFolders.isEmpty()) 
		{
			for (int i = 0; i < folders.size(); i++)
			{
				numUnpackStreamsInFolders.add(1);
			}
		}
		for (int folderIndex = 0; folderIndex < numUnpackStreamsInFolders.size(); folderIndex++)
		{
			int numSubstreams = numUnpackStreamsInFolders.getValue(folderIndex);
			if (numSubstreams == 0) {
                continue;
            }
			long sum = 0;
			// With id 9, n-1 sizes are read and the last is whatever remains of the folder's
			// total; for n=3, sizes 10 and 20 and a total of 100 give 10, 20, 70. Without id 9
			// only the remainder entry is added per folder.
			for (int i = 1; i < numSubstreams; i++)
			{
				if (type == 9)
				{
					long size = readNumber();
					unpackSizes.add(size);
					sum += size;
				}
            }
            unpackSizes.add(folders.get(folderIndex).lastNegativeTime() - sum);

        }
		// The size list is followed by another id, which the loop below handles.
		if (type == 9) {
            type = readPropertyId(); /* CRC */
        }

		int numDigests = 0;
		int numDigestsTotal = 0;
		for (int i = 0; i < folders.size(); i++)
		{
			int numSubstreams = numUnpackStreamsInFolders.getValue(i);
            // A folder with one substream and a known folder CRC reuses that CRC, so it is left
            // out of the CRCs read from the header.
            if (numSubstreams != 1 || !folders.get(i).closed) {
                numDigests += numSubstreams;
            }


            numDigestsTotal += numSubstreams;

        }
		while (true) {
			if (type == 10) {
				BooleanRowList digestDefineds = new BooleanRowList();
				IntList2 digests_ = new IntList2();
				// CRCs are read only for the counted substreams and then spread back in folder
				// order, with folder CRCs filling the single-substream slots.
				readDigests(numDigests, digestDefineds, digests_);
				for (int folderIndex = 0, digestIndex = 0;
					folderIndex < folders.size(); folderIndex++)
				{
					int numSubstreams = numUnpackStreamsInFolders.getValue(folderIndex);
					TableState folder = folders.get(folderIndex);
					if (numSubstreams == 1 && folder.closed)
					{
						digestDefined.add(true);
                        digests.add(folder.count);
                    }
					else
					{
						for (int j = 0; j < numSubstreams; j++, digestIndex++)
						{
							digestDefined.add(digestDefineds.getBoolean(digestIndex));
							digests.add(digests_.getValue(digestIndex));
						}
					}
                }
            } else if (type == 0) {
                // Without any CRC data every substream gets a false flag and a zero CRC, so later
                // lookups by index stay in range.
                if (digestDefined.isEmpty()) {
                    fillBits(digestDefined, numDigestsTotal, false);
                    digests.clear();
                    for (int index = 0; index < numDigestsTotal; index++) {
                        digests.add(0);
                    }
                }
                return;
            } else {
                skipData();
            }
            type = readPropertyId();
        }
	}

	/**
	 * Reads the pack position, the pack-stream count and sizes, then optional per-stream CRCs up
	 * to id 0.
	 */
	private long readPackSizes(long dataOffset, LongList packSizes,
	BooleanRowList folderDigestDefined, IntList2 folderDigests)
	{
		/* Read the pack position and the sizes of the pack streams */
		long packPos = readNumber();
		int numPackStreams = readCount();
		// Properties before id 9 are skipped by size; reaching 0 first is rejected.
		skipToProperty(9);
		packSizes.clear();
		for (int index = 0; index < numPackStreams; index++)
		{
			long size = readNumber();
			packSizes.add(size);
		}
		while (true) {
			int type = readPropertyId();
			if (type == 10)
				readDigests(numPackStreams, folderDigestDefined, folderDigests);
			else if (type == 0)
                break;
            else
                skipData();
        }
		// Without CRCs each pack stream gets a false flag and a zero, keeping the lists aligned
		// with packSizes.
		if (folderDigestDefined.isEmpty()) {
            fillBits(folderDigestDefined, numPackStreams, false);
            folderDigests.clear();
            for (int index = 0; index < numPackStreams; index++) {
                folderDigests.add(0);
            }

        }
		return packPos;
	}

	/**
	 * Reads the stream info describing the packed header, copies its first pack stream into
	 * memory, decodes it with folder 0's coders and makes the result the new buffer.
	 */
	private long readEncodedHeader(long dataOffset, long packPos, DataBufferList streamInfo)
		throws SqlException
	{
		LongList packSizes = new LongList();
		BooleanRowList folderDigestDefined = new BooleanRowList();
		IntList2 folderDigests = new IntList2();
		/* Folder Info */
		FolderList folders = new FolderList();
		IntList2 numUnpackStreamsInFolders = new IntList2();
		LongList unpackSizes = new LongList();
		BooleanRowList digestsDefined = new BooleanRowList();
		IntList2 digests = new IntList2();

		// All lists are local, so the packed header's own info does not touch the archive's
		// folders or ranges.
		long headerPackPos = readStreamsInfo(null, packPos, packSizes, folderDigestDefined, folderDigests,
        folders, numUnpackStreamsInFolders, unpackSizes, digestsDefined, digests);

		// Only the first folder is decoded; a missing folder fails on this lookup.
		TableState folder = folders.get(0);
		ItemList headerRanges = new ItemList();
        long position = 0;
        // Ranges start at 0 because decoding reads from the in-memory copy, not from the archive
        // stream.
        for (int index = 0; index < packSizes.size(); index++)
        {
            TransferState aRange = new TransferState();
            aRange.startOffset = position;
            aRange.endOffset = packSizes.get(index);
            aRange.index = folderDigests.getValue(index);
            position += aRange.endOffset;
            headerRanges.add(aRange);
        }
		hasEmptyStreamData = folder.hasSpecialMarker();
		// The header decodes to a single output stream.
		folder.flags = 1;
        long size = packSizes.get(0);
		try {
			// A size that is negative or larger than the whole stream is rejected before the array
			// is allocated.
			if (size < 0 || size > stream.getLength())
				invalidFormat("Packed header size invalid");
		} catch (IOException e) {
			throw new SqlException(e);
		}
		byte[] data = new byte[(int)size];
		// The packed bytes start at dataOffset plus the pack position from the header.
		try {
			(new RangeInputStream2(stream, dataOffset + headerPackPos, size)).read(data, 0, data.length);
		} catch (IOException e) {
			throw new SqlException(e);
		}

		RandomAccessArchive rstream = null;
		try {
			rstream = new RandomAccessArchive(data);
		} catch (IOException e) {
			throw new SqlException(e);
		}

		// Runs without a provider and passes this reader's name as the default password.
		setupDecoders(folder, 0, null, true, name);
		TempFileStream fs = new TempFileStream("");
		// Decodes into a TempFileStream whose buffer becomes the header bytes read next.
		decodeFolder(folder, headerRanges, "", rstream, fs);
		byte [] out = fs.getBuffer();
		setBuffer(out, out.length);
		return headerPackPos;
	}


    
	/**
	 * Reads one folder's coders, bind pairs and pack-stream indexes; coder in- and out-stream
	 * counts decide how many pairs and pack streams follow.
	 */
	private void readFolder(TableState folder)
	{
		int numCoders = readCount();
        folder.versions.clear();
		int numInStreams = 0, numOutStreams = 0;
		for (int i = 0; i < numCoders; i++)
		{
			int mainByte = readByte();
			// Low four bits give the length of the coder id.
			int idSize = (mainByte & 0xF);
			byte[] idBytes = new byte[15];
			readBytes (idBytes, 0, idSize);
			// The id bytes are already consumed, so the limit of 8 is checked after reading.
			if (idSize > 8)
				invalidFormat();
			long value = 0;
			// Id bytes are big-endian: bytes 0x03 0x01 give 0x0301.
			for (int j = 0; j < idSize; j++)
				value |= (idBytes[idSize - 1 - j] & 0xFFL) << (8 * j);
			CompressionConfig version = CompressionConfig.forDictSize(value);
			folder.versions.add(version);
			// Flag 0x10 means explicit in and out stream counts follow; otherwise the coder has
			// one of each.
			if ((mainByte & 0x10) != 0)
			{
				version.minorVersion = readCount();
				version.majorVersion = readCount();
			}
			else
			{
				version.majorVersion = 1;
				version.minorVersion = 1;
			}
			// Flag 0x20 means a length-prefixed property block follows.
			if ((mainByte & 0x20) != 0)
			{
				int propertiesSize = readCount();
				version.props = new byte[propertiesSize];
				readBytes(version.props, 0, propertiesSize);
			}

			// Flag 0x80 is rejected.
			if ((mainByte & 0x80) != 0)
				invalidFormat();

			numInStreams += version.minorVersion;
			numOutStreams += version.majorVersion;
		}
		// Every out-stream except the last is bound to an in-stream.
		int numBindPairs = numOutStreams - 1;
		folder.entries.clear();
		for (int index = 0; index < numBindPairs; index++)
		{
			IntRange bindPair = new IntRange();
			bindPair.start = readCount();
			bindPair.end = readCount();
			folder.entries.add(bindPair);
		}
		if (numInStreams < numBindPairs)
			invalidFormat();
		// In-streams left unbound are pack streams; fewer in-streams than pairs is rejected.
		int numPackStreams = numInStreams - numBindPairs;

		folder.queue.clear();
		if (numPackStreams == 1)
		{
			int i;
			for (i = 0; i < numInStreams ; i++)
			{
				// With a single pack stream its index is implied: the first in-stream that no bind
				// pair uses.
				if (folder.findIndexById(i) < 0) {
                    folder.queue.add(i);
                    break;
                }
            }
			if (folder.queue.size() != 1)
			{
				invalidFormat();
			}
		}
		else {
            // With several pack streams their in-stream indexes are listed explicitly.
            for (int i = 0; i < numPackStreams; i++) {
                folder.queue.add(readCount());
            }
        }
    }

	/**
	 * Reads the folder count and each folder, then every folder's unpack sizes, then optional
	 * folder CRCs until id 0.
	 */
	private void readFolders(DataBufferList streamInfo, FolderList folders)
	{
		// Properties before id 11 are skipped by size.
		skipToProperty(11);

		int numFolders = readCount();
		// Folder records may be taken from an external segment.
		readExternalData(streamInfo);
		folders.clear();
		for (int index = 0; index < numFolders; index++) {
            TableState folder = new TableState();
            folders.add(folder);
            readFolder(folder);
        }
		skipToProperty(12);
		for (int index = 0; index < numFolders; index++)
		{
			TableState folder = folders.get(index);
			// One unpack size per value that totalSize() reports, appended to the folder's
			// timeline.
			int numOutStreams = folder.totalSize();
			for (int j = 0; j < numOutStreams; j++) {
                folder.timeline.add(readNumber());
            }
        }
		while (true) {
			int type = readPropertyId();
			// A folder CRC sets closed and count, which readSubStreamsInfo later reuses for
			// single-substream folders.
			if (type == 10) {
				BooleanRowList crcsDefined = new BooleanRowList();
				IntList2 crcs = new IntList2();
				readDigests(numFolders, crcsDefined, crcs);
				for (int index = 0; index < numFolders; index++) {
					TableState folder = folders.get(index);
                    folder.closed = crcsDefined.getBoolean(index);
                    folder.count = crcs.getValue(index);
                }
            } else if (type == 0) {
                return;
            } else {
                skipData();
            }
        }
	}


	/**
	 * Replaces the contents with size copies of value; a size of 0 leaves it empty.
	 */
	private static void fillBits(BooleanRowList bits, int size, boolean value) {
		bits.clear();
		for (int index = 0; index < size; index++)
		{
			bits.add(value);
        }
    }

	/**
	 * Little-endian: bytes 0x34 0x12 give 0x1234.
	 */
	private static int readUInt16(byte[] buffer, int pos)
	{
		int value = 0;
		for (int i = 0; i < 2; i++)
			value |= (buffer[pos + i] & 0xFF) << (8 * i);
		return value;
	}

	/**
	 * Little-endian 32-bit read; a value with the top bit set comes back negative.
	 */
	private static int readUInt32(byte[] buffer, int pos)
	{
		int value = 0;
		for (int i = 0; i < 4; i++)
			value |= (buffer[pos + i] & 0xFF) << (8 * i);
		return value;
	}

	/**
	 * Joins two little-endian halves, masking each so the low half does not sign-extend.
	 */
	private static long readUInt64(byte[] buffer, int pos)
	{
		return (readUInt32(buffer, pos + 4) & 0xFFFFFFFFL) << 32 |
			(readUInt32(buffer, pos) & 0xFFFFFFFFL);
	}
	/**
	 * Reads the defined bits, optionally switches to an external segment, then 8 bytes per defined
	 * item; undefined items get 0 so values keeps num entries.
	 */
	private void readNumbers(DataBufferList streamInfo, LongList values, int num)
	{
		BooleanRowList defined = new BooleanRowList();
		readOptionalBits(num, defined);
		readExternalData(streamInfo);
		for (int index = 0; index < num; index++)
		{
			long value = 0;
			if (defined.getBoolean(index))
				value = readUInt64Value();
			values.add(value);
		}
	}

	/**
	 * Bits are read most significant first, eight per byte; for three items, byte 0xA0 gives true,
	 * false, true.
	 */
	private void readBitVector(int numItems, BooleanRowList bits)
	{
		bits.clear();
		int mask = 0;
		int cache = 0;
		for (int index = 0; index < numItems; index++) {
			if (mask == 0) {
				cache = readByte();
				mask = 0x80;
			}
			bits.add((cache & mask)!=0);
			mask >>= 1;
		}
	}

	/**
	 * A zero byte means an explicit bit vector follows; any other byte marks every item as defined
	 * without reading more.
	 */
	private void readOptionalBits(int numItems, BooleanRowList bits)
	{
		boolean allAreDefined = (readByte() == 0);
		if (allAreDefined)
		{
			readBitVector(numItems, bits);
			return;
		}

		bits.clear();
		for (int index = 0; index < numItems; index++) {
            bits.add(true);
        }
    }

	/**
	 * Reads 4 bytes per defined item; undefined items get 0.
	 */
	private void readDigests(int numItems, BooleanRowList defined, IntList2 crcs)
	{
		readOptionalBits(numItems, defined);
		crcs.clear();
		for (int index = 0; index < numItems; index++)
		{
			int crc = 0;
			if (defined.getBoolean(index))
				crc = readUInt32Value();
			crcs.add(crc);
		}
	}

	/**
	 * Skips whole properties by their byte size until the wanted id; reaching 0 first is rejected.
	 */
	private void skipToProperty(int propertyId)
	{
		while (true) {
			int type = readPropertyId();
			if (type == propertyId)
				break;
			if (type == 0) {
				invalidFormat();
			}
			skipBytes(readNumber());
		}
	}

	private void skipData()
	{
	}

	/**
	 * Consumes bytes through readByte, so it crosses from the buffer into the stream when needed.
	 */
	private void skipBytes(long size)
	{
		for (long i = 0; i < size; i++)
			readByte();
	}
	/**
	 * Stops at the end of b and returns the count read, so a short count means the array was too
	 * small; a short source throws in readByte.
	 */
	private int  readBytes(byte []b, int start, int length)
	{
		int numRead = 0;
		for (int i = 0; i < length; i++)
		{
			int index = start + i;
			if (index >= b.length)
				break;
			b[index] = (byte)readByte();
			numRead++;
		}
		return numRead;
	}

	/**
	 * Current header bytes, the read position in them, and how many may be served; a null buffer
	 * means reads go to the stream.
	 */
	private byte[] buffer = null;
    private int bufferPos = 0;
	private int bufferLimit = 0;
	/**
	 * Serves the buffer while it has bytes and otherwise reads the stream; the end of the stream
	 * is a format error.
	 */
	private int readByte() throws SqlException
	{
		if (buffer != null && buffer.length > 0)
		{
			byte tb = buffer[bufferPos];
			bufferPos++;
			// Dropping the buffer at its limit lets the next read continue from the stream or from
			// a buffer set afterwards.
			if (bufferPos >= buffer.length || bufferPos >= bufferLimit)
			{
				buffer = null;
				bufferPos = 0;
				bufferLimit = 0;
			}
			return tb & 0xFF;
		}
		try {
			int b = stream.read();
			if (b < 0)
				invalidFormat("Unexpected end of stream");
			return b & 0xFF;
		} catch (IOException e) {
			throw new SqlException(e);
		}
	}

	/**
	 * Each character is one little-endian 16-bit unit, and a zero unit ends the name.
	 */
	private String readName() {
		StringBuffer name = new StringBuffer();
		byte[] tb = new byte[2];
		while (true) {
			readBytes(tb, 0, 2);
			int b = readUInt16(tb, 0);
			if (b == 0)
				break;
			name.append((char)(b));
		}
		return name.toString();
	}
	/**
	 * Ids are read as variable-length numbers, so large values are truncated to int.
	 */
	private int readPropertyId() {return (int)readNumber();}
	/**
	 * A count larger than the bytes left is rejected before any list or array is sized from it.
	 */
	private int readCount() {
		long count = readNumber();
		if (count < 0 || count > remainingBytes())
			invalidFormat("Count out of range");
		return (int)count;
	}

	/**
	 * Bytes left in the buffer, or else in the stream capped at Integer.MAX_VALUE.
	 */
	private int remainingBytes() {
		if (buffer != null && buffer.length > 0)
			return bufferLimit - bufferPos;
		try {
			long n = stream.getLength() - stream.getPosition();
			return n > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int)n;
		} catch (IOException e) {
			throw new SqlException(e);
		}
	}

	/**
	 * The leading one-bits of the first byte tell how many little-endian bytes follow, and the
	 * first byte's remaining low bits become the high part; for 0x81 0x20, one byte 0x20 is read
	 * and 0x81 & 0x3F gives 1 << 8, so the result is 288.
	 */
	private long readNumber()
	{
		int firstByte = readByte();
		int mask = 0x80;
		long value = 0;
		for (int i = 0; i < 8; i++)
		{
			if ((firstByte & mask) == 0)
			{
				long highPart = firstByte & (mask - 1);
				value += (highPart << (i * 8));
				return value;
			}
			int b = readByte();
			value |= ((long)b << (8 * i));
			mask >>= 1;
		}
		return value;
	}

	/**
	 * Four bytes, little-endian.
	 */
	private int readUInt32Value() {
		byte[] tb = new byte[4];
		readBytes(tb, 0, 4);
		return readUInt32(tb, 0);
	}

	/**
	 * Eight bytes, little-endian.
	 */
	private long readUInt64Value() {
		byte[] tb = new byte[8];
		readBytes(tb,0, 8);
		return readUInt64(tb, 0);
	}
}
