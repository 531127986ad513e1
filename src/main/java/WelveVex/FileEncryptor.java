package WelveVex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Encrypts and decrypts a file, a stream or a block of data with the symmetric algorithm of the
 * code the transfer components use for it: 0 AES, 1 Blowfish, 2 CAST5, 3 DES, 4 IDEA, 5 RC2,
 * 6 RC4, 7 TEA, 8 TripleDES, 9 Twofish, 10 Rijndael, 11 ChaCha20 and 12 XSalsa20, the block
 * ciphers in CBC mode with PKCS#5 padding. The key and IV are given, or derived from a password
 * (PasswordKeyDeriver, 10 iterations) in the sizes getKeySize and getIVLength give, as the
 * transfer components derive them. The result goes to the output file, or is kept for
 * getOutputData when no output file is set.
 */
class FileEncryptor extends BaseControl {
  private static final String[] NAMES = {"aes", "blowfish", "cast5", "des", "idea", "rc2", "rc4",
    "tea", "3des", "twofish", "rijndael", "chacha20", "xsalsa20"};
  private static final int[] KEY_BITS = {256, 128, 128, 64, 128, 128, 128, 128, 192, 256, 256, 256, 256};
  private static final int[] BLOCK_BITS = {128, 64, 64, 64, 64, 64, 0, 64, 64, 128, 128, 512, 512};
  // The nonce length of the stream ciphers that take one; a block cipher's IV is one block.
  private static final int[] NONCE_BYTES = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 12, 24};

  private int algorithm = 0;
  private String inputFile = "";
  private String outputFile = "";
  private InputStream inputStream = null;
  private boolean closeInputStream = true;
  private byte[] inputData = null;
  private byte[] outputData = new byte[0];
  private boolean overwrite = false;
  private byte[] key = null;
  private byte[] iv = null;
  private String password = "";

  public FileEncryptor(Object listener, Object context) {
    super(context);
  }

  public void setAlgorithm(int value) {
    if ((value < 0) || (value >= NAMES.length)) {
      throw new SqlException(202, "Invalid encryption algorithm.");
    }
    algorithm = value;
  }

  public void setInputFile(String value) {
    inputFile = (value == null) ? "" : value;
  }

  public void setOutputFile(String value) {
    outputFile = (value == null) ? "" : value;
  }

  public void setInputStream(InputStream value) {
    inputStream = value;
  }

  public void setCloseInputStream(boolean value) {
    closeInputStream = value;
  }

  public void setInputData(byte[] value) {
    inputData = value;
  }

  public byte[] getOutputData() {
    return outputData;
  }

  public void setOverwrite(boolean value) {
    overwrite = value;
  }

  public void setKey(byte[] value) {
    key = value;
  }

  public void setIV(byte[] value) {
    iv = value;
  }

  public void setIv(byte[] value) {
    setIV(value);
  }

  public void setKeyPassword(String value) {
    password = (value == null) ? "" : value;
  }

  public void setPassword(String value) {
    setKeyPassword(value);
  }

  /** The key size of the algorithm in bits. */
  public int getKeySize() {
    return KEY_BITS[algorithm];
  }

  /** The block size of the algorithm in bits; 0 for RC4. */
  public int getBlockSize() {
    return BLOCK_BITS[algorithm];
  }

  /** The IV length in bytes for a cipher of that block size: the nonce of a stream cipher. */
  public int getIVLength(int blockSize) {
    return (NONCE_BYTES[algorithm] > 0) ? NONCE_BYTES[algorithm] : blockSize / 8;
  }

  public void encrypt() {
    run(true);
  }

  public void decrypt() {
    run(false);
  }

  private void run(boolean encrypting) {
    byte[] k = key;
    byte[] v = iv;
    if (password.length() > 0) {
      k = new byte[getKeySize() / 8];
      v = new byte[getIVLength(getBlockSize())];
      PasswordKeyDeriver pbe = new PasswordKeyDeriver();
      pbe.setPassword(password);
      try {
        pbe.deriveKey(10, k, v, false);
      } catch (Exception ex) {
        throw new SqlException(2801, "Error when generating Key and IV.");
      }
    }
    if ((k == null) || (k.length == 0)) {
      throw new SqlException(2801, "A key and IV or a password must be set.");
    }
    if ((outputFile.length() > 0) && !overwrite && new File(outputFile).exists()) {
      throw new SqlException(608, "The output file \"" + outputFile + "\" exists and Overwrite is set to False.");
    }
    byte[] data = readInput();
    byte[] result;
    try {
      // The whole input is the last (or only) block: padding is added or removed here.
      result = createTransform(encrypting, k, (v == null) ? new byte[0] : v).decodeBlock(data, 0, data.length);
    } catch (SqlException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new SqlException(ex, 2801, (encrypting ? "Error during encryption: " : "Error during decryption: ")
        + SqlException.getMessageText(ex));
    }
    if (outputFile.length() > 0) {
      try (FileOutputStream out = new FileOutputStream(outputFile)) {
        out.write(result);
      } catch (IOException ex) {
        throw new SqlException(611, "Cannot write file \"" + outputFile + "\": " + SqlException.getMessageText(ex));
      }
      outputData = new byte[0];
    } else {
      outputData = result;
    }
  }

  private StreamTransform2 createTransform(boolean encrypting, byte[] k, byte[] v) throws Exception {
    if (algorithm == 12) {
      return new Salsa20BlockMode(k, v, 1, 2, 0L, 20, 1);
    }
    CipherAlgorithm cipher = CryptoFactory.createSymmetric(NAMES[algorithm]);
    CryptoUtil2.setCipherSetting(cipher, 1);
    CryptoUtil2.setCipherOption(cipher, 2);
    return encrypting ? cipher.newEncryptor(k, v) : cipher.newDecryptor(k, v);
  }

  private byte[] readInput() {
    try {
      if (inputStream != null) {
        try {
          ByteArrayOutputStream all = new ByteArrayOutputStream();
          byte[] buffer = new byte[65536];
          int n;
          while ((n = inputStream.read(buffer)) > 0) {
            all.write(buffer, 0, n);
          }
          return all.toByteArray();
        } finally {
          if (closeInputStream) {
            inputStream.close();
          }
        }
      }
      if (inputData != null) {
        return inputData;
      }
      if (inputFile.length() > 0) {
        return Files.readAllBytes(new File(inputFile).toPath());
      }
    } catch (IOException ex) {
      throw new SqlException(611, "Cannot read the input: " + SqlException.getMessageText(ex));
    }
    throw new SqlException(508, "Must provide either a file or data to encrypt/decrypt.");
  }
}
