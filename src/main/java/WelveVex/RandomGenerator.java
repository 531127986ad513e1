package WelveVex;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Generates random numbers or bytes.
 */
public class RandomGenerator extends Constants {

    /**
     * Set while the owner applies the defaults after construction.
     */
    public boolean initializing = false;

    /**
     * The character set strings are converted with, for example a seed given as text.
     */
    public String getCharset() {
        return encoder.getEncoding();
    }

    /**
     * The algorithm to use for generating pseudo-random numbers.
     */
    private int algorithm;

    /**
     * Sets the algorithm instance variable.
     * @see #getAlgorithm
     */
    public void setAlgorithm(int num) {
        // Changing the algorithm forces re-initialization on the next generate call; setting the
        // same value again keeps the current generator state.
        if (algorithm != num) {
           markUninitialized();
            algorithm = num;
        }
    }

    /**
     * Returns the algorithm instance variable for use in property reads.
     * @see #setAlgorithm
     * @return an int
     */

    public int getAlgorithm() {
       return algorithm;
    }

    /**
     * The highest bound for the generated random number (non-inclusive).
     * <br><br> Valid values must be greater than Min. Default value is 100.
     */
    private int max;

    /**
     * Sets the max instance variable.
     * @see #getMax
     */

    public void setMax(int num) {
       max = num;
    }

    /**
     * Returns the max instance variable for use in property reads.
     * @see #setMax
     * @return an int
     */

    public int getMax() {
       return max;
    }

    /**
     * The lowest bound for the generated random number (inclusive).
     * <br><br> Valid values must be less than Max. Default value is 0.
     */
    private int min;

    /**
     * Sets the min instance variable.
     * @see #getMin
     */

    public void setMin(int num) {
       min = num;
    }

    /**
     * Returns the min instance variable for use in property reads.
     * @see #setMin
     * @return an int
     */

    public int getMin() {
       return min;
    }

    /**
     * Sets the number of bytes to generate.
     * <br><br> Valid values must not be negative. Default value is 16.
     */
    private int randBytesLength;

    /**
     * Sets the randBytesLength instance variable.
     * @see #getRandBytesLength
     */

    public void setRandBytesLength(int num) {
       randBytesLength = num;
    }

    /**
     * Returns the randBytesLength instance variable for use in property reads.
     * @see #setRandBytesLength
     * @return an int
     */

    public int getRandBytesLength() {
       return randBytesLength;
    }

    /**
     * Seed that can be used for generating random numbers.
     * <br><br> A seed can be any length.
     */
   private TextBuffer seedBuffer = new TextBuffer();
   private ByteBuffer2 randBytesBuffer = new ByteBuffer2();
   private ByteBuffer2 outputBuffer=new ByteBuffer2();

    /**
     * Sets the seed instance variable.
     * @see #getSeed
     */

    public void setSeed(byte[] bytes) {
    	// Any new seed forces the generator to be rebuilt from it on the next generate call.
    	markUninitialized();
        seedBuffer.setBytes(bytes);
    }

    /**
     * Returns the seed instance variable for use in property reads.
     * @see #setSeed
     * @return a binary value
     */

    public byte[] getSeed() {
       return seedBuffer.getBytes();
    }

    /**
     * The last generated random int, or random int within Min and Max bounds.
     */
   private int currentInt;

    public int getValue() {
        return currentInt;
    }

    /**
     * The last generated random bytes, encoded as specified by OutputEncoding.
     */
   public byte[] getRandBytes(){
	   // The stored bytes are re-encoded with the current OutputEncoding on every read, so
	   // changing the encoding affects bytes generated earlier.
	   outputBuffer.clear();

	   BinaryUtils.encodeFormatted(randBytesBuffer, this.outputEncoding, outputBuffer);

	   return outputBuffer.getBytes();
   }

    private int outputEncoding;

