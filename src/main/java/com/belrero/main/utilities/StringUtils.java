package com.belrero.main.utilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Vector;

public class StringUtils {

	/**
	 * Keeps empty pieces and matches the char literally: "a,,b," on ',' gives "a", "", "b", "".
	 * Empty input gives one empty string.
	 */
	public static String[] split(String str, char chr) {
		int count = 0;
		int last = 0;
		int i;
		for (i = 0; i < str.length(); i++) {
			if (str.charAt(i) == chr) count++;
		}
		String[] rv = new String[count+1];
		count = 0;
		for (i = 0; i < str.length(); i++) {
			if (str.charAt(i) == chr) {
				rv[count] = str.substring(last,i);
				last = i + 1;
				count++;
			}
		}
		rv[count] = str.substring(last,str.length()); 
		return rv;
	}
	
	public static String format(String format, String arg1) {
		return format(format, new String[] { arg1 });
	}

	public static String format(String format, String arg1, String arg2) {
		return format(format, new String[] { arg1, arg2 });
	}

	public static String format(String format, String arg1, String arg2, String arg3) {
		return format(format, new String[] { arg1, arg2, arg3 });		
	}
	
	/**
	 * Replaces each {n} with args[n], so "{1}-{0}" with "a", "b" gives "b-a". A '{' with no later
	 * '}' ends substitution and the rest is copied as is. Non-numeric text between braces throws
	 * NumberFormatException; an index past args throws ArrayIndexOutOfBoundsException.
	 */
	public static String format(String format, String[] args) {
		StringBuffer sb = new StringBuffer(format.length()*2);
		int lastPos = 0;
		while (true) {
			int startFmtPos = format.indexOf('{', lastPos);
			if (startFmtPos > -1) {
				int endFmtPos = format.indexOf('}', startFmtPos);
				if (endFmtPos > -1) {
					String preSegment = format.substring(lastPos, startFmtPos);
					String fmtSegment = format.substring(startFmtPos + 1, endFmtPos);
					int argIndex = Integer.parseInt(fmtSegment);
					sb.append(preSegment);
					sb.append(args[argIndex]);										
					lastPos = endFmtPos + 1;
				} else break;
			} else break;
		}
		if (lastPos < format.length()) {
			sb.append(format.substring(lastPos));
		}
		return sb.toString();
	}
	
	/**
	 * Unlike split, empty fields are dropped: "a,,b," gives "a", "b", and "" gives an empty array.
	 * Quotes get no special handling.
	 */
	public static String[] splitCSV(String strSource) {

        Vector v = new Vector();
        int indexStart = 0;
        int indexEnd = strSource.indexOf(',');
        if (indexEnd != -1) {

	        while (indexEnd != -1) {
	        	String s = strSource.substring(indexStart, indexEnd);
	        	if(s.length() > 0) {
	        		v.addElement(s);
	        	}
	        	indexStart = indexEnd + 1;
	            indexEnd = strSource.indexOf(',', indexStart);
	        }
	        if(indexStart != strSource.length()) {
	            String s = strSource.substring(indexStart);
	            if(s.length() > 0) {
	            	v.addElement(s);
	            }
	        }
        } else {
        	// only one array element, so add it
        	if(strSource.length() > 0) {
        		v.addElement(strSource);
        	}
        }

        String[] result = new String[v.size()];
        v.copyInto(result);
        return result;

    }

	/**
	 * Sanitize and convert an app version string to a double.
	 * @param strVersion The string representation of the app version.
	 * @return The version in a consistent double format.  Will return -1
	 * if parsing failed for some reason.
	 */
	public static double getVersionFromString(String strVersion) {
		
		// Sanity check the actual version and convert to
		// double format for simple version comparison.
		// Format of currentAppVersion should be "X.X.X.X" or "X.XX", where
		// the first number is primary/major release version, and the other
		// numbers indicate more minor version info, like bug-fix or build 
		// numbers.
		String strRawAppVersion = strVersion.trim();
		String strAppVersion = strRawAppVersion;
		// Find the first decimal point
		int intFirstDecimalIndex = strRawAppVersion.indexOf('.');
		if(intFirstDecimalIndex > -1) {
			// Splice out the rest of the numbers
			String strMinorAppVersion = strRawAppVersion.substring(intFirstDecimalIndex + 1);
			// Strip all but the first decimal
			int intSecondDecimalIndex = strMinorAppVersion.indexOf('.');
			if(intSecondDecimalIndex > -1) {
				String strProcessedMinorAppVersion = "";
				// Strip all decimal points, not just second one
				for(int i = 0; i < strMinorAppVersion.length(); i++) {
					if(strMinorAppVersion.charAt(i) != '.') {
						strProcessedMinorAppVersion += strMinorAppVersion.charAt(i);
					}
				}
				strMinorAppVersion = strProcessedMinorAppVersion;
			}
			// Re-assemble the full double version value
			strAppVersion = strAppVersion.substring(0, intFirstDecimalIndex + 1) + strMinorAppVersion;
		}
		// Convert the version to a double for numeric comparison
		// of program versions.
	   	try {
	   		return Double.parseDouble(strAppVersion);
		} catch(NumberFormatException ex) {
			ex.printStackTrace();
			// Empty or non-numeric input, such as "" or "1.2b", returns -1.
			return -1;
		}
	}
	
	/**
	 * Converts an input stream to a string value.
	 * @param is The inputstream for data retrieved from a remote connection.
	 * @return String value of the data retrieved from the remote connection.
	 * @throws IOException
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
	    // A null stream gives an empty string; the stream is closed even when reading fails. Bytes
	    // are decoded as UTF-8.
	    if (is != null) {
	        Writer writer = new StringWriter();
	
	        char[] buffer = new char[1024];
	        try {
	            Reader reader = new BufferedReader(
	                    new InputStreamReader(is, "UTF-8"));
	            int n;
	            while ((n = reader.read(buffer)) != -1) {
	                writer.write(buffer, 0, n);
	            }
	        } finally {
	            is.close();
	        }
	        return writer.toString();
	    } else {
	        return "";
	    }
	}
}
