/*
 * Encrypts or decrypts buffers 16 bytes at a time with a key split in two halves: the first keys
 * the data cipher and the second derives a tweak from counter. Each block is XORed with the tweak,
 * run through the cipher, XORed again, and then shift advances the tweak. Every rekeyPeriod/16
 * blocks, counted within one call, the counter is bumped and the tweak rederived. A trailing
 * partial block is handled by ciphertext stealing. counterBlock is created on first use and
 * carried across calls.
 */
package WelveVex;

class OcbCipherMode implements CipherEngine
{
 /**
  * Holds the data-key schedule; the constructor fills it with the encryption or the decryption
  * schedule depending on direction.
  */
 private int[] cipherKeys=new int[64];
 private int rounds;
 private int[] counterKeys;

 private byte[] counterBlock;
 long counter;

 private boolean encrypt;

 protected byte[] workBlock;

 public int rekeyPeriod=16 * 32;

 OcbCipherMode(byte[] privateKey, boolean encrypt_)
 {
  rounds=10;
  counterBlock=null;
  counterKeys=null;
  workBlock=null;
  encrypt=encrypt_;

  // Bytes [0,len) key the data cipher and [len,2len) the tweak; a 32-byte key gives two 16-byte
  // halves, and an odd length leaves the last byte unused.
  int len=privateKey.length / 2;
  counterKeys=new int[64];
  int[] tmp1=new int[64];
  workBlock=new byte[16];
  if(encrypt_)
  {
   rounds=AesCore.expandKey(privateKey,0,len,cipherKeys,tmp1);
  }
  else
  {
   rounds=AesCore.expandKey(privateKey,0,len,tmp1,cipherKeys);
  }
  // The tweak is only ever encrypted, so its half always gets the encryption schedule, whatever
  // the direction.
  AesCore.expandKey(privateKey,len,len,counterKeys,tmp1);
 }

 @Override
 public boolean isStreaming()
 {
  return true;
 }

 @Override
 public int getInputBlockSize()
 {
  return 16;
 }

 @Override
 public int getOutputBlockSize()
 {
  return 16;
 }

 @Override
 public int encodeBlock(byte[] input,int inoffset,int len,byte[] output,int outOffset)
  throws Exception
 {
  // Rounds down to whole blocks, e.g. 40 becomes 32, so encoding never takes the stealing path and
  // the caller learns how many bytes were consumed.
  len=len / 16 * 16;
  processBlocks(input,inoffset,len,output,outOffset,false);
  return len;
 }

 @Override
 public byte[] decodeBlock(byte[] input_,int offset,int len)
  throws Exception
 {
  // Passes true so a trailing partial block is accepted and decoded by stealing.
  byte[] output=new byte[len];
  processBlocks(input_,offset,len,output,0,true);
  return output;
 }

 public void setCounter(long rekey)
 {
  counter=rekey;
 }

 /**
  * A value below 16 makes rekeyPeriod/16 zero, and the modulo in processBlocks then throws
  * ArithmeticException.
  */
 public void setRekeyPeriod(int rekey)
 {
  rekeyPeriod=rekey;
 }

 private void requestNewKey()
 {
  // Writes counter little-endian across the 16-byte block, then encrypts it in place under the
  // tweak keys; rounds comes from the data key, whose half has the same length.
  TextCodec.writeLongLittleEndian(counter,counterBlock,0,16);
  AesCore.encrypt(counterBlock,counterKeys,rounds);
 }

 // multiplies the counter block by x in GF(2^128)
 private void shift()
 {
  // Byte 0 is the lowest: each byte's top bit carries into the next byte, and a carry out of byte
  // 15 folds back into byte 0.
  byte extra=0;
  byte changed=0;
  for(int i=0;i < 16;i++)
  {
   changed=(byte)((counterBlock[i]>> 7) & 1);
   counterBlock[i]=(byte)(((((int)counterBlock[i])<< 1) + extra) & 0xFF);
   extra=changed;
  }

  if(changed != 0)
  {
   counterBlock[0]^=0x87;
  }
 }

 private void encryptBlock()
 {
  if(encrypt)
  {
   AesCore.encrypt(workBlock,cipherKeys,rounds);
  }
  else
  {
   AesCore.decrypt(workBlock,cipherKeys,rounds);
  }
 }

