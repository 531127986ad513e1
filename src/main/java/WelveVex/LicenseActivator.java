/*
 * Runs console activation through findLicenseFilePath. It reads name, email and product key,
 * builds a query URL, and checks non-trial keys locally. It then downloads the license to the
 * writer set by setOutput, or else to a file found from this class's location, and verifies it
 * through the inherited getLicenseMessage. setInput must be called first, since every prompt and
 * the final key wait read from it.
 */
package WelveVex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

// Installs a license interactively: prompts for user details, downloads the license data and verifies it.

public class LicenseActivator extends LicenseManager {
	/**
	 * Null until setInput; findLicenseFilePath reads from it on every path, including its final
	 * wait.
	 */
	private BufferedReader input = null;
	/**
	 * When set, the downloaded license is written here instead of to the license file.
	 */
	private Writer output = null;
	
	public void setInput(Reader reader) {
		this.input = new BufferedReader(reader);
	}

	public void setOutput(Writer writer) {
		this.output = writer;
	}
	
  	/**
  	 * Inside a jar, the 'file:' prefix and everything from '!' on are dropped, and the fixed jar
  	 * name is replaced by the license name. From a class directory, the class path suffix is
  	 * replaced by the license file name. The result is URL-decoded, so %20 becomes a space.
  	 */
  	public String openLicenseStream() {
  		Class cls = LicenseActivator.class;
  		String path = "/" + cls.getName().replace('.', '/') + ".class";
  		String o = cls.getResource(path).getFile();
  		int p_start = 0;
  		if (o.startsWith("file:")) {
  			p_start = 5;
  		}
  		int p_end = o.indexOf("!");
  		if (p_end > -1) {
  			o = o.substring(p_start, p_end).replaceAll("acme.jdbc.mysql.jar", "acme.jdbc.mysql.lic");
  		} else { 
  			o = o.substring(p_start).replaceAll(path, "/acme.jdbc.mysql.lic");
  		}
  		return URLDecoder.decode(o);
  	}
  	
