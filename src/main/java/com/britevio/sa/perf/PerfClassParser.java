/*
 * Builds a DDFTable from a line-oriented spec file. Each line is trimmed and split on whitespace.
 * A CLASS line creates the table, a line with = starts a field, type lines refine that field, and
 * a blank line adds it to the table. The field being built lives in currField across lines until a
 * blank line or the end of the file.
 */
package com.britevio.sa.perf;

import com.britevio.log.RTLogger;

import java.io.FileInputStream;
import java.io.IOException;

public class PerfClassParser {

	public static void main(String[] args) {
		PerfClassParser pcp = new PerfClassParser();
		try {
			DDFTable table = pcp.parseFile("perf1.spec");
			System.out.println(table);
		} catch (IOException e) {
			RTLogger.print(4, "", e);
		}
	}


	public DDFTable parseFile(String file) throws IOException {
		StringBuilder sb = new StringBuilder();
		FileInputStream fis = null;
		byte[] h;
		try {
			fis = new FileInputStream(file);
			h = new byte[fis.available()];
			fis.read(h);
		} finally {
			if (fis != null) {
				fis.close();
			}
		}

		sb.append(new String(h));

		String[] lines = sb.toString().split("\n");
		DDFTable table = null;
		String[] words = null;

		DDFField currField = null;
		for (int i = 0; i < lines.length; i++) {
			String currLine = lines[i];

			currLine = currLine.replace("\r", "");
			currLine = currLine.trim();
			words = currLine.split("\\s+");


			// A blank line yields one empty word. The pending field is added only once a table
			// exists.
			if (words[0].length() == 0) {
				if (currField != null && table != null) {
					table.addField(currField);
					currField = null;
				}
			}
			else if (words[0].equalsIgnoreCase("CLASS") && words.length > 1) {
				// A second CLASS line replaces the table, and only the last table is returned.
				table = new DDFTable(words[1]);
			}
			else if (currLine.indexOf('=') != -1) {

				// While a field is pending, other = lines are skipped, so fields must be separated
				// by blank lines.
				if (currField != null) continue;
				String[] fieldparts = currLine.split("=");
				// Expects name = position: the line price = 3 gives a field price at position 3.
				currField = new DDFField(fieldparts[0].trim(), Integer.parseInt(words[2]));
			}
			else {
				if (words.length < 2) {
					continue;
				}

				if (words[0].equalsIgnoreCase("BOOM_DATATYPE") || words[0].equalsIgnoreCase("DATATYPE")) {
					if (currField != null) {
						currField.setType(words[1]);
					}
					// DATATYPE VARCHAR 64 sets size 64; a size that is not a number is ignored.
					if (words[1].equals(DDFField.VARCHAR) && words.length > 2) {
						if (currField != null) {
							try {
								currField.setSize(Integer.parseInt(words[2]));
							} catch (NumberFormatException e) {}
						}
					}
				} else {
					if (words[0].equalsIgnoreCase("CODA_DATATYPE") || words[1].equalsIgnoreCase("CODA_DATATYPE")) {
						// The last word decides the type: TIME gives BIGINT, other words starting
						// with UTF or TIME leave the type alone, and anything else gives DOUBLE.
						String type = words[(words.length - 1)];
						if (type.startsWith("UTF") || type.startsWith("TIME")) {
							if (type.equalsIgnoreCase("TIME")) {
								if (currField != null) {
									currField.setType(DDFField.BIGINT);
								}
							}
						} else {
							if (currField != null) {
								currField.setType(DDFField.DOUBLE);
							}
						}
					} else {
						if (words[0].equalsIgnoreCase("CODA_CATEGORYTYPE") || words[1].equalsIgnoreCase("CODA_CATEGORYTYPE")) {
							// category types leave the column type unchanged
						} else {
							if (words[0].equalsIgnoreCase("TYPE") && words[1].equalsIgnoreCase("TEXT") &&
									words[2].equalsIgnoreCase("LENGTH")) {
								if (currField != null) {
									currField.setType(DDFField.VARCHAR);
								}
								int size = 255;
								try {
									// The line TYPE TEXT LENGTH 80; yields size 80 once the
									// semicolon is removed.
									size = Integer.parseInt(words[3].replace(";", ""));
									if (currField != null) {
										currField.setSize(size);
									}
								} catch (NumberFormatException e) {}
							} else {
								if (words[0].equalsIgnoreCase("PRECISION")) {
									if (currField != null) {
										currField.setType(DDFField.DOUBLE);
									}
								}
							}
						}
					}
				}
			}
		}

		// Adds a field still pending when the file ends without a blank line.
		if (currField != null && table != null) {
			table.addField(currField);
		}

		if (table != null) {
			table.checkTable();
		}

		// Null when no CLASS line was seen.
		return table;
	}
}
