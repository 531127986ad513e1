/*
 * Encrypts byte arrays with a block cipher supplied by a subclass through encryptBlock: every mode
 * routine here loads feedbackBuffer, calls encryptBlock, then reads the result back from that same
 * array. encrypt checks bounds and then picks a path. The buffered flag sends the whole input
 * through processCtrBlocks, mode 5 goes to cipher text stealing, and the other modes may be padded
 * before the inherited processBlocks runs. The chaining routines start from initVector and write
 * their last register state back into it, so consecutive calls continue one stream.
 * processPaddedBlocks also carries counterOffset from one call to the next.
 */
package WelveVex;

abstract class BlockCipherMode extends AbstractBlockMode{

	protected BlockCipherMode(byte []iv,int InputBlockSizeIn, int PadSize, int BlockSizeIn, int ModeIn, int PaddingIn) {
		super(iv,InputBlockSizeIn,PadSize,BlockSizeIn,ModeIn,PaddingIn);
	}	
	
	/**
	 * Subclasses transform feedbackBuffer in place; no routine below passes its data any other
	 * way.
	 */
	protected abstract void encryptBlock() throws Exception;

	public void init(byte []keyIn, byte []iv, int modeIn) throws ProviderException {}

	@Override
	protected void processEcbBlocks(byte[] sourceArray, int sourceIndex, int length, byte[] destinationArray, int destinationIndex) throws Exception {
		while(length>0){
			System.arraycopy(sourceArray, sourceIndex, feedbackBuffer, 0, blockSize);
			sourceIndex+=blockSize;
			encryptBlock();
			System.arraycopy(feedbackBuffer, 0, destinationArray, destinationIndex, blockSize);
			destinationIndex+=blockSize;
			length-=blockSize;
		}
	}
	
	@Override
	protected void processCbcBlocks(byte []sourceArray,int s,int le,byte []  d,int i) throws Exception
	{
		// After each encryption the ciphertext stays in feedbackBuffer, so the next plaintext
		// block is XORed onto it, and that is what chains the blocks.
		System.arraycopy(initVector, 0, feedbackBuffer, 0, blockSize);
		
		while(le>0)
		{						
			for(int a=0;a<blockSize;a++)
				feedbackBuffer[a]^=sourceArray[s++];		
			encryptBlock();
			System.arraycopy(feedbackBuffer, 0, d, i, blockSize);
			i+=blockSize;
			le-=blockSize;
		}
		// Saving the last ciphertext block lets the next call, including both calls made by
		// encryptCts, continue the chain.
		System.arraycopy(feedbackBuffer, 0, initVector, 0, blockSize);
	}	

	@Override
	protected void processCfbBlocks(byte []sourceArray,int s,int le,byte []  d,int i) throws Exception
	{
		System.arraycopy(initVector, 0, feedbackBuffer, 0, blockSize);
		
		while(le>0)
		{						
			// Input never enters feedbackBuffer here, so each keystream block is the previous
			// register encrypted again.
			encryptBlock();

			int len;

			// The last pass may be short: with blockSize 16 and le 20, the first pass uses 16
			// keystream bytes and the second uses 4.
			if(le<blockSize)
			{
				len=le;
			}
			else
			{
				len=blockSize;        	 
			}

			int a=0;

			while(a<len)
			{
				d[i++]=(byte)(feedbackBuffer[a++]^sourceArray[s++]);
				le--;
			}

		}

		System.arraycopy(feedbackBuffer, 0, initVector, 0, blockSize);
	}	

	@Override
	protected void processCfb8Blocks(byte []sourceArray,int s,int le,byte []  d,int i) throws Exception
	{
		System.arraycopy(initVector, 0, feedbackBuffer, 0, blockSize);
		
		byte []temp=new byte[blockSize];

		while(le>0)
		{						

			// temp keeps the register as it was before encryption, so it can be shifted left by
			// one byte afterwards.
			System.arraycopy(feedbackBuffer, 0, temp, 0, blockSize);												
			encryptBlock();										
			d[i++]=(byte)(feedbackBuffer[0]^sourceArray[s++]);
			le--;

			// This must run before the copy below, because that copy overwrites feedbackBuffer[0].
			feedbackBuffer[blockSize-1]=feedbackBuffer[0];
			System.arraycopy(temp, 1, feedbackBuffer, 0, blockSize-1);					

		}	

		System.arraycopy(feedbackBuffer, 0, initVector, 0, blockSize);
	}	

