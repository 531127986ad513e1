package WelveVex;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Holds the broken-down fields of one time and formats them with letter patterns. A run of the
 * same letter is read as one field, and its length picks the width or the name form.
 */
public class DateFormatter {

  private static final String [] ZONE_NAMES = {
        "IDLW", "NT ", "AHST", "YST", "PST", "MST", "CST", "EST", "EDT", "", "AT ", "WAT", "GMT", "CET", "EET", "BT ", "", "", "", "", "CCT", "JST", "GST", "", "IDLE"
        };

  private static final String [] MONTH_ABBREVIATIONS = {
	"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
	};

  private static final String [] MONTH_NAMES = {
	"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"
	};

  private static final String [] DAY_ABBREVIATIONS_TWO = {
	"Su", "Mo", "Tu", "We", "Th", "Fr", "Sa"
	};

  private static final String [] DAY_ABBREVIATIONS = {
	"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"
	};

  private static final String [] DAY_NAMES = {
	"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"
	};

	private int year = 0;
	private int month = 0;
	private int day = 0;
	private int weekday = 0;
	private int hour24 = 0;
	private int minute = 0;
	private int second = 0;
	private int millisecond = 0;
	private boolean isAm = true;

	private int zoneOffset = 0;

	private boolean isNullDate (Date date) {
	  return (date == null);
	}

	/**
	 * Whole hours of the default zone's raw offset, plus one when the date (or now, if it is null)
	 * falls in daylight time. For example, -8h in summer gives -7. Integer division drops half
	 * hours, so +5:30 gives 5.
	 */
	public int computeZoneOffset (Date date) {
	  int zoneOffset = 0;
	  Calendar calendar = Calendar.getInstance ();
	  // hour offset
	  zoneOffset = calendar.get (Calendar.ZONE_OFFSET) / (60 * 60 * 1000);
	  if (calendar.getTimeZone ().inDaylightTime ((date == null) ? (new Date ()) : date))
		// add 1 to the offset
		zoneOffset++;
	  return zoneOffset;
	}

	/**
	 <p>Construct a DateFormatter for the current date.</p>
	*/
	public DateFormatter () {
	  this (false);
	}
	
	/**
	 <p>Construct a DateFormatter.</p>
	*/
	public DateFormatter(boolean setTodaysDate) {
	  this ((setTodaysDate)? new Date() : (Date)null);
	}

	/**
	 <p>Construct a DateFormatter.</p>
	*/
	public DateFormatter (Date date) {
	  // The offset is computed even for a null date, from the current time. The date fields then
	  // stay at zero.
	  this.zoneOffset = this.computeZoneOffset (date);
	  if (!this.isNullDate (date))
		this.setFromDate (date, false);
	}

	/**
	 * The zone is set after the time, so the same instant is read in UTC when useUTC is set. Month
	 * is stored as 1 to 12.
	 */
	private void setFromDate (Date date, boolean useUTC) {
	  Calendar calendar = Calendar.getInstance ();
	  calendar.setTime (date);
	  if (useUTC)
		calendar.setTimeZone (TimeZone.getTimeZone ("UTC"));

	  this.year = calendar.get (Calendar.YEAR);
	  this.month = calendar.get (Calendar.MONTH) + 1;
	  this.day = calendar.get (Calendar.DATE);
	  // DAY_OF_WEEK starts at 1 (Sunday); the day name tables start at 0
	  this.weekday = calendar.get (Calendar.DAY_OF_WEEK) - 1;
	  this.isAm = calendar.get (Calendar.AM_PM) == Calendar.AM; // java.util.Calendar.AM, .PM
	  this.hour24 = calendar.get (Calendar.HOUR_OF_DAY);
	  this.minute = calendar.get (Calendar.MINUTE);
	  this.second = calendar.get (Calendar.SECOND);
	  this.millisecond = calendar.get (Calendar.MILLISECOND);
	}

	/**
	 <p>Construct a DateFormatter for a UTC time given as text in the pattern
	 (a java.text.SimpleDateFormat pattern).</p>
	*/
	public DateFormatter (String value, String pattern) {
	  java.text.SimpleDateFormat parser = new java.text.SimpleDateFormat (pattern);
	  // The text is read as UTC. A ParseException becomes SqlException 202; other exceptions, such
	  // as a bad pattern, pass through.
	  parser.setTimeZone (TimeZone.getTimeZone ("UTC"));
	  try {
		setTimeMillis (parser.parse (value).getTime ());
	  } catch (java.text.ParseException e) {
		throw new SqlException (e, 202, "Invalid date \"" + value + "\" for the format " + pattern + ".");
	  }
	}