    public void generateBytes() {
    	// A length of zero is allowed and produces an empty result.
    	if(randBytesLength <0) {
    		throw new SqlException(105,"RandBytesLength must not be negative.");
    	}
        
        // Initialization is lazy: it happens on first use and again after any setter, reset or
        // FIPS change clears initState.
        if (initState == 0) {
            initAlgorithm();
            initState = 1;
        }
    	// The buffer is resized only when the requested length changed, and its contents are then
    	// overwritten in place by the chosen algorithm.
    	if (randBytesBuffer.length() != randBytesLength) {
    		randBytesBuffer.setLength(randBytesLength);
    	}
    	byte[] bytes = randBytesBuffer.getBytes();
    
        switch (this.algorithm) {
            case INTIPI:
            	wordBuffer.update(bytes);
                randBytesBuffer.setBytes(bytes);
                break;
            case DEFAULT_SOURCE:
                throw new SqlException(101, "Unsupported algorithm.");
            case JAVARAND:
            	javaRandom.nextBytes(bytes);
            	randBytesBuffer.setBytes(bytes);
                break;
            case SHA1:
            	secureRandom.nextBytes(bytes);
                randBytesBuffer.setBytes(bytes);
                break;
            case RC4:
                this.rc4.crypt(bytes);
                randBytesBuffer.setBytes(bytes);
                break;
            default:
                throw new SqlException(101, "Unsupported algorithm.");
        }
    }
    
   private IsaacRandom wordBuffer;
    
    public void generateInt() {
    	if (initState == 0) {
        	initAlgorithm();
        	initState = 1;
        }
    	// Only the RC4 branch uses this buffer: it turns four keystream bytes into an int.
    	byte[] buffer = new byte[4];
        switch (this.algorithm) {
            case INTIPI:
            	this.currentInt = wordBuffer.nextInt();
                break;
            case DEFAULT_SOURCE:
                throw new SqlException(101, "Unsupported algorithm.");
            case JAVARAND:
            	this.currentInt = this.javaRandom.nextInt();
                break;
            case SHA1:
                this.currentInt = this.secureRandom.nextInt();
                break;
            case RC4:
                this.rc4.crypt(buffer);
                this.currentInt = BinaryUtils.decodeInt(buffer, 0, buffer.length);
                break;
            default:
                throw new SqlException(101, "Unsupported algorithm.");
        }
        // Every algorithm's raw int is mapped into [min, max).
        this.currentInt = this.scaleToRange(currentInt, min, max);
    }

    
    /**
     * Restores the default bounds, seed and byte length and clears the generated values.
     */
    public void reset() {
        restoreDefaults();
    }

    @Override
    protected String getOption(AttributeParser request) throws SqlException {
        // Reading RC4SArray returns a digest of the RC4 state table, and this is non-empty only
        // when the algorithm is RC4.
        if (request.matchesName("RC4SArray")) {
            if (request.isValueless()) {
                TextBuffer buffer = new TextBuffer();
                fillFromMt(buffer);
                return "" + buffer.getText();
            }
        } else if (request.matchesName("OutputEncoding")) {
            if (request.isValueless()) {
                return "" + this.outputEncoding;
            } else {
            	this.outputEncoding = request.getIntegerValue();
            }
        }

        else if(request.matchesName("UseFIPSCompliantAPI")) {
        	if(request.isValueless()) {
        		return super.getOption(request);
        	} else {

        		// Resets initState only when the FIPS setting actually changes, so the generator
        		// is rebuilt under the new mode.
        		if (Constants.fipsMode != request.getBooleanValue()){
        			super.getOption(request);
        			initState = 0;
        		}
        	}
        }

        else {
            return super.getOption(request);
        }
        
        return "";
    }

   private ByteSink10 byteSink;
   private Marker2 marker = null;
   private Rc4Cipher rc4;
   private int initState;

   Random javaRandom;
   SecureRandom secureRandom;

    public RandomGenerator(Object inner, Object context) {
        super(context);
        if (inner instanceof Marker2)
        	marker = (Marker2)inner;
        // Sets the defaults: min 0, max 100, an empty seed and 16-byte output.
        this.restoreDefaults();
        outputEncoding = 0;
    }
    
    protected void restoreDefaults() throws SqlException {
        markUninitialized();
        max = 100;
        min = 0;
        seedBuffer.clear();
        randBytesLength = 16;
        currentInt = 0;
        randBytesBuffer.clear();
       }

