/*
 * Command-line entry point that parses the arguments into options and runs exactly one action. It
 * checks the hostname, info, version and activate options in that order, so the first one present
 * wins. With no arguments it opens a connection dialog, and any other arguments start the remoting
 * service with the parsed options. Any exception prints its message and ends the process with exit
 * status -1.
 */
package cdata.jdbc.mysql;

import WelveVex.CommandLineTool;
import WelveVex.ConnectionDialog2;
import WelveVex.DriverConstants;
import WelveVex.JdbcRemotingService;
import WelveVex.LicenseActivator;
import WelveVex.LicenseManager;
import WelveVex.NameValueList;

import java.io.InputStreamReader;

public class MySQLDriverMain {
    
    public static void main(String[] args) {
		try {
			
			// parse command-line options
			NameValueList options = CommandLineTool.parseArgs(args);
		
			// get computer name for license activation
			if (options.contains(CommandLineTool.OPT_HOSTNAME)) {
				String hostname = "00000000";
				Exception ex = null;
				// A hostname failure is held rather than thrown, so a node ID is still printed
				// from the default value before the error is reported.
				try { hostname = LicenseManager.getHostname(); } catch (Exception e) { ex = e; }
				String nodeId = LicenseManager.getNodeId(hostname);
				System.out.println("Hostname: " + hostname + "\tNodeId: " + nodeId);
				if (ex != null)
					System.out.println("Error getting hostname: " + ex.getMessage());				
			} else if (options.contains(CommandLineTool.OPT_INFO)) {
				
				String HelpURL = DriverConstants.getDriverInfo("HelpURL");			
				String sku = DriverConstants.getDriverInfo("SKU");
				System.out.println("8462\r\nSKU: "+sku+"\r\nHelp URL: "+HelpURL);			
				
			// get driver version
			} else if (options.contains(CommandLineTool.OPT_VERSION)) {
				
				System.out.println("\r\nAcme JDBC Driver for MySQL 2022 (Build: 22.0.8462.0)\r\nCopyright (c) 2023 Acme Labs Corp. - All rights reserved.");
				
			// activate this evaluation driver
			} else if (options.contains(CommandLineTool.OPT_ACTIVATE)) {
				LicenseActivator activator = new LicenseActivator();
				
				activator.setInput(new InputStreamReader(System.in));				
				
				activator.findLicenseFilePath();
					
			}
			
			// No arguments: show the connection dialog.
			else if (args == null || args.length == 0) { 
				new ConnectionDialog2("en").show();
			} else {
				// Reached only when arguments exist but none of the four options matched.
				CommandLineTool.runService(new JdbcRemotingService(), options, "Acme JDBC Driver For MySQL 2022");
			}
		} catch(Exception ex) {
			System.out.println("Error: " + ex.getMessage());
			System.exit(-1);
		}		
		return;	
    }
	
}