	/**
	 <p>This time as text in the pattern.</p>
	*/
	public String format (String pattern) {
	  TextBuffer text = new TextBuffer ();
	  format (text, pattern);
	  return text.getText ();
	}

	public void setTimeMillis (long timeMillis) {
	  // The zone offset is reset to 0 so that 'G' and 'Z' agree with the fields, which are read in
	  // UTC.
	  this.zoneOffset = 0;
	  setFromDate (new Date (timeMillis), true);
	}

	/**
	 <p>Gets 12 hour-based hour for operations.</p>
	*/
	public int getHour12 () {
	  // This also refreshes isAm from hour24. It returns 0 for both midnight and noon, for example
	  // 13 gives 1 and 12 gives 0; 'h' shows 0 as 12.
	  this.isAm = (hour24 < 12);
	  return this.hour24 + ((this.isAm)? 0 : -12);
	}

	/**
	 <p>Gets the time zone name (PST, BST, ...).</p>
	*/
	public String getZoneName () {
	  // The index is the offset hours plus 12, so -8 gives "PST" and 0 gives "GMT".
	  String s = (this.zoneOffset != 13)? ZONE_NAMES [this.zoneOffset + 12] : ZONE_NAMES [this.zoneOffset + 1];
	  return s;
	}

	/**
	 <p>Formats this time into the text using the pattern.</p>
	*/
	public int format (TextBuffer text, String pattern) {	  
	  // Never changed, so format always returns 0.
	  int index = 0;
	  int count = 0;

	  int lastPatternCharIndex = 0;
	  int patternCharIndex     = 0;          // the current index in pattern
	  char patternChar         = 0;          // the current char in pattern

	  TextBuffer patternBuffer = new TextBuffer ();
	  patternBuffer.setText (pattern);

	  for (patternCharIndex = 0; patternCharIndex < patternBuffer.length (); patternCharIndex++) { // for each pattern char
		int runLength = 1; // number of times to repeat for the current pattern.
		patternChar = patternBuffer.charAt (patternCharIndex);
		// Consumes the whole run, so "MMM" is handled once with runLength 3.
		while ((patternCharIndex + 1 < patternBuffer.length ()) && (patternBuffer.charAt (patternCharIndex + 1) == patternChar)) {
		  patternCharIndex++;
		  runLength++;
		}
		switch (patternChar) {
		  case 'G':
			int zone = this.zoneOffset;
			if (zone < 0) {
			  text.append ('-');
			  zone = -zone;
			}
			else
			  text.append ('+');
			// Sign, then zone hours in up to two digits. A run longer than two adds "00" for
			// minutes, so offset -7 with "GGG" gives "-0700".
			writeNumber (text, zone, min (runLength, 2), '0', false);
			if (runLength > 2)
			  text.append ("00");
			break;
		  case 'M': // month in year
			switch (runLength) {
			  case 1:
			  case 2:
				writeNumber (text, this.month, min (runLength, 2), '0', false);
				break;
			  case 3:
				{
				text.append (MONTH_ABBREVIATIONS [this.month - 1]);
				break;
				}
			  default:
				{
				text.append (MONTH_NAMES [this.month - 1]);
				}
			}
			break;
		  case 'd': // day in month
			writeNumber (text, this.day, min (runLength, 2), '0', false);
			break;
		  case 'D':
			switch (runLength) {
			  case 1:
				{
				text.append (DAY_ABBREVIATIONS_TWO [this.weekday]);
				break;
				}
			  case 2:
				{
				text.append (DAY_ABBREVIATIONS [this.weekday]);
				break;
				}
			  default:
				{
				text.append (DAY_NAMES [this.weekday]);
				break;
				}
			};
			break;
		  case 'y': // year field
		  case 'Y':
			switch (runLength) {
			  case 1:
			  case 2:
			  case 3:
				// gets 2 index digits
				writeNumber (text, this.year, min (runLength, 2), '0');
				break;
			  default:
				// gets 4 index digits
				writeNumber (text, this.year, min (runLength, 4), '0');
				break;
			};
			break;
		  case 'x': // millisecond field
			// Always three digits, whatever the run length.
			writeNumber (text, this.millisecond, 3, '0', false);
			break;
		  case 's': // second field
			writeNumber (text, this.second, min (runLength, 2), '0', false);
			break;
		  case 'm': // minute field
			writeNumber (text, this.minute, min (runLength, 2), '0', false);
			break;
		  case 'h':        
			int hour = this.getHour12 ();
			if (hour == 0)
			  writeNumber (text, 12, min (runLength, 2), '0', false);
			else
			  writeNumber (text, hour, min (runLength, 2), '0', false);
			break;
		  case 'H':
			writeNumber (text, hour24, min (runLength, 2), '0', false);
			break;
		  case 'a': // am/pm marker
		  case 'A':
			switch (runLength) {
			  case 1:
				{
				text.append (this.isAm? "A" : "P");
				break;
				}
			  default:
				{
				text.append (this.isAm? "AM" : "PM");
				break;
				}
			}
			break;
		  case 'Z':
			text.append (getZoneName ());
			break;
		  case '\'':
			// skip the opening quote and copy the literal text up to the closing one
			patternCharIndex++;
			while (patternCharIndex < patternBuffer.length ()) {
			  char currentChar = patternBuffer.charAt (patternCharIndex);
			  if (currentChar == '\'')
				break;
			  text.append (currentChar);
			  patternCharIndex++;
			}
			break;
		  default:
			// Any other character is copied as many times as it ran, so "--" stays "--".
			while (runLength-- > 0)
			  text.append (patternChar);
			break;
		}
	  }
	return (index);
	}