    private void seedIfEmpty() {
       // An empty seed is replaced by the encoded value 256, so unseeded runs with the same
       // algorithm give the same sequence.
       if (this.seedBuffer.length() <= 0)
          BinaryUtils.appendInt(seedBuffer, 256);
    }
    
    private void initAlgorithm() {
        // Checked before seeding so that a bad range fails before any generator is built.
        if (!(min < max)) {
           throw new SqlException(105, "Min must be less than max.");
        }
        seedIfEmpty();
        // In FIPS mode only SHA1 is accepted; every other algorithm fails here.
        if (Constants.fipsMode && this.algorithm != SHA1) throw new SqlException("FIPS does not support this algorithm.");
        if (this.algorithm == INTIPI) {
        	if (wordBuffer == null) wordBuffer = new IsaacRandom();
        	wordBuffer.encodeBytes(seedBuffer.getBytes());
        } 
        else if (this.algorithm == JAVARAND) {
            // Uses the seed's int value when it is non-zero, and otherwise derives a long from the
            // seed bytes.
            this.javaRandom = new Random(this.seedBuffer.intValue() != 0 ? (long) this.seedBuffer.intValue() : TextCodec.readIntBounded(seedBuffer.getBytes(), 0, this.seedBuffer.length()));
        } else if (this.algorithm == SHA1) {
        	if (Constants.fipsMode) { //FIPS
	        	try {
					// In FIPS mode the generator must come from the BCFIPS provider; if that
					// provider is missing, a SqlException is thrown.
					this.secureRandom = SecureRandom.getInstance("DEFAULT", "BCFIPS");
					this.secureRandom.setSeed(this.seedBuffer.getBytes());
	        	} catch (NoSuchAlgorithmException e) {
	    			throw new SqlException(e);
	    		} catch (NoSuchProviderException e) {
	    			throw new SqlException(e);
	    		}
	        } else {
	        	this.secureRandom = new SecureRandom(seedBuffer.getBytes());
	        }
        } else if (this.algorithm == RC4) {
        	rc4 = new Rc4Cipher();
        	rc4.setKey(seedBuffer.getBytes());
        } else if (this.algorithm == DEFAULT_SOURCE) {
        	// A generator is created here, but generateBytes and generateInt still reject
        	// DEFAULT_SOURCE.
        	byteSink = CryptoUtil2.tryCreateDefaultRandom();
        }
    }
    
    // values outside [min, max) are folded into the range as unsigned 32-bit numbers
    private int scaleToRange(int i, int min, int max) {
    	if (!(min < max)) {
            throw new SqlException(105, "Min must be less than max.");
        }
        // Values already inside [min, max) are kept as they are. Otherwise the int is read as
        // unsigned and reduced modulo the width, e.g. -1 with min 0 and max 100 gives 4294967295 %
        // 100 = 95.
        if (i >= max || i < min)
           return (int)((i & SIGN_MASK_INT) % ((long)(max - min) & SIGN_MASK_INT)) + min;
        else
           return i;
     }
    
    /**
     * Evaluates to 0xFFFFFFFF, which masks a value to its unsigned 32-bit form.
     */
    private static final long SIGN_MASK_INT	= ((long)Integer.MAX_VALUE - Integer.MIN_VALUE);

    private final static int INTIPI = 0;
    private final static int DEFAULT_SOURCE = 1;
    private final static int JAVARAND = 2;
    private final static int SHA1 = 3;
    private final static int RC4 = 4;
    
    private void markUninitialized() {
    	initState = 0;
     }

    private void fillFromMt(TextBuffer buffer) {
        if (algorithm == RC4) {
            int[] sbox;
            Rc4Cipher rc4Cipher = new Rc4Cipher();
            // Before initialization, the state table is taken from a fresh cipher keyed with the
            // seed, so the live cipher is not used and may still be null.
            if (this.initState == 0) {
            	rc4Cipher.setKey(seedBuffer.getBytes());
                sbox = rc4Cipher.getSbox();
            } else {
               sbox = rc4.getSbox();
            }
            if (sbox != null) {
                byte[] block = new byte[256];
                for (int i = 0; i < 256; ++i) {
                    block[i] = (byte)(sbox[i] & 0xFF);
                }
                BinaryUtils.appendBytesDigest(block, 256, buffer);
            }
        }
    }
    

}
