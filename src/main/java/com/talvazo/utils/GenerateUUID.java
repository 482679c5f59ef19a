/*
 * Assigns fresh random identifiers in each .mon.xml and .msg.xml file of one directory. The tool
 * reads options, waits for a confirming keystroke on standard input, and then parses each matching
 * file: .mon.xml files become a Policy and .msg.xml files become a MsgPolicy, each through a new
 * PolicyFactory. It can override the version and plugin name, then gives the condition set a new
 * UUID and gives every condition new condition and help text ids before storing the result. A
 * failure on one file is printed and processing continues with the next.
 */
package com.talvazo.utils;

import com.britevio.shared.Condition;
import com.britevio.shared.Conditions;
import com.britevio.shared.MsgCondition;
import com.britevio.shared.MsgConditions;
import com.britevio.shared.MsgPolicy;
import com.britevio.shared.Policy;
import com.britevio.shared.PolicyFactory;
import com.britevio.shared.PolicyParsingException;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.UUID;

/**
 * A utility class to regenerate UUIDs of policy components.
 * Of course you can force to set also the version (-setver)
 * 
 */
public class GenerateUUID {
	/**
	 * Printed next to the class name in the usage text.
	 */
	public static String m_version = "1.0";

	@SuppressWarnings("boxing")
	public static void main(String[] args) {
		// Stays as the working directory unless -d is given.
		String dir = ".";
		String setVersion = null;
		String setMPIName = null;

		// Usage is printed only when there are no arguments at all; unknown arguments are skipped
		// by the loop and the run continues.
		if (args != null && args.length > 0) {
			// Arguments are used as given, so a quoted directory or name containing spaces stays
			// one token.
			try {
				for (int i = 0; i < args.length; i++) {
					if (args[i].trim().equalsIgnoreCase("-d")) {
						// The ++i consumes the value so it is not read as a flag. A flag given as
						// the last argument makes args[++i] throw, and the outer catch turns that
						// into a stack trace and exit status 1.
						dir = args[++i];
					} else if (args[i].trim().equalsIgnoreCase("-setver")) {
						setVersion = args[++i];
						try {
							// The call only checks the format: its result is discarded, and the
							// original string is what gets set on each policy later.
							PolicyFactory.getVersionAsInt(setVersion);
						} catch (Throwable e) {
							System.err.println("policy version has invalid format: " + setVersion);
							System.err.println("Expected <major>.<minor> in ranges: [1 ... 99].[0 ... 99] i.e. 1.0, 2.99, 3.5, 4.25, etc ...");
							System.exit(1);
						}
					} else if (args[i].trim().equalsIgnoreCase("-setmpi")) {
						setMPIName = args[++i];
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
				System.exit(1);
			}
		} else {
			usage();
			System.exit(0);
		}

		File dirValues = new File(dir);
		if (!dirValues.exists()) {
			System.err.println("Directory not found: " + dir);
			System.exit(0);
		}

		System.out.println("This utility will re-generate UUIDs of all policy components.");
		System.out.println("Selected directory: " + dirValues.getAbsolutePath());
		System.out.println("Please make sure, that you have a backup of files.");

		// wait for 'y' or 'Y'
		int yes = 32;
		while (121 != yes && 89 != yes) {
			System.out.println("Please press [Y] if you want to do the operation or (CTRL-C) for exit ...");
			try {
				yes = System.in.read();
			} catch (IOException e) {
			}
			// read returns -1 once standard input has ended; without this check the loop would
			// print the prompt forever.
			if (yes == -1) {
				System.err.println("No confirmation received, operation cancelled.");
				System.exit(1);
			}
		}

		File[] dirfiles = dirValues.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(@SuppressWarnings("hiding") File dir, String name) {

				if (name.toLowerCase().endsWith(".mon.xml") || name.toLowerCase().endsWith(".msg.xml")) {
					return true;
				}
				return false;
			}
		});

		// listFiles returns null when the path is not a readable directory, so a plain file given
		// with -d ends here as well.
		if (dirfiles == null || dirfiles.length == 0) {
			System.err.println("no policies found in directory: " + dirValues.getAbsolutePath());
			System.exit(0);
		}

		for (File fileValue : dirfiles) {

			// Each file gets its own factory, so no parser state carries over between files.
			PolicyFactory pf = new PolicyFactory();

			if (fileValue.getName().toLowerCase().endsWith(".mon.xml")) {
				System.out.println("processing policy file: " + fileValue.getName());
				try {
					Policy p = pf.initPolicy(fileValue);

					if (setVersion != null) {
						p.setVersion(setVersion);
					}
					if (setMPIName != null) {
						p.setSpiName(setMPIName);
					}

					Conditions cnds = p.getConditions();
					// The set-level id is kept as a UUID object, while condition and help text ids
					// are stored as strings.
					cnds.uuid = java.util.UUID.randomUUID();
					for (Condition cond : cnds.getConditionList()) {
						cond.setConditionId(UUID.randomUUID().toString());
						cond.setHelptextId(UUID.randomUUID().toString());
					}

					try {
						// A failed save is only reported, and the loop goes on to the next file.
						pf.storePolicy(dir, p);
					} catch (Throwable e) {
						System.err.println("Error saving policy : " + p.getName());
						e.printStackTrace();
					}

				} catch (PolicyParsingException e) {
					System.err.println("Error reading policy file: " + fileValue.getName());
					e.printStackTrace();
				}
			} else {
				// Only .msg.xml names reach this branch, because the filter lets no other names
				// through.
				System.out.println("processing policy file: " + fileValue.getName());
				try {
					MsgPolicy mp = pf.initMsgPolicy(fileValue);

					if (setVersion != null) {
						mp.setVersion(setVersion);
					}
					if (setMPIName != null) {
						mp.setSpiName(setMPIName);
					}

					MsgConditions cnds = mp.getConditions();
					cnds.uuid = java.util.UUID.randomUUID();
					for (MsgCondition cond : cnds.getConditionList()) {
						cond.setConditionId(UUID.randomUUID().toString());
						cond.setHelptextId(UUID.randomUUID().toString());
					}

					try {
						pf.storePolicy(dir, mp);
					} catch (Throwable e) {
						System.err.println("Error saving policy : " + mp.getName());
						e.printStackTrace();
					}

				} catch (PolicyParsingException e) {
					System.err.println("Error reading policy file: " + fileValue.getName());
					e.printStackTrace();
				}
			}
		}
	}

	public static void usage() {
		System.out.print("com.talvazo.utils.GenerateUUID");
		System.out.println(" v " + m_version);
		System.out.println("Usage: ");
		System.out.println("java -cp nnn.jar com.talvazo.utils.GenerateUUID <parameters>");
		System.out.println("parameters:");
		System.out.println("\t-d <dir>\tsource directory with policy files");
		System.out.println("\t-setver <ver>\tforce to set version. (i.e. 1.0, 2.5, etc)");
		System.out.println("\t-setmpi <mpiName>\tforce to set Plugin Name.");
	}
}