    public void findLicenseFilePath() {
    	final String URL_LICENSE = "http://lic.acme.example/lic/?prod=";
    	final String PROD_CODE = "DMRHV";
    	final String ERROR_CONTACT = "support@acme.example";
    	File licenseFile = null;
    	try {
    		try {
    			// Any failure resolving the path, such as a missing class resource, ends
    			// activation with a message.
    			licenseFile = new File(openLicenseStream());
    		} catch (Exception e) {
    			System.out.println(Messages3.format("Could not find {0}.jdbc.{1}.jar.", new Object[]{"Acme", "mysql"}));
    			return;
    		}
    	
    		PrintWriter pw = null;
    		BufferedReader br = null;
    		final String DSN = URL_LICENSE + PROD_CODE;
    		String sUrl = null;
  
    		final String ST2_ST = "SURBV";
    		final String ST2_ND = "SURPV";
    		final String ST2_RD = "SUREV";
    		try {
    			byte[] prodName;
    			byte[] productKeyBytes;
    			byte[] targetSnoBytes;
    			byte[] targetCclBytes;
    			String nodeId = getNodeId();
    			sUrl = DSN + trimChars("nodeid", nodeId);
    			sUrl += trimChars("bld", "8462");
    			System.out.println("Please enter your name and email address:");
    			String userName = lookupProductName("Name");
    			String emailAddress = lookupProductName("Email Address");
    			System.out.println();
    			System.out.println("Please enter your Product Key:");
    			System.out.println("  (you may use \"TRIAL\" as the product key to activate a trial license)");
    			String productKey = lookupProductName("Product Key");
    			// Keys longer than 60 characters are cut to 60 before being sent or checked.
    			if (productKey.length() > 60){
    				productKey = productKey.substring(0, 60);
    			}
    			sUrl += trimChars("name", userName);
    			sUrl += trimChars("email", emailAddress);
    			// TRIAL, in any letter case, skips every local key check.
    			if (productKey.equalsIgnoreCase("TRIAL")) {
    				sUrl += trimChars("a", "itrial");
    			}
    			else {
    				sUrl += trimChars("sno", productKey);
    				prodName = ("" + '\0').getBytes();
    				targetSnoBytes = "Hplmmftoq6p1alrq\0".getBytes();
    				decrypt(targetSnoBytes, (byte)PROD_CODE.charAt(2), (byte)PROD_CODE.charAt(4));
    				productKeyBytes = (productKey + '\0').getBytes();
    				decode(productKeyBytes, 0);
    				productKey = new String(productKeyBytes);
    				// Each of the three fixed strings is decoded with a NUL terminator; trim
    				// removes that terminator, giving the substrings tested below.
    				targetCclBytes = (ST2_ST + '\0').getBytes();
    				decode(targetCclBytes, 0);
    				String targetSnoString = new String(targetCclBytes).trim();
    				targetCclBytes = (ST2_ND + '\0').getBytes();
    				decode(targetCclBytes, 0);
    				String targetMailIdString = new String(targetCclBytes).trim();
    				targetCclBytes = (ST2_RD + '\0').getBytes();
    				decode(targetCclBytes, 0);
    				String targetSystemString = new String(targetCclBytes).trim();
    				// keys starting with 'X' carry the product bytes in their last six characters
    				if (prodName[0] == 0 && productKeyBytes[0] == 'X') {
    					// Decoded keys shorter than 25 bytes are rejected before any slicing.
    					if (productKeyBytes.length < 25) {
    						throw Messages3.newException("LicenseException", "You must enter a valid Product Key in order to continue.", new Object[0]);
    					}
    					prodName = new byte[7];
    					int padding = 0;
    					// Counts trailing zero bytes so the six product bytes come from just
    					// before them. Example: 30 bytes with 1 trailing zero gives product bytes
    					// 23..28 and a 23-byte key holding bytes 1..22 plus a zero.
    					for (int i = productKeyBytes.length - 1; i >= 0 && productKeyBytes[i] == 0; i--) {
    						padding++;
    					}
    					int length = productKeyBytes.length;
    					System.arraycopy(productKeyBytes, length - padding - 6, prodName, 0, 6);
    					byte[] trimmedKey = new byte[length - padding - 6];
    					trimmedKey[length - padding - 6 - 1] = 0;
    					System.arraycopy(productKeyBytes, 1, trimmedKey, 0, length - padding - 6 - 1);
    					productKeyBytes = trimmedKey;
    					// Only the leading character is dropped from the string form; its trailing
    					// product characters remain.
    					if (productKey.length() >= 1) {
    						productKey = productKey.substring(1);
    					}
    				}
    				int skipCheck = 0;
    				// If the key contains any of the three decoded strings, checkKey is not
    				// called.
    				if (productKey.indexOf(targetSnoString) > -1 || productKey.indexOf(targetMailIdString) > -1 || productKey.indexOf(targetSystemString) > -1) {
    					skipCheck = 1;
    				}
    				if (skipCheck == 0) {
    					// A nonzero result is shown as a letter, so code 1 becomes 'B' (65 + 1).
    					int errCode = checkKey(productKeyBytes, new byte[0], prodName, targetSnoBytes);
    					if (errCode != 0)
    						throw Messages3.newException("LicenseException", "Invalid product key [code: {0} nodeid: {1}].", new Object[] { Character.valueOf((char) (65 + errCode)), nodeId });
    				}
    				sUrl += trimChars("a", "xset");
    			}
    		}
    		catch (Exception e) {
    			// Input or key errors end activation before any download, so nothing is written.
    			System.out.println(Messages3.format("Error validating user input: {0}", new Object[]{e.getMessage()}));
    			System.out.println(Messages3.format("Contact {0} for further help.", new Object[]{ERROR_CONTACT}));
    			return;
    		}
    		final String STT_NON = "Error downloading license: {0}";
    		final String STT_TRD = "\r\nPlease try to activate manually by going to:";
    		final String STT_TH = "Contact {0} for further help.";
    		
    		try {
    			System.out.println();
    			System.out.println("Downloading license data...");
    			
    			// setup=true goes only into the request; sUrl stays without it for the manual
    			// activation message.
    			URL u = new URL(sUrl + trimChars("setup", "true"));
    			br = new BufferedReader(new InputStreamReader(u.openStream()));
    			if (output != null) {
    				pw = new PrintWriter(output);
    			} else {
    				// The file is created or overwritten before the response is known to be valid.
    				pw = new PrintWriter(new FileWriter(licenseFile));
    			}    			
    			String line = null;
    			StringBuffer err = null;
    			// Every line is copied to the output and also collected, each preceded by CRLF,
    			// for the error check.
    			while ((line = br.readLine()) != null) {
    				pw.println(line);
    				if (err == null) err = new StringBuffer();
    				err.append("\r\n");
    				err.append(line);
    			}
    			System.out.println("Verifying license data...");
    			// a response without registry data is an error: its first line is the manual activation URL, the rest the message
    			if ((err != null) && (err.length() > 0) && (err.indexOf("REGEDIT4") == -1)) {
    				// Skips leading whitespace, takes the first line as the URL shown to the user,
    				// then skips line breaks and throws the rest as the message. Example: CRLF u
    				// CRLF msg gives sUrl u and message msg.
    				int i = 0;
    				char ch = err.charAt(i);
    				while ((ch == '\r') || (ch == '\n') || (ch == '\t') || (ch == ' ')) {
    					ch = err.charAt(++i);
    				}
    				int startIndx = i;
    				while ((ch != '\r') && (ch != '\n')) {
    					ch = err.charAt(++i);
    				}
    				sUrl = err.substring(startIndx, i);
    				while ((ch == '\r') || (ch == '\n')) {
    					ch = err.charAt(++i);
    				}
    				String message = err.substring(i);
    				throw new Exception(message);
    			}
    		} catch (Exception e) {
    			// sUrl printed here is the server's URL when the error came from the response
    			// body.
    			System.out.println(Messages3.format(STT_NON, new Object[]{e.getMessage()}));
    			System.out.println(Messages3.format(STT_TRD));
    			System.out.println(sUrl);
    			System.out.println(Messages3.format(STT_TH, new Object[]{ERROR_CONTACT}));
    			return;
    		} finally {
    			if (br != null) {
    				try {
    					br.close();
    				} catch (IOException e) {
    				}
    			}
    			if (pw != null) {
    				// Flushed before closing so whatever was received reaches the file even on
    				// error.
    				pw.flush();
    				pw.close();
    			}
    		}

			// One-element array so the code set by getLicenseMessage can be read in the catch
			// block.
			int[] licenseCode = new int[1];
			try {
				clearCachedPath();
				getLicenseMessage(0, null, licenseCode, new String[1], false, new int[1]);
				System.out.println(Messages3.format("License installation succeeded."));
			}
			catch (Exception e) {
				char code = (char) (65 + licenseCode[0]);
				final String LN_E = "License verification failed [code: {0}]. Please try again.";
				final String LN_F = "Contact {0} for further help.";
				System.out.println(Messages3.format(LN_E, Character.valueOf(code)));
				System.out.println(Messages3.format(LN_F, new Object[]{ERROR_CONTACT}));
				// A license that fails verification is removed from disk.
				if (licenseFile.exists()) {
					licenseFile.delete();
				}
			}  
    	} finally {
    		// Runs on every exit path, including the early returns, and waits for one character of
    		// input.
    		try {
    			System.out.println();
    			System.out.println("Press any key to exit...");
    			input.read();
    		} catch (IOException e) {
    		}
    	}
	}
    
    /**
     * Prints the label as a prompt and returns the next input line, or null at end of input.
     */
    private String lookupProductName(String name) throws IOException {
    	System.out.print(name + ": ");
		return input.readLine();
	}
    
	private String trimChars(String name, String value) throws IOException {
		// Builds one query parameter with the value UTF-8 encoded; for example ("name", "A B")
		// gives "&name=A+B".
		return "&" + name + "=" + URLEncoder.encode(value, "UTF-8");
	}
}
