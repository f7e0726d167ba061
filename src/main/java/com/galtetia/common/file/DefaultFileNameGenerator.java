/*
 * Maps a name token to its value in the inherited props table, for use in building file names.
 */
package com.galtetia.common.file;

import java.util.Enumeration;

public class DefaultFileNameGenerator extends FilenameGenerator {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.galtetia.common.file.FilenameGenerator#convert(java.lang.String)
	 */
	@Override
	public String convert(String token) {
		// A null token is treated as empty, and empty keys are skipped in the scan below.
		if (token == null) {
			token = "";
		}
		String rtn = null;

		if (props != null) {
			Enumeration enumeration = props.keys();
			String key = null;
			Object val = null;
			while (enumeration.hasMoreElements()) {
				if ((key = (String) enumeration.nextElement()) != null
						&& !key.isEmpty()) {
					val = props.get(key);
					if (token.equals(key)) {
						rtn = val == null ? "" : val.toString();
						break;
					}
				}
			}

		}
		// Example: token DATE with no DATE key returns "#DATE#", while a DATE key whose value is
		// null returns an empty string.
		if (rtn == null) {
			// has no correspond token, return token with prefix and postfix #
			// symbol
			StringBuilder buf = new StringBuilder("#");
			buf.append(token).append('#');
			return buf.toString();
		}

		return rtn;
	}

}