	/**
	 <p>Find the smaller of the two index values.</p>
	 */	
	/**
	 <p>A time in seconds since 1970 as UTC text in the pattern, or in the default pattern when
	 the pattern is empty.</p>
	*/
	public static String format (long seconds, String pattern, String defaultPattern) {
	  DateFormatter formatter = new DateFormatter ();
	  // The seconds are read as UTC with offset 0, so 'Z' gives "GMT". A null or empty pattern
	  // falls back to defaultPattern.
	  formatter.setTimeMillis (seconds * 1000L);
	  TextBuffer text = new TextBuffer ();
	  formatter.format (text, (pattern == null || pattern.length () == 0) ? defaultPattern : pattern);
	  return text.toString ();
	}

	/**
	 <p>The permissions of file attributes as "ls -l" shows them: the type letter (d, l, - or ?)
	 and read, write and execute for owner, group and others, as in "drwxr-x---".</p>
	*/
	public static String formatPermissions (FileAttributes attr) {
	  StringBuilder sb = new StringBuilder ();
	  // Type 2, 3 and 1 map to d, l and -. Any other type gives '?'.
	  sb.append (attr.getType () == 2 ? 'd' : attr.getType () == 3 ? 'l' : attr.getType () == 1 ? '-' : '?');
	  String letters = "rwxrwxrwx";
	  for (int i = 0; i < 9; i++)
		sb.append ((attr.getMode () & (0400 >> i)) != 0 ? letters.charAt (i) : '-');
	  return sb.toString ();
	}

	/**
	 <p>Sets the permission bits of file attributes from text as formatPermissions writes it (the
	 type letter may be left out) or as octal digits ("0750"); other text leaves them as they
	 are.</p>
	*/
	public static void applyPermissions (FileAttributes attr, String text) {
	  if (text == null)
		return;
	  String t = text.trim ();
	  if (t.matches ("[0-7]{3,4}")) {
		// Three or four octal digits replace the low twelve bits, including setuid, setgid and
		// sticky. Bits above those are kept.
		attr.setMode ((attr.getMode () & ~07777) | Integer.parseInt (t, 8));
		return;
	  }
	  if (t.length () == 10)
		t = t.substring (1);
	  if (t.length () != 9)
		return;
	  int bits = 0;
	  for (int i = 0; i < 9; i++) {
		char c = t.charAt (i);
		// Any character other than '-' sets the bit, so the letters themselves are not checked.
		if (c != '-')
		  bits |= 0400 >> i;
	  }
	  // Only the low nine bits are replaced, so special bits survive, unlike the octal form.
	  attr.setMode ((attr.getMode () & ~0777) | bits);
	}

	/**
	 <p>Whether the path names an existing directory.</p>
	*/
	public static boolean isValidDirectory (String path) {
	  return path != null && path.length () > 0 && new java.io.File (path).isDirectory ();
	}

	private static int min(int i1, int i2) {
		return (i1<=i2)? i1 : i2;
	}

	/**
	 <p>Write a number with number of leading zeros as needed.</p>
	 */
	private int writeNumber (TextBuffer s, int number, int minWidth, char padChar) {
	  return writeNumber (s, number, minWidth, padChar, true);
	}

	private int writeNumber (TextBuffer s, int number, int minWidth, char padChar, boolean truncate) {
	  TextBuffer numString = new TextBuffer ();

	  // The sign goes before the padding, so -5 at width 2 gives "-05".
	  if (number < 0) {
		s.append ("-");
		number = -number;
	  }

	  numString.append (number);

	// pad up to the minimum width
	for (int i = 0; i < minWidth - numString.length (); i++)
		s.append (padChar);
	// truncate if we are instructed to
	if (truncate && minWidth < numString.length ())
	  numString.removeChars (numString.length () - minWidth);

	return s.append (numString.getText ()).length ();
  }
}