 private void processBlocks(byte[] inBytes,int inOffset,int length,byte[] releaseBytes,int outOffset
  ,boolean allowInvalidInput) throws ProviderException
 {
  // Empty input leaves all state untouched; anything shorter than one block is rejected, since
  // stealing needs a full block to borrow from.
  if(length==0)
  {
   return;
  }
  else if(length<16)
  {
   throw new ProviderException("Invalid Input."); 
  }

  int blockCount=length / 16;
  int blockLeft=length % 16;

  if(!allowInvalidInput)
  {
   if(blockLeft>0)
   {
    throw new ProviderException("Invalid Input."); 
   }
  }


  int blocksToEncrypt=blockCount;

  if(blockLeft==0)
  {

  }
  else
  {
   // The last full block is held back for stealing; e.g. 40 bytes gives 2 full blocks, one done in
   // the loop and one together with the 8-byte tail.
   blocksToEncrypt--;
  }


  // Only the first call derives the tweak from counter; later calls continue from the advanced
  // tweak, so setCounter afterwards takes effect at the next rekey.
  if(counterBlock==null)
  {
   counterBlock= new byte[16];
   requestNewKey();
  }

  int i=0;
  int remaining=length;
  while((i<blocksToEncrypt) && (remaining>0))
  {
   System.arraycopy(inBytes,inOffset,workBlock,0,16);
   inOffset+=16;

   // With the default period of 512, the tweak is rederived before blocks 32, 64 and so on of this
   // call.
   if((i % (rekeyPeriod / 16))==0 && i !=0)
   {
    counter++;
    requestNewKey();
   }

   for(int k=0;k < 16;k++)
   {
    workBlock[k]^=counterBlock[k];
   }

   encryptBlock();

   for(int k=0;k < 16;k++)
   {
    workBlock[k]^=counterBlock[k];
   }

   shift();

   System.arraycopy(workBlock,0,releaseBytes,outOffset,16);
   outOffset+=16;

   remaining-=16;
   i++;
  }

  // Landing exactly on a boundary after the last loop block rekeys here, so the tail or the next
  // call starts from the fresh tweak.
  if((i % (rekeyPeriod / 16))==0 && i !=0)
  {
   counter++;
   requestNewKey();
  }

  // ciphertext stealing for the trailing partial block
  if(blockLeft > 0)
  {
   byte[] tmpblock=new byte[16];

   if(!encrypt)
   {
    // Decryption needs the later tweak for the held-back block and the earlier one for the final
    // block, so the current tweak is saved and shift moves ahead first.
    System.arraycopy(counterBlock,0,tmpblock,0,16);
    shift();
   }

   System.arraycopy(inBytes,inOffset,workBlock,0,16);
   inOffset+=16;

   for(int k=0;k < 16;k++)
   {
    workBlock[k]^=counterBlock[k];
   }

   encryptBlock();

   for(int k=0;k < 16;k++)
   {
    workBlock[k]^=counterBlock[k];
   }

   if(encrypt)
   {
    shift();
   }

   // The first blockLeft bytes of this result become the short final output block.
   byte[] tmpbock1=new byte[blockLeft];
   System.arraycopy(workBlock,0,tmpbock1,0,blockLeft);

   // Overwrites only the first blockLeft bytes with the input tail; the remaining bytes are kept
   // from the block above.
   System.arraycopy(inBytes,inOffset,workBlock,0,blockLeft);

   if(!encrypt)
   {
    // Restores the saved earlier tweak for the final block in decryption.
    System.arraycopy(tmpblock,0,counterBlock,0,16);
   }

   for(int k=0;k < 16;k++)
   {
    workBlock[k]^=counterBlock[k];
   }

   encryptBlock();

   for(int k=0;k < 16;k++)
   {
    workBlock[k]^=counterBlock[k];
   }

   // The combined full block is written first, then the short block taken from the held-back
   // result.
   System.arraycopy(workBlock,0,releaseBytes,outOffset,16);
   outOffset+=16;

   System.arraycopy(tmpbock1,0,releaseBytes,outOffset,blockLeft);
  }
 }
}
