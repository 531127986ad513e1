/*
 * Holds the fields of a fixed-width command record that starts with "X" and converts it to and
 * from text. readFrom parses the fields at fixed offsets from start, and writeTo emits the same
 * layout through an OftpCommandBuilder. Protocol version and send/receive mode are stored as their
 * wire values, while the code getters and setters translate them to 0-based codes. reset restores
 * the defaults and runs in the constructor and at the start of readFrom, so fields absent from the
 * input keep default values.
 */
package WelveVex;

class SsidRecord
{
  private String remoteSsid;
  private String remotePassword;
  private String userData;
  private String ackFlag;
  private String encryptFlag;
  private String compressFlag;
  private String sendReceiveMode;
  private String keepAliveFlag;
  /**
   * Holds the wire digit 1, 2, 4 or 5; setProtocolVersion and getProtocolCode translate it to
   * codes 0 to 3.
   */
  private int protocolVersion;
  private int bufferSize;
  private int credit;
  private byte[] encryptionKey;
  
  public SsidRecord()
  {
    reset();
  }
  
  public void reset()
  {
    this.remoteSsid = "";
    
    this.remotePassword = "";
    
    this.userData = "";
    
    this.ackFlag = "Y";
    
    this.encryptFlag = "N";
    
    this.compressFlag = "N";
    
    this.sendReceiveMode = "B";
    this.keepAliveFlag = "N";
    
    this.protocolVersion = 1;
    this.bufferSize = 2048;
    this.credit = 99;
    
    // Written as the final bytes of the record by writeTo; readFrom replaces it with the one byte
    // at offset 60.
    this.encryptionKey = Constants.RECORD_TERMINATOR;
  }
  
  public String getRemoteSsid()
  {
    return this.remoteSsid;
  }
  
  public String getRemotePassword()
  {
    return this.remotePassword;
  }
  
  public String getAckFlag()
  {
    return this.ackFlag;
  }
  
  /**
   * "B" maps to 0, "S" to 1, "R" to 2, and any other value also to 0.
   */
  public int getSendReceiveModeCode()
  {
    if (this.sendReceiveMode.equalsIgnoreCase("B")) {
      return 0;
    }
    if (this.sendReceiveMode.equalsIgnoreCase("S")) {
      return 1;
    }
    if (this.sendReceiveMode.equalsIgnoreCase("R")) {
      return 2;
    }
    return 0;
  }
  
  public int getBufferSize()
  {
    return this.bufferSize;
  }
  
  public int getCredit()
  {
    return this.credit;
  }
  
  public int getProtocolCode()
  {
    // Version 1 maps to 0, 2 to 1, 4 to 2 and 5 to 3; any other version, such as 3 read from
    // input, also gives 3.
    switch (this.protocolVersion)
    {
    case 1: 
      return 0;
    case 2: 
      return 1;
    case 4: 
      return 2;
    case 5: 
      return 3;
    }
    return 3;
  }
  
  public boolean isKeepAlive()
  {
    return isYes(this.keepAliveFlag);
  }
  
  public void setRemoteSsid(String value)
  {
    this.remoteSsid = value;
  }
  
  public void setRemotePassword(String value)
  {
    this.remotePassword = value;
  }
  
  public void setAckFlag(String value)
  {
    this.ackFlag = value;
  }
  
  public void setSendReceiveMode(int mode)
  {
    if (mode == 0) {
      this.sendReceiveMode = "B";
    } else if (mode == 2) {
      this.sendReceiveMode = "R";
    } else if (mode == 1) {
      this.sendReceiveMode = "S";
    } else {
      this.sendReceiveMode = "B";
    }
  }
  
  public void setBufferSize(int size)
  {
    this.bufferSize = size;
  }
  
  public void setCredit(int value)
  {
    this.credit = value;
  }
  
  public void setProtocolVersion(int code)
  {
    // Codes outside 0 to 3 fall back to version 5, matching the default of getProtocolCode.
    switch (code)
    {
    case 0: 
      this.protocolVersion = 1;
      break;
    case 1: 
      this.protocolVersion = 2;
      break;
    case 2: 
      this.protocolVersion = 4;
      break;
    case 3: 
      this.protocolVersion = 5;
      break;
    default: 
      this.protocolVersion = 5;
    }
  }
  
