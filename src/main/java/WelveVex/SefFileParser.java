package WelveVex;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads SEF definition text line by line into a DatabaseObject. A line starting with "." switches
 * the current section, and parseLine uses that section to pick the FormatParser reader for each
 * following non-blank line, adding every definition read to the result. section and result are
 * reset at the start of each parse while textSection keeps its last value, so parsing two inputs
 * at once on one instance would mix their state.
 */
class SefFileParser extends ResultBase {

	public SefFileParser() {
	}

	public DatabaseObject parseFile(String filename) throws IOException {
		// A file opened here is closed when parsing ends, while a stream passed to parseStream is
		// left open for its caller; the reader there uses the platform's default charset.
		return parse(new BufferedReader(new FileReader(filename)), true);
	}

	public DatabaseObject parseStream(InputStream in) throws IOException {
		return parse(new BufferedReader(new InputStreamReader(in)), false);
	}

	private DatabaseObject result;
	// in what section is the parser currently in?
	private int section = -1;
	// in what text section is the parser currently in?
	private int textSection = -1;

	private static final int INI = 0;
	private static final int SETS = 1;
	private static final int SEGS = 2;
	private static final int COMS = 3;
	private static final int ELMS = 4;
	private static final int CODES = 5;
	private static final int TEXT = 6;
	private static final int INVALID = 7;

	private static final int TEXT_SETS = 0;
	private static final int TEXT_SEGS = 1;
	private static final int TEXT_COMS = 2;
	private static final int TEXT_ELMS = 3;

	private DatabaseObject parse(BufferedReader br, boolean closeOnFinish) throws IOException {

		int lineCounter = 0;
		try {

			section = -1;
			result = new DatabaseObject();

			String line;
			while ((line = br.readLine()) != null) {
				lineCounter++;
				// look for the new section
				if (line.startsWith(".")) {
					// Lines read before the first header see section -1 and are ignored by
					// parseLine, as are lines under an INVALID header.
					section = parseSectionHeader(line);
				} else if (line.trim().length() > 0) {
					// parse the line
					parseLine(line, lineCounter);
				}

			}
		} catch (ApiException ae) {
			// ApiExceptions pass through unchanged; any other failure is wrapped with the 1-based
			// number of the line being read.
			throw ae;
		} catch (Exception ex) {
			throw new ApiException(1000, "Error while parsing SEF file at line " + lineCounter + ": " + ApiException.getMessageText(ex));
		} finally {
			if (br != null && closeOnFinish) {
				br.close();
			}
		}

		return result;
	}

	private int parseSectionHeader(String line) {
		// The name runs from after the dot to the first space or the line's end, so ".ini x" gives
		// "INI" and ".TEXT,SEGS" gives "TEXT,SEGS".
		int wsPos = line.indexOf(' ');
		if (wsPos < 0) {
			wsPos = line.length();
		}
		String sectionName = line.substring(1, wsPos).toUpperCase();
		int result;
		if (sectionName.equals("INI")) {
			result = INI;
		} else if (sectionName.equals("SETS")) {
			result = SETS;
		} else if (sectionName.equals("SEGS")) {
			result = SEGS;
		} else if (sectionName.equals("COMS")) {
			result = COMS;
		} else if (sectionName.equals("ELMS")) {
			result = ELMS;
		} else if (sectionName.equals("CODES")) {
			result = CODES;
		} else if (sectionName.startsWith("TEXT")) {
			// For TEXT names the ending chooses the subsection passed to parseMessageLine, e.g.
			// "TEXT,SEGS" selects TEXT_SEGS; a bare "TEXT" matches no ending and is INVALID.
			if (sectionName.endsWith("SETS")) {
				textSection = TEXT_SETS;
				result = TEXT;
			} else if (sectionName.endsWith("SEGS")) {
				textSection = TEXT_SEGS;
				result = TEXT;
			} else if (sectionName.endsWith("COMS")) {
				textSection = TEXT_COMS;
				result = TEXT;
			} else if (sectionName.endsWith("ELMS")) {
				textSection = TEXT_ELMS;
				result = TEXT;
			} else {
				result = INVALID;
			}
		} else {
			result = INVALID;
		}
		return result;
	}

	private void parseLine(String line, int lineCounter) {
		StringScanner sc = new StringScanner(line, lineCounter);
		if (section == INI) {
			parseIniLine(line);
			return;
		} else if (section == SETS) {
			AbstractOptions ds = FormatParser.readSetDefinition(sc); 
			result.addDefinition(ds);
			return;
		} else if (section == SEGS) {
			AbstractOptions ds = FormatParser.readCompositeNumberWide(sc);
			result.addDefinition(ds);
			return;
		} else if (section == COMS) {
			AbstractOptions ds = FormatParser.readCompositeNumber(sc);
			result.addDefinition(ds);
			return;
		} else if (section == ELMS) {
			AbstractOptions ds = FormatParser.readElement(sc);
			result.addDefinition(ds);
			return;
		} else if (section == CODES) {
			AbstractOptions ds = FormatParser.readCodeSetDefinition(sc);
			result.addDefinition(ds);
			return;
		} else if (section == TEXT) {
			AbstractOptions ds = FormatParser.parseMessageLine(sc, textSection);
			result.addDefinition(ds);
			return;
		}
	}
	
	// INI parsing
	
	private void parseIniLine(String line) {
		// The first field sets the label, the third the name and the fourth the type, so a line
		// with fewer than four fields throws, and parse wraps that failure with its line number.
		String[] split = StringUtil.splitString(line, ",", true, true);
		result.setLabel(split[0].trim());
		result.setType(split[3].trim());
		result.setName(split[2].trim());
	}
	
}
