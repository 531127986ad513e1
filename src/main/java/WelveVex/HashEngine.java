/*
 * Computes a plain digest or an HMAC over input taken from a caller's stream, a file path or a
 * byte array. selectEngine builds the engine for the algorithm code, and setKey supplies the HMAC
 * key, which is applied at the first update. processStream opens the input and feeds it in chunks
 * through update. It then finishes with a final update and closes the input, after which getOutput
 * returns the result. engineKind tracks the engine's lifecycle so that a finished engine is reset
 * on its next use.
 */
package WelveVex;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Computes message digests and HMACs over a byte array, a file or a stream.
 */
public class HashEngine extends Constants{
	
    /**
     * Read by selectEngine: 0 to 9 and 17 to 22 are plain digests, 10 to 16 are HMACs, and any
     * other value raises error 101.
     */
    private int algorithmIndex;

	// digest engine for plain hash algorithms
	protected AbstractDigest digestEngine;

	// HMAC engine
	private KeyedDigest macEngine;

	// receives progress and error reports
    protected ProgressListener listener = null;

    /**
     * Either a caller's stream or one that openInput builds when this is null; closeInput always
     * sets it back to null, so a caller's stream serves one processStream run.
     */
    protected InputStream inputStream = null;

    protected TextBuffer inputPath = new TextBuffer();
    protected ByteBuffer2 inputBytes = new ByteBuffer2();
    private TextBuffer outputDigest = new TextBuffer();

    /**
     * Given to the HMAC engine by update while engineKind is 1, that is, on the first update after
     * the engine is created or reset.
     */
    private TextBuffer macKey = new TextBuffer();

    // 0: digest ready, 4: digest finished, 1: HMAC created, 2: HMAC keyed, 3: HMAC finished
    private int engineKind;

    /**
     * Set by openInput, and -1 when the size cannot be determined, in which case reportBytes sends
     * -1 as the percentage.
     */
    private long totalBytes;
    private long bytesProcessed;

    private boolean keyedOutput = false;
    private boolean usePlatformHash = false;
    /**
     * Whether closeInput closes the stream: true for streams openInput created, otherwise the
     * value of closeStreamAfter.
     */
    private boolean ownsStream = false;
    private boolean closeStreamAfter;

    private int sha3Version;

	/**
	 * The listener is kept only when server implements ProgressListener. initEngine then selects
	 * the default engine and clears all inputs.
	 */
	public HashEngine(Object server, Object profile) {
		super(profile);
		if (server instanceof ProgressListener) {
			this.listener = (ProgressListener) server;
		}
		
		initEngine();
		closeStreamAfter = true;
		sha3Version = 1;
	}

	/**
	 * Returns the byte-array input stored by setInput, not the hash; getOutput returns the hash.
	 */
	public byte[] getDigest() {
		return inputBytes.toBytes();
	}

	public void setInput(byte[] in) {
		inputBytes.setBytes(in);
	}

	public String getInputPath() {
		return inputPath.asString();
	}

	public void setInputPath(String path) {
		inputPath.setText(path);
	}

    /**
     * The expected raw length is the hash size in bytes, for example 32 for sha256 (256 / 8). With
     * keyedOutput set and exactly that length, the bytes are rewritten through appendBytesDigest.
     * With keyedOutput clear and any other length, they are rewritten through appendHexString. The
     * rewrite replaces outputDigest itself.
     */
    public byte[] getOutput() {
        boolean reformat = outputDigest.length() != getHashSize() / 8;
        if(keyedOutput || reformat) {
            TextBuffer temp = new TextBuffer();
            temp.appendBytes(outputDigest.toBytes(), outputDigest.length());
            if (keyedOutput && !reformat) {
                outputDigest.clear();
                BinaryUtils.appendBytesDigest(temp.toBytes(), temp.length(), outputDigest);
            }else if (!keyedOutput && reformat) {
                outputDigest.clear();
                BinaryUtils.appendHexString(temp.asString(), outputDigest);
            }
        }

        return outputDigest.toBytes();
    }

	public void setAlgorithm(int alg) {
		this.algorithmIndex = alg;
		selectEngine();
	}

	public int getAlgorithm() {
		return algorithmIndex;
	}

    public void setKey(byte[] value) {
        macKey.setBytes(value);
    }

    public byte[] getKey() {
        return macKey.toBytes();
    }

    public void setKeyedOutput(boolean keyed) {
        this.keyedOutput = keyed;
    }

    public boolean isKeyedOutput() {
        return keyedOutput;
    }

