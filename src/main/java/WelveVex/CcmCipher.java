/*
 * Encrypts or decrypts a byte range in place with AES in CCM form: a CBC-MAC tag over the nonce,
 * length, associated data and plaintext, plus a counter-mode keystream built from the nonce.
 * processCcm checks the nonce and tag buffer. On encryption it computes the tag with computeMac
 * before encrypting and writes the encrypted tag to params.buffer. On decryption it decrypts
 * first, then recomputes the tag over the recovered plaintext and throws when it differs. Both
 * methods use params.keyLength as the tag length.
 */
package WelveVex;

public class CcmCipher extends AesCryptoFactory
{
	public CcmCipher() throws ProviderException
	{
		
	}
	
	static void processCcm(CipherParams params, byte[] data, int offset, int count, boolean encrypt) throws ProviderException
	{
		if(params.nonce == null || params.nonce.length < 7 || params.nonce.length > 13)
			throw new ProviderException("Invalid nonce.");
		
		if(params.buffer == null || params.buffer.length != params.keyLength)
			throw new ProviderException("Invalid parameter: tag.");
		
		// l is the byte width of the message length field: nonces of 7 to 13 bytes give 2 to 8.
		// For example, a 12-byte nonce gives 3 and limits count to below 2^24.
		int l = 15 - params.nonce.length;
		
		// Only widths under 4 are checked, because Java masks int shift distances to five bits, so
		// 1 << 32 would be 1; an int count always fits a field of 4 or more bytes.
		if (l < 4 && count >= (1 << (8 * l)))
			throw new ProviderException("The data is too large.");
			
		byte[] initValue = new byte[16];
		// The counter block holds l-1 in its flags byte, followed by the nonce, with the trailing
		// counter bytes starting at zero.
		initValue[0] = (byte)(((l - 1) & 0x07));
		System.arraycopy(params.nonce, 0, initValue, 1, params.nonce.length);
		
		AesCipherSpec core = new AesCipherSpec();
		core.setKey(params.key);
		core.setIv(initValue);
		core.setMode(6);
		core.setParam(1);
		BlockCipherMac cbcMac = new BlockCipherMac(new AesCipherSpec(), params.key);
		cbcMac.reset();
		
		int pos = offset;
		int blockSize = core.getBlockBits() / 8;
		
		if(encrypt)
		{
			StreamTransform2 coder = core.createEngine(params.key, initValue);
			// The tag covers the plaintext, so it must be computed before the loop below
			// overwrites data.
			byte[] mac = computeMac(params, cbcMac, data, offset, count);
			try
			{
				// Passing the tag through the coder before any data gives it the first keystream
				// block; the data then uses the following ones.
				coder.encodeBlock(mac, 0, mac.length, mac, 0);
			}
			catch(Exception e)
			{
				throw new ProviderException(e.toString());
			}
			
			// Only the first keyLength bytes of the encrypted tag are handed back through
			// params.buffer.
			System.arraycopy(mac, 0, params.buffer, 0, params.keyLength);
			// Full blocks are encoded while more than one block remains, so a non-empty range
			// leaves a last piece of 1 to 16 bytes. For count 40 the loop covers bytes 0-31 and
			// leaves 8; for count 32 it leaves a full 16-byte block.
			while(pos < (offset + count - blockSize))
			{
				try
				{
					coder.encodeBlock(data, pos, mac.length, data, pos);
					pos+=blockSize;
				}
				catch(Exception e)
				{
					throw new ProviderException(e.toString());
				}
			}
			
			byte[] finalBlock = null;
			if(offset + count - pos > 0)
			{
				// The tail is zero-padded to a whole block, and only its real length is copied
				// back below.
				finalBlock = new byte[blockSize];
				System.arraycopy(data, pos, finalBlock, 0, (offset + count - pos));
			}
			else
			{
				finalBlock = new byte[0];
			}
			
			byte[] resultBlock = null;
			try
			{
				resultBlock = coder.decodeBlock(finalBlock, 0, finalBlock.length);
			}
			catch(Exception e)
			{
				throw new ProviderException(e.toString());
			}
			
			System.arraycopy(resultBlock, 0, data, pos, (offset + count - pos));
		}
		else
		{
			StreamTransform2 coder = core.createEngine(params.key, initValue);
			byte[] mac = new byte[blockSize];
			try
			{
				// The received tag is zero-padded to a block and run through the first keystream
				// block, as on the encrypt side, to recover the plain MAC.
				System.arraycopy(params.buffer, 0, mac, 0, params.keyLength);
				coder.encodeBlock(mac, 0, mac.length, mac, 0);
				// pos still equals offset here, so this is the absolute index of the first byte
				// the coder did not process; finalSize is how many bytes remain after it.
				int bitesRead = pos + coder.encodeBlock(data, offset, count, data, offset);
				int finalSize = (count - bitesRead) + offset;
				byte[] finalBlock = new byte[blockSize];
				System.arraycopy(data, bitesRead, finalBlock, 0, finalSize);
				byte[] resultBlock = coder.decodeBlock(finalBlock, 0, blockSize);
				System.arraycopy(resultBlock, 0, data, bitesRead, finalSize);
			}
			catch(Exception e)
			{
				throw new ProviderException(e.toString());
			}
			
			// The MAC is recomputed over the now decrypted plaintext and compared with the
			// recovered tag.
			byte[] expectedMac = computeMac(params, cbcMac, data, offset, count);
			boolean sequencyRight = true;
			// Every byte up to keyLength is compared, without stopping at the first mismatch.
			for(int i=0;i<params.keyLength;i++)
			{
				if(expectedMac[i] != mac[i])
				{
					sequencyRight = false;
				}
			}
			
			if(!sequencyRight)
				throw new ProviderException("Failed to decrypt. Invalid Mac.");
		}
	}
	