	@Override
	protected void processOfb8Blocks(byte []sourceArray,int s,int le,byte []  d,int i) throws Exception
	{
		System.arraycopy(initVector, 0, feedbackBuffer, 0, blockSize);
		
		byte []temp=new byte[blockSize];

		while(le>0)
		{						

			System.arraycopy(feedbackBuffer, 0, temp, 0, blockSize);												
			encryptBlock();										
			byte b=(byte)(feedbackBuffer[0]^sourceArray[s++]);
			// The byte written to the output, rather than the raw cipher byte, becomes the last
			// register byte.
			feedbackBuffer[blockSize-1]=b;
			d[i++]=b;
			le--;					
			System.arraycopy(temp, 1, feedbackBuffer, 0, blockSize-1);	

		}	

		System.arraycopy(feedbackBuffer, 0, initVector, 0, blockSize);
	}		

	@Override
	protected void processOfbBlocks(byte []sourceArray,int s,int le,byte []  d,int i) throws Exception
	{
		System.arraycopy(initVector, 0, feedbackBuffer, 0, blockSize);
		
		while(le>0)
		{						

			encryptBlock();

			int len;

			len=le<blockSize?le:blockSize;					

			int a=0;

			while(a<len)
			{
				byte b=(byte)(feedbackBuffer[a]^sourceArray[s++]);
				// Writing the output back makes the next encryption run on this output; after a
				// short final pass only the first len bytes are replaced.
				feedbackBuffer[a]=b;
				d[i++]=b;
				++a;
				--le;
			}

		}	

		System.arraycopy(feedbackBuffer, 0, initVector, 0, blockSize);
	}	

	@Override
	protected void processCtrBlocks(byte []sourceArray,int s,int le,byte []  d,int i) throws Exception
	{
		// The register is resized to the whole input, so a single encryptBlock call handles all le
		// bytes.
		if(feedbackBuffer==null||feedbackBuffer.length!=le)
			feedbackBuffer=new byte[le];

		System.arraycopy(sourceArray, s, feedbackBuffer, 0, le);					
		encryptBlock();
		System.arraycopy(feedbackBuffer, 0, d, i, le);										

	}
		
	/**
	 * Reads pendingBlock and pendingLength as processBuffered leaves them and needs more than one
	 * block pending. The first pending block is CBC-encrypted into btemp. The second is
	 * zero-filled past pendingLength and CBC-encrypted into ctext, chaining from btemp through
	 * initVector.
	 */
	protected byte[] encryptCts(byte []input,int start,int length) throws Exception {
		// Cipher text stealing
		byte []output=new byte[length+pendingLength];
		int offset=processBuffered(input,start,length,output,0);
		
		if(pendingLength<=blockSize)
			throw new Exception("CTS require the plaintext to be longer than one block.");

		byte []btemp=new byte[blockSize];
		processCbcBlocks(pendingBlock,0,blockSize, btemp, 0);				
		
		// zero the rest of the pending block
		for(int i=pendingLength;i<pendingBlock.length;i++)
			pendingBlock[i]=0;
		
		byte []ctext=new byte[blockSize];
		// Example with blockSize 16 and pendingLength 20: the output is the earlier blocks, then
		// the 16 bytes of ctext, then the first 4 bytes of btemp, for offset+20 bytes in all.
		processCbcBlocks(pendingBlock,blockSize, blockSize,ctext, 0);				
		byte []encrypted=new byte[offset+pendingLength];
		System.arraycopy(output, 0, encrypted, 0, offset);		
		System.arraycopy(ctext, 0, encrypted, offset, ctext.length);			
		System.arraycopy(btemp, 0, encrypted, offset+ctext.length, pendingLength-blockSize);			
				
		return encrypted;
	}
	
