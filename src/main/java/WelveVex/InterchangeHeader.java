package WelveVex;

import java.util.Vector;

/**
 * Header fields of one interchange; string fields default to empty, not null.
 */
public class InterchangeHeader
{
  /*
   * The raw identification bytes
   */
  private byte []rawBytes = Constants.DEFAULT_BYTES;
  /*
   * Status code of the interchange
   */
  private int code = 0;
  /*
   * The interchange sender ID
   */
  private String sender = "";
  /*
   * The interchange receiver ID
   */
  private String receiver = "";
  /*
   * The interchange control number
   */
  private String interchangeId = "";
  /*
   * The group control number
   */
  private String groupId = "";
  /*
   * The interchange version
   */
  private String version = "";
  /*
   * Control number
   */
  private String controlNumber = "";
  /*
   * Date
   */
  private String dateValue = "";
  /*
   * Time
   */
  private String timeValue = "";
  /*
   * Test Indicator
   */
  private String testIndicator = "";
  /*
   * Usage Indicator
   */
  private String usageIndicator = "";
  /*
   * Application Sender Code
   */
  private String applicationSender = "";
  /*
   * Application Receiver Code
   */
  private String applicationReceiver = "";
  /*
   * The interchange standard
   */
  private String standard = "";
  /*
   * If this interchange is enabled
   */
  private boolean enabled = false;
  /*
   * Title (or short description) of this interchange
   */
  private String title = "";
  /*
   * Detailed description of this interchange
   */
  private String subtitle = "";
  /*
   * List of the segments in the interchange
   */
  private Vector segments = new Vector();
  