	/**
	 * Feeds cbcMac in order with the first block, the length-prefixed and padded associated data,
	 * and the message, then returns its digest. Flags example: keyLength 16, a 12-byte nonce and
	 * non-empty aad give 0x40 | (7 << 3) | 2 = 0x7A.
	 */
	static byte[] computeMac(CipherParams params, BlockCipherMac cbcMac, byte[] data, int offset, int count) throws ProviderException
	{
		byte[] firstBlock = new byte[16];
		boolean isAssociated = false;
		if(params.aad != null && params.aad.length > 0)
			isAssociated = true;
		
		if(isAssociated)
			firstBlock[0] |= 0x40;
		
		firstBlock[0] |= (byte)(((((params.keyLength - 2) / 2) & 0x07) << 3));
		firstBlock[0] |= (byte)(((((15 - params.nonce.length) - 1) & 0x07)));
		
		System.arraycopy(params.nonce, 0, firstBlock, 1, params.nonce.length);
		// count is written big-endian into the block's last bytes, lowest byte last. For example,
		// 300 (0x012C) puts 0x2C in byte 15 and 0x01 in byte 14, while zero leaves them zero.
		int remain = count;
		int loc = 1;
		while(remain > 0)
		{
			firstBlock[firstBlock.length-loc] = (byte)(remain & 0xFF);
			remain = (remain >>> 8);
			loc++;
		}
		
		cbcMac.update(firstBlock, 0, firstBlock.length);
		
		if(isAssociated)
		{
			int offsetForData = 0;
			// Lengths below 0xFF00 take a two-byte prefix; larger ones are marked with 0xFF 0xFE
			// followed by a four-byte length.
			if(params.aad.length < ((1 << 16) - (1 << 8)))
			{
				offsetForData = 2;
				cbcMac.writeByte((byte)(params.aad.length >> 8));
				cbcMac.writeByte((byte)(params.aad.length));
			}
			else
			{
				offsetForData = 6;
				cbcMac.writeByte((byte)(0xFF));
				cbcMac.writeByte((byte)(0xFE));
				cbcMac.writeByte((byte)(params.aad.length >> 24));
				cbcMac.writeByte((byte)(params.aad.length >> 16));
				cbcMac.writeByte((byte)(params.aad.length >> 8));
				cbcMac.writeByte((byte)(params.aad.length));
			}
			
			cbcMac.update(params.aad, 0, params.aad.length);
			// The prefix plus associated data is zero-padded to 16 bytes. For example, 20 bytes of
			// aad with a 2-byte prefix give 22, remainder 6, so 10 zeros follow.
			int remainder = (offsetForData + params.aad.length) % 16;
			if(remainder != 0)
			{
				for(int i=remainder;i!=16;i++)
				{
					cbcMac.writeByte((byte)(0));
				}
			}
		}
		
		cbcMac.update(data, offset, count);
		return cbcMac.finalizeDigest();
	}
}