	/**
     * @return the hash size in bits
	 */
	public int getHashSize() {
		if(engineKind == 0 || engineKind == 4) {
			return CryptoUtil2.getMacSize(digestEngine);
		}
		return CryptoUtil2.getMacSize(macEngine);
	}

    public void setUsePlatformHash(boolean usePlatformHash) {
        if(usePlatformHash != this.usePlatformHash) {
            this.usePlatformHash = usePlatformHash;
            selectEngine(); // restart engine as needed
        }
    }

	/**
	 * Reads the input stream, file or byte array and computes the hash.
	 * @throws SqlException on stream read failure
	 */
	public void processStream() throws SqlException {
		// The 262144-byte buffer is reused for every read, so each chunk is copied to its exact
		// length before update, which processes the whole array it gets.
		byte[] buffer = new byte[262144];

		outputDigest.clear();

		int read;

		// A missing file raises error 305 from here, before the try block.
		openInput();

		try {
			do {
				// A read of 0 or -1 ends the loop, and reportBytes ignores both values, so only
				// positive counts add to progress.
				read = inputStream.read(buffer);
				if (read > 0) {
				    update(TextCodec.copySlice(buffer, 0, read) , false);
				}
				reportBytes(read);
			} while (read > 0); // this includes the empty stream case

			// finish the hash (even when input length is 0)
			update(EMPTY_BYTES, true);
		} catch (IOException e) {
			// The finally block still closes an owned stream after the error.
			throw new SqlException(104, "An I/O exception has occurred: " + SqlException.getMessageText(e));			
		} finally {
			closeInput();
		}

	}

	// Feeds bytes to the engine; with last set the hash is finished and returned
	public byte[] update(byte[] in, boolean last) {
		// Clearing comes first, so a non-final call returns an empty array and only the final call
		// returns the hash.
		int inputLen = in.length;
		outputDigest.clear();

		// reset an engine that has already finished
		try {
			// A finished engine (state 4 or 3) goes back to its ready state, so a new hash can
			// start without calling selectEngine.
			if (engineKind == 4) {
				digestEngine.reset();
				engineKind = 0;
			} else if (engineKind == 3) {
				macEngine.reset();
				engineKind = 1;
			}
		} catch (ProviderException ex) {
			throw new SqlException(ex);
		}

		// set the HMAC key before the first block
		if (engineKind == 1) {
			try {
				CryptoUtil2.setCipherKey(macEngine, macKey.toBytes());
			} catch (ProviderException ex) {
				throw new SqlException(ex);
			}
			engineKind = 2;
		}else if (engineKind == 0 && algorithmIndex <= 20 && algorithmIndex >= 17) {
			((Sha3DigestEngine) digestEngine).setValue(sha3Version);
		}

		// The final call feeds its bytes and then finishes the engine; processStream passes an
		// empty array, so the result covers only the streamed data.
		if (last) {
			try{
				if(engineKind == 2) {
					macEngine.decodeBlock(in, 0, inputLen);
					outputDigest.setBytes(CryptoUtil2.finishMac(macEngine));
					engineKind = 3;
				} else {
					digestEngine.decodeBlock(in, 0, inputLen);
					outputDigest.setBytes(CryptoUtil2.finishMac(digestEngine));
					engineKind = 4;
				}
			}catch(Exception e){
				throw new SqlException(0, SqlException.getMessageText(e));
			}
        }else {
			try{
				if(engineKind == 2) {
					macEngine.encodeBlock(in, 0, inputLen, null, 0);
				} else {
					digestEngine.encodeBlock(in, 0, inputLen, null, 0);
				}
			}catch(Exception e){
				throw new SqlException(0, SqlException.getMessageText(e));
			}
		}

		return outputDigest.toBytes();
}

    public void reset2() {
        initEngine();
    }

	public void setInputStream(InputStream in) {
		inputStream = in;
	}

	// Gets or sets property values with a name matching the supplied string
	@Override
	protected String getSetting(AttributeParser setting) throws SqlException {
		// HashSize is read-only: a value given for it falls through to the base class.
		if (setting.matchesName("HashSize") && setting.isValueless()) {
			return "" + getHashSize();
		}
		else if (setting.matchesName("SHA3Version")) {
			if(setting.isValueless()) {
				return "" + sha3Version;
			}
			// The new version takes effect at the next update, which passes it to the engine.
			sha3Version = setting.getIntegerValue();
		}
		else if (setting.matchesName("CloseInputStreamAfterProcessing")) {
			if(setting.isValueless()) {
				return "" + closeStreamAfter;
			}
			closeStreamAfter = setting.getBooleanValue();
		}
		else if (setting.matchesName("UseFIPSCompliantAPI")) {
			if (setting.isValueless()) {
				return super.getSetting(setting);
			}
			// The base call and the engine rebuild run only when the value differs from
			// Constants.useFips, because selectEngine reads useFips to choose the provider.
			if (Constants.useFips != setting.getBooleanValue()) {
				super.getSetting(setting);
				// requires re-selection of engine variant:
				selectEngine();
			}
		}
		else if (setting.matchesName("UsePlatformHash")) {
			if (setting.isValueless()) {
                return (usePlatformHash) ? "True" : "False";
			}
            setUsePlatformHash(setting.getBooleanValue());
		}
		else {
			return super.getSetting(setting);
		}
		return "";
	}