  public void setKeepAlive(boolean value)
  {
    this.keepAliveFlag = toYesNo(value);
  }
  
  private boolean isYes(String value)
  {
    return value.equalsIgnoreCase("Y");
  }
  
  private String toYesNo(boolean value)
  {
    return value ? "Y" : "N";
  }
  
  /**
   * Unlike isKeepAlive, this also requires version 5 or later; a "Y" flag with version 4 gives
   * false.
   */
  public boolean isKeepAliveEnabled()
  {
    return (this.protocolVersion >= 5) && (isYes(this.keepAliveFlag));
  }
  
  public void readFrom(byte[] data, int start)
  {
    reset();
    // The version is one digit at start+1, the character after the command letter;
    // Integer.parseInt throws NumberFormatException on a non-digit here or in the other numeric
    // fields.
    this.protocolVersion = Integer.parseInt(TextCodec.bytesToLatin1StringRange(data, start + 1, 1));
    // Text fields are trimmed because writeTo pads them to their fixed widths: 25 characters for
    // the SSID and 8 for the password.
    this.remoteSsid = TextCodec.bytesToLatin1StringRange(data, start + 2, 25).trim();
    this.remotePassword = TextCodec.bytesToLatin1StringRange(data, start + 27, 8).trim();
    this.bufferSize = Integer.parseInt(TextCodec.bytesToLatin1StringRange(data, start + 35, 5));
    this.sendReceiveMode = TextCodec.bytesToLatin1StringRange(data, start + 40, 1).trim();
    this.encryptFlag = TextCodec.bytesToLatin1StringRange(data, start + 41, 1).trim();
    this.ackFlag = TextCodec.bytesToLatin1StringRange(data, start + 42, 1).trim();
    this.compressFlag = TextCodec.bytesToLatin1StringRange(data, start + 43, 1).trim();
    this.credit = Integer.parseInt(TextCodec.bytesToLatin1StringRange(data, start + 44, 3));
    // Older versions carry no keep-alive flag, so it stays "N" from reset.
    if (this.protocolVersion >= 5) {
      this.keepAliveFlag = TextCodec.bytesToLatin1StringRange(data, start + 47, 1).trim();
    }
    // User data sits at offset 52 whatever the version, since offsets 47 to 51 are the
    // flag-plus-reserved area either way.
    this.userData = TextCodec.bytesToLatin1StringRange(data, start + 52, 8).trim();
    this.encryptionKey = TextCodec.copySlice(data, start + 60, 1);
  }
  
  public void writeTo(OftpCommandBuilder writer)
  {
    writer.writeString("X");
    writer.writeString("" + this.protocolVersion);
    writer.writePaddedString(this.remoteSsid, 25, "Remote SSID code");
    writer.writePaddedString(this.remotePassword, 8, "Remote Password");
    writer.writePaddedNumber(this.bufferSize, 5, "Data Exchange Buffer Size");
    writer.writePaddedString(this.sendReceiveMode, 1, "Send/Receive Capabilities");
    writer.writeString(this.encryptFlag);
    writer.writeString(this.ackFlag);
    writer.writeString(this.compressFlag);
    writer.writePaddedNumber(this.credit, 3, "Credit");
    // Both branches emit five characters, keeping user data at offset 52 where readFrom expects
    // it.
    if (this.protocolVersion < 5)
    {
      writer.writePaddedString("", 5, "Reserved");
    }
    else
    {
      // The flag written is the combined check, so version 5 with flag "N" writes "N".
      writer.writeString(isKeepAliveEnabled() ? "Y" : "N");
      writer.writePaddedString("", 4, "Reserved");
    }
    writer.writePaddedString(this.userData, 8, "User Data");
    writer.writeBytes(this.encryptionKey);
  }
  
  public boolean isBidirectional()
  {
    return this.sendReceiveMode.equalsIgnoreCase("B");
  }
}