	@Override
	protected void processPaddedBlocks(byte []sourceArray,int s,int le,byte []  d,int i) throws Exception{
	int inIndex=s;	
	int outIndex=i;		
	
	// Block size
	int blocksize=blockSize;
	
	// Data Length
	int length=le;
	
	while(length>0)
	{
		// A counterOffset of 0 means the keystream block is used up or not yet made; otherwise the
		// keystream left in feedbackBuffer by the previous call is reused from that offset.
		if(counterOffset==0)
		{
			// Start of a new keystream block: encrypt the counter.
			System.arraycopy(initVector, 0, feedbackBuffer, 0, blockSize);
			encryptBlock();			
		}

		// Offset into the current keystream block
		int c=counterOffset;

		// calculate number of bytes available.

		int localLength=blocksize-c;
        		
		// If there are more left over bytes in the keystream block than in the source,
		// just encrypt what we need to
		if(localLength>length)
		{
			// Example with blockSize 16, counterOffset 0 and length 20: the first pass takes 16
			// bytes and advances the counter, and the second takes 4 bytes and leaves
			// counterOffset at 4. The next call then starts at keystream byte 4. When the
			// remainder exactly fills the block, the else branch runs and the counter advances.
			localLength=length;

			// Remember how far into the keystream block the next call starts.

			counterOffset+=localLength;
		}
		else
		{
			// The keystream block is used up: advance the counter.

			incrementCounter(initVector); 
			// reset offset
			counterOffset=0;
		}

		// End offset in the keystream block
		int e=localLength+c;

		int a=c;

		// Core XOR
		while(a<e)
		{
			byte b=(byte)(feedbackBuffer[a++]^sourceArray[inIndex++]);
			d[outIndex++]=b;
		}              
       
		length-=localLength;
	}		
	}

	@Override
	public byte[] encrypt(byte []input,int start,int length) throws Exception
	{
		// Example: start 10 with length 8 on a 16-byte array throws.
		if(start+length>input.length)
			throw new Exception("Offset and length combination goes beyond bounds of array.");

		// This path skips every padding and mode check and returns exactly length bytes.
		if(buffered)
		{
			byte []output=new byte[length];
			processCtrBlocks(input,start,length,output,0);
			return output;
		}

		if(mode==5)
			return encryptCts(input,start,length);

		int remainder=length%blockSize;

		// Mode 3 is never padded. Otherwise padding 1 means no padding and requires whole blocks,
		// except in modes 4 and 6, which pass a partial tail through unpadded.
		if(mode!=3)
		{
			if(remainder>0&&padding==1&&mode!=4&&mode!=6)
				throw new Exception("Length is not a multiple of InputBlockSize and Padding is set to None.");

			if(padding!=1)
			{
				// remainder is below blockSize, so padLength is between 1 and blockSize, and
				// aligned input gains a full extra block. Example: blockSize 16 and length 20 give
				// remainder 4, padLength 12 and a padded length of 32.
				int padLength=blockSize-remainder;
				if(padLength>0)
				{
					byte []padded=new byte[length+padLength];
					System.arraycopy(input, start, padded, 0, length);
					byte padByte=0;
					// Padding 2, 4 and 5 end with the pad count, 12 in the example; padding 3 and
					// any other value end with zero.
					switch(padding){
						case 2:
						case 4:
						case 5:
							padByte=(byte)padLength;
							break;
						case 3:
							padByte=0;
							break;
						default:
							break;
					}
					byte []randomBytes=null;
					if(padding==5)
					{
						// Padding 5 fails with code 702 unless Constants.allowIso10126 is
						// set.
						if(!Constants.allowIso10126)
							throw new ApiException(702,"ISO10126 is deprecated.");
						randomBytes=CryptoUtil2.randomBytes(blockSize);
					}
					// the last byte always carries the pad byte
					for(int p=length;p<length+padLength;p++)
					{
						byte value=padByte;
						// Only the bytes before the last one vary: padding 4 zero-fills them,
						// padding 5 takes randomBytes at position modulo blockSize, and padding 2
						// keeps the count in every byte.
						if(p<length+padLength-1)
						{
							if(padding==4)
								value=0;
							if(padding==5)
								value=randomBytes[p%blockSize];
						}
						padded[p]=value;
					}
					// Working on the padded copy leaves the caller's array untouched.
					input=padded;
					start=0;
					length+=padLength;
				}
			}
		}
		byte []output=new byte[length];
		processBlocks(input,start,length,output,0);
		return output;
	}

}