	// Restores the default algorithm (sha256) and clears key, input and output.
	protected void initEngine() throws SqlException {
		algorithmIndex = 2;
        selectEngine();
		// closeInput closes the current stream only when this object owns it.
		macKey.clear();
		inputBytes.clear();
		inputPath.clear();
		outputDigest.clear();
		closeInput();

		totalBytes = 0;
		bytesProcessed = 0;
		engineKind = 0;
		keyedOutput = true;
	}

	// Creates the digest or HMAC engine for the selected algorithm
	protected void selectEngine() {
        digestEngine = null;
        macEngine = null;
        // Provider code 1 is the default; FIPS (2) takes precedence over the platform hash (3), so
        // with both flags set the code is 2.
        int providerCode = 1;
        if (useFips) {
            providerCode = 2;
        } else if (usePlatformHash) {
            providerCode = 3;
        }
		try{
			// Every case leaves the new engine reset and engineKind at 0 for digests or 1 for
			// HMACs, which drops any hash in progress.
			switch (algorithmIndex) {
				case 0:
					digestEngine = CryptoUtil2.createMacByBits("sha1", providerCode);
					digestEngine.reset();
					engineKind = 0;
					break;
                case 1:
					digestEngine = CryptoUtil2.createMacByBits("sha224", providerCode);
					digestEngine.reset();
					engineKind = 0;
					break;
                case 2:
					digestEngine = CryptoUtil2.createMacByBits("sha256", providerCode);
					digestEngine.reset();
					engineKind = 0;
					break;
                case 3:
					digestEngine = CryptoUtil2.createMacByBits("sha384", providerCode);
					digestEngine.reset();
					engineKind = 0;
					break;
                case 4:
					digestEngine = CryptoUtil2.createMacByBits("sha512", providerCode);
					digestEngine.reset();
					engineKind = 0;
					break;
				case 5:
					digestEngine = CryptoUtil2.createMacByBits("md2", providerCode);
					digestEngine.reset();
					engineKind = 0;
					break;
				case 6:
					digestEngine = CryptoUtil2.createMacByBits("md4", providerCode);
					digestEngine.reset();
					engineKind = 0;
					break;
				case 7:
					digestEngine = CryptoUtil2.createMacByBits("md5", providerCode);
					digestEngine.reset();
					engineKind = 0;
					break;
				case 8:
					digestEngine = CryptoUtil2.createMacByBits("ripemd160", providerCode);
					digestEngine.reset();
					engineKind = 0;
					break;
                case 9:
					digestEngine = CryptoUtil2.createMacByBits("md5sha1", providerCode);
					digestEngine.reset();
					engineKind = 0;
					break;
				// HMAC engines are created without the provider code, so the FIPS and platform
				// settings affect only digest algorithms.
				case 10:
					macEngine = CryptoUtil2.createBlockCipherMode("hmacmd5");
					macEngine.reset();
					engineKind = 1;
					break;
				case 11:
					macEngine = CryptoUtil2.createBlockCipherMode("hmacsha1");
					macEngine.reset();
					engineKind = 1;
					break;
                case 12:
					macEngine = CryptoUtil2.createBlockCipherMode("hmacsha224");
					macEngine.reset();
					engineKind = 1;
					break;
                case 13:
					macEngine = CryptoUtil2.createBlockCipherMode("hmacsha256");
					macEngine.reset();
					engineKind = 1;
					break;
                case 14:
					macEngine = CryptoUtil2.createBlockCipherMode("hmacsha384");
					macEngine.reset();
					engineKind = 1;
					break;
                case 15:
					macEngine = CryptoUtil2.createBlockCipherMode("hmacsha512");
					macEngine.reset();
					engineKind = 1;
					break;
				case 16:
					macEngine = CryptoUtil2.createBlockCipherMode("hmacripemd160");
					macEngine.reset();
					engineKind = 1;
					break;
                case 17:
					digestEngine = CryptoUtil2.createMacByBits("sha3_224", providerCode);
					digestEngine.reset();
					engineKind = 0;
					break;
                case 18:
					digestEngine = CryptoUtil2.createMacByBits("sha3_256", providerCode);
					digestEngine.reset();
					engineKind = 0;
					break;
                case 19:
					digestEngine = CryptoUtil2.createMacByBits("sha3_384", providerCode);
					digestEngine.reset();
					engineKind = 0;
					break;
                case 20:
					digestEngine = CryptoUtil2.createMacByBits("sha3_512", providerCode);
					digestEngine.reset();
					engineKind = 0;
					break;
                case 21:
					digestEngine = CryptoUtil2.createMacByBits("SHA512/224", providerCode);
					digestEngine.reset();
					engineKind = 0;
					break;
                case 22:
					digestEngine = CryptoUtil2.createMacByBits("SHA512/256", providerCode);
					digestEngine.reset();
					engineKind = 0;
					break;
				default:
					engineKind = 0;
					throw new SqlException(101, "Unsupported algorithm");
			}
		} catch(ProviderException ex){
			// With no engine created, the algorithm is reported as unsupported; when creation
			// worked but reset failed, the error is an initialization error.
			if(digestEngine == null && macEngine == null){
				throw new SqlException(101, "Unsupported algorithm");
			}
			throw new SqlException(101, "Initialization error");
		}
	}