  /**
   * Package-private so that only this package creates headers.
   */
  InterchangeHeader()
  {
  }
  /**
   * 
   * @return the title of this interchange
   */
  public String getTitle()
  {
    return this.title;
  }
  /**
   * Sets the title (short description) of this interchange
   * 
   * @param title Title of this interchange
   */
  public void setTitle(String title)
  {
    this.title = title;
  }
  /**
   * 
   * @return the detailed description of this interchange
   */
  public String getSubtitle()
  {
    return this.subtitle;
  }
  /**
   * Sets the detailed description of this interchange
   * 
   * @param subtitle description of this interchange
   */
  public void setSubtitle(String subtitle)
  {
    this.subtitle = subtitle;
  }
  /**
   * Returns the raw identification bytes
   * 
   * @return the raw identification bytes assigned to the interchange
   */
  public byte[] getRawBytes()
  {
    // The stored array is returned directly, so changes by the caller affect this header.
    return this.rawBytes;
  }
  /**
   * Sets a copy of the raw identification bytes assigned to the interchange
   * 
   * @param iid the raw identification bytes assigned to the interchange
   */
  public void setRawBytes(byte []iid)
  {
    // Copied so that later changes to the caller's array do not alter the header.
    this.rawBytes = TextCodec.copyOf(iid);
  }
  /**
   * Returns the interchange sender ID
   * 
   * @return the interchange sender ID
   */
  public String getSender()
  {
    return this.sender;
  }
  /**
   * Sets the interchange sender ID
   * 
   * @param id the interchange sender ID
   */
  public void setSender(String id)
  {
    this.sender = id;
  }
  /**
   * Returns the interchange receiver ID
   * 
   * @return the interchange receiver ID
   */
  public String getReceiver()
  {
    return this.receiver;
  }
  /**
   * Sets the interchange receiver ID
   * 
   * @param id sets the interchange receiver ID
   */
  public void setReceiver(String id)
  {
    this.receiver = id;
  }
  /**
   * Returns the <code>Vector</code> containing the segments in the interchange
   * 
   * @return <code>Vector</code> containing the segments in the interchange
   */
  public Vector getSegments()
  {
    // The stored Vector is returned directly, not copied.
    return this.segments;
  }
  /**
   * Sets the <code>Vector</code> containing the segments in the interchange
   * 
   * @param v <code>Vector</code> containing the segments in the interchange
   */
  public void setSegments(Vector v)
  {
    // Stores the caller's Vector as given, so both sides share it.
    this.segments = v;
  }
  /**
   * Returns the interchange control number
   * 
   * @return the interchange control number
   */
  public String getInterchangeId()
  {
    return this.interchangeId;
  }
  /**
   * Sets the interchange control number
   * 
   * @param id the <code>String</code> representing the control number of the interchange 
   */
  public void setInterchangeId(String id)
  {
    this.interchangeId = id;
  }
  /**
   * Returns the group control number
   * 
   * @return the group control number
   */
  public String getGroupId()
  {
    return this.groupId;
  }
  /**
   * Sets the group control number
   * 
   * @param id the group control number
   */
  public void setGroupId(String id)
  {
    this.groupId = id;
  }
  /**
   * Returns the interchange version
   * 
   * @return the interchange version
   */
  public String getVersion()
  {
    return this.version;
  }
  /**
   * Sets the interchange version
   * 
   * @param ver the interchange version
   */
  public void setVersion(String ver)
  {
    this.version = ver;
  }
  /**
   * Returns the status code of the interchange
   * 
   * @return the status code
   */
  public int getCode()
  {
    return this.code;
  }
  /**
   * Sets the status code of the interchange
   * 
   * @param code the status code
   */
  public void setCode(int code)
  {
    this.code = code;
  }
  /**
   * Returns the <code>String</code> for the Control Number
   * 
   * @return the Control Number
   */
  public String getControlNumber()
  {
    return this.controlNumber;
  }
  /**
   * Sets the Control Number
   * 
   * @param number <code>String</code> for the Control Number
   */
  public void setControlNumber(String number)
  {
    controlNumber = number;
  }
  /**
   * Returns a <code>String</code> for the Date Value
   * 
   * @return Date Value
   */
  public String getDateValue()
  {
    return this.dateValue;
  }
  /**
   * Sets the Date Value
   * 
   * @param value <code>String</code> for the Date Value
   */
  public void setDateValue(String value)
  {
    this.dateValue = value;
  }
  /**
   * Returns the <code>String</code> for the Time Value
   * 
   * @return the Time Value
   */
  public String getTimeValue()
  {
    return timeValue;
  }
  /**
   * Sets the Time Value
   * 
   * @param value <code>String</code> for the Time Value
   */
  public void setTimeValue(String value)
  {
    this.timeValue = value;
  }
  /**
   * Returns the <code>String</code> for the Test Indicator Value
   * 
   * @return the Test Indicator Value
   */
  public String getTestIndicator()
  {
    return testIndicator;
  }
  /**
   * Sets the Test Indicator Value
   * 
   * @param value <code>String</code> for the Test Indicator Value
   */
  public void setTestIndicator(String value)
  {
    this.testIndicator = value;
  }
  /**
   * Returns the <code>String</code> for the Usage Indicator Value
   * 
   * @return the Usage Indicator Value
   */
  public String getUsageIndicator()
  {
    return usageIndicator;
  }
  /**
   * Sets the Usage Indicator Value
   * 
   * @param value <code>String</code> for the Usage Indicator Value
   */
  public void setUsageIndicator(String value)
  {
    this.usageIndicator = value;
  }
  /**
   * Returns the <code>String</code> for the Application Sender Code
   * 
   * @return the Application Sender Code
   */
  public String getApplicationSender()
  {
    return this.applicationSender;
  }
  /**
   * Sets the Application Sender Code
   * 
   * @param code <code>String</code> for the Application Sender Code
   */
  public void setApplicationSender(String code)
  {
    this.applicationSender = code;
  }
  /**
   * Returns the <code>String</code> for the Application Receiver Code
   * 
   * @return the Application Receiver Code
   */
  public String getApplicationReceiver()
  {
    return this.applicationReceiver;
  }
  /**
   * Sets the Application Receiver Code for the interchange
   * 
   * @param code <code>String</code> for the Application Receiver Code
   */
  public void setApplicationReceiver(String code)
  {
    this.applicationReceiver = code;
  }
  /**
   * Returns the <code>String</code> representing the interchange standard
   * 
   * @return the <code>String</code> representing the interchange standard
   */
  public String getStandard() 
  {
    return this.standard;
  }
  /**
   * Sets the interchange standard.
   * 
   * @param standard the interchange standard
   */
  public void setStandard(String standard)
  {
    this.standard = standard;
  }
  /**
   * Returns true if this interchange is enabled
   * 
   * @return boolean indicating if the interchange is enabled
   */
  public boolean isEnabled()
  {
    return enabled;
  }
  /**
   * Sets whether this interchange is enabled
   * 
   * @param enabled boolean indicating whether the interchange is enabled
   */
  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }
}