	private void openInput(){
		bytesProcessed = 0;

		totalBytes = 0;
		ownsStream = false;
		boolean isFile = false;
		// With no caller stream, this object opens and owns one: a file when inputPath is set,
		// otherwise a stream over inputBytes, which may be empty.
		if (inputStream == null) {
			ownsStream = true;
			if (inputPath.length() > 0) {
				isFile = true;
				try {
					inputStream = new FileInputStream(inputPath.asString());
				} catch (FileNotFoundException e) {
					throw new SqlException(305, "An I/O exception has occurred: " + SqlException.getMessageText(e));
				}
			} else { // else read digest data as binary without a file path
				inputStream = new ByteArrayInputStream(inputBytes.toBytes());
			}
		} else {
			// A caller's stream is closed afterwards only when closeStreamAfter is true, which is
			// the constructor default.
			ownsStream = this.closeStreamAfter;
		}

		try {
			// total size, used for progress reporting
			if (isFile) {
				totalBytes = BinaryUtils.fileLength(inputPath.asString());
			} else {
				// available() counts only the bytes readable without blocking; the cap at 100 in
				// reportBytes keeps an undercount from pushing the percentage past 100.
				totalBytes = inputStream.available();
			}
		}
		catch (Exception e) {
			// size unknown
			totalBytes = -1;
		}
	}

	private void closeInput(){
		try {
			if (ownsStream && inputStream != null) {
				inputStream.close();
			}
		} catch (IOException e) {
			throw new SqlException(304, "Error writing data.");
		}finally{
			inputStream = null;
		}
	}

	public void reportBytes(long xBytes) {
		if (xBytes <= 0) {
			return;
		}

		bytesProcessed += xBytes;

		int progress = -1;
		if (totalBytes > 0) {
			// Example: 131072 of 262144 bytes gives 50.
			progress = (int) (bytesProcessed * 100L / totalBytes);
			if (progress > 100) {
				progress = 100;
			}
		}
		notifyProgress(bytesProcessed, progress);
	}

	@Override
	public void reportError(int componentId, String message) {
		if (this.listener != null) {
			listener.reportError(componentId, message );
		}
	}

	public void notifyProgress(long completedBytes, int percentComplete) {
		if (listener != null) {
			listener.onProgress(completedBytes, percentComplete );
		}
	}

    // The names the REST clients use.

    /** Back to the defaults: the algorithm, key, input and output. */
    public void reset() {
        reset2();
    }

    /** The algorithm, as setAlgorithm: 0 SHA-1, 2 SHA-256, ... */
    public void setOutputFormat(int alg) {
        setAlgorithm(alg);
    }

    /** A setting, "Name=Value", as config. */
    public void setConfig(String setting) {
        config(setting);
    }

    /** The object progress is reported to, when it is a ProgressListener. */
    public void setContext(Object owner) {
        // Unlike the constructor, this clears the listener when owner is not a ProgressListener.
        listener = owner instanceof ProgressListener ? (ProgressListener) owner : null;
    }

    public void setInputBytes(byte[] in) {
        setInput(in);
    }

    public void setInputFile(String path) {
        setInputPath(path);
    }

    /** Computes the hash of the input, as processStream. */
    public void compute() throws SqlException {
        processStream();
    }
}
