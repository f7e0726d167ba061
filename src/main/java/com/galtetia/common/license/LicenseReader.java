/*
 * Validates a license file and keeps its fields in static state shared by every caller. validate
 * is the entry point. Once an unlimited license has been seen, it returns at once. Otherwise it
 * reloads the file when its modification time has advanced and then checks expiry again.
 * loadLicense reads key:value lines and decodes the License Key. It requires the key's first four
 * lines to match the Customer, Expiration, Licensed IP and Service Limitation entries, then checks
 * expiry and the local host address.
 */
package com.galtetia.common.license;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

public final class LicenseReader {
	private static boolean unlimited = false;
	private static String customer = null;
	private static String licensedIp = null;
	private static String expiration = null;
	private static String licenseKey = null;
	private static String serviceLimitation = null;
	/**
	 * Modification time of the last accepted file; 0 forces the next call to parse the file.
	 */
	private static long   lastModified=0;
	
	
	private static synchronized void loadLicense(String file) throws LicenseException {
		File f=new File(file);
		if( f.exists() == false) {
			throw new LicenseException("The license file does not exist.["+file+"]");
		}else if( f.lastModified() <= lastModified) {
			return;
		}
		// Recorded before parsing; the finally block sets it back to 0 if any check fails.
		lastModified=f.lastModified();
		boolean loaded = false;
		
		try {
			BufferedReader fr = new BufferedReader(new FileReader(file));
			String line = "";

			while ((line != null) && ((line = fr.readLine()) != null)) {

				// "#" 시작하는 string은 무시.
				if ((line.trim().startsWith("#") == true)) {
					continue;
				} else {
					// Only lines with exactly one colon are used. A value containing a colon is
					// skipped. So is an empty value, since split drops the trailing empty part.
					String[] entry = line.split(":");

					if (entry.length != 2) {
						continue;
					} else {
						for (int i = 0; i < entry.length; i++) {
							entry[i] = entry[i].trim();
						}
					}
					// Fields are only ever overwritten, so a key missing from a reloaded file
					// keeps its earlier value.
					if (entry[0].trim().equals("Customer") == true) {
						customer = entry[1];
					}
					if (entry[0].trim().equals("Expiration") == true) {
						expiration = entry[1];
					}
					else if (entry[0].trim().equals("Licensed IP") == true) {
						licensedIp = entry[1];
					}
					else if (entry[0].trim().equals("License Key") == true) {
						licenseKey = entry[1];
					}
					else if ( entry[0].trim().equals("Service Limitation") == true ) {
						serviceLimitation = entry[1];
					}
				}
			}
			fr.close();

			// 라이센스 키가 있는지 전수 검사 한다.
			if ((customer == null ) || (customer.trim().length() <= 0 )) {
				throw new LicenseException("Customer info not found");
			}
			if ( (expiration == null) || (expiration.trim().length() <= 0 )) {
				throw new LicenseException("Expiration info not found");
			}
			if ( (licensedIp == null) || (licensedIp.trim().length() <= 0 )) {
				throw new LicenseException("Licensed IP info not found");
			}
			if ( (licenseKey == null) || (licenseKey.trim().length() <= 0 )) {
				throw new LicenseException("License Key info not found");
			}
			if ( (serviceLimitation == null) || (serviceLimitation.trim().length() <= 0 )) {
				throw new LicenseException("Service Limitation info not found");
			}

			// the license key is hex of a base64 text holding the license lines
			byte[] orgBytes = Base64Codec.fromHex(licenseKey.toUpperCase());
			byte[] decode = Base64Codec.decode(orgBytes);
			// A null from decode fails here, and a key with fewer than four lines fails on
			// indexing below; validate wraps both runtime exceptions as LicenseException.
			String serial = new String(decode);

			String[] decodeKey = serial.split("\n");
			
			for (int i = 0; i < decodeKey.length; i++) {
				decodeKey[i] = decodeKey[i].trim();
			}

			// validate
			if (decodeKey[0].equals(customer) == false) {
				throw new LicenseException("different company..."+"["+customer+"]["+decodeKey[0]+"]");
			}
			if (decodeKey[1].equals(expiration) == false) {
				throw new LicenseException("expire date different "+expiration);
			}
			if (decodeKey[2].equals(licensedIp) == false) {
				throw new LicenseException("ip is different "+licensedIp);
				}
			
			if (!decodeKey[3].equals(serviceLimitation)) {
				throw new LicenseException("service limitation is different "+serviceLimitation);
			}
			// 만기일 체크!
			if (decodeKey[1].equalsIgnoreCase("never") == false) {
				checkExpiration();
			}
			
			// Unless the licensed IP is "enterprise", some local interface must have a host name
			// or address equal to it, ignoring case.
			if ( !decodeKey[2].equalsIgnoreCase("enterprise")) {
				boolean ok = false;
				Enumeration en = NetworkInterface.getNetworkInterfaces();
				while ( en.hasMoreElements() ) {
					NetworkInterface nic = (NetworkInterface)en.nextElement();
					Enumeration ee = nic.getInetAddresses();
					while ( ee.hasMoreElements()) {
						InetAddress addr = (InetAddress)ee.nextElement();
						String host=addr.getHostName();
						String hostip=addr.getHostAddress();
						if ( host.equalsIgnoreCase(licensedIp) || hostip.equalsIgnoreCase(licensedIp)) {
							ok = true;
						}
					}
				}
				if ( !ok ) {
					throw new LicenseException("not licensed ip address");
				}
			} else {
				// This returns before loaded is set, so lastModified is reset, but the unlimited
				// flag makes validate skip loading from then on.
				if ( (decodeKey[1].equalsIgnoreCase("never")) && decodeKey[3].equals("999999")) {
					unlimited=true;
					return;
				}
			}
			loaded = true;
		} catch (FileNotFoundException fe) {
			throw new LicenseException("license file doesn't exist", fe);
		} catch (IOException fe) {
			throw new LicenseException("failed to read license file", fe);
		} finally {
			// a file that failed validation must be read again on the next call
			if ( !loaded ) {
				lastModified = 0;
			}
		}

	}
	
	
	private static void checkExpiration() throws LicenseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ParsePosition p = new ParsePosition(0);
		if ( "never".equals(expiration)) {
			return ;
		}
		// Expiration is read as yyyy-MM-dd and holds through 23:59:59 of that day in the default
		// time zone. An unparsable date gives null here and a NullPointerException, which validate
		// wraps.
		Date expire = sdf.parse(expiration + " 23:59:59", p);
		Calendar cal = Calendar.getInstance();
		if (expire.getTime() < cal.getTimeInMillis()) {
			throw new LicenseException("license is expired");
		}
	}
	
	public static int getServiceLimitation(String file ) throws LicenseException {
		LicenseReader.validate(file);
		try {
			// Non-numeric text is reported as a LicenseException.
			int value = Integer.parseInt(serviceLimitation.trim());
			return value;
		} catch ( Exception e ) {
			throw new LicenseException("service limitation value is not valid");
		}
	}
	
	public static boolean validate(String file) throws LicenseException {
		try {
			if ( unlimited) return true;
			loadLicense(file);
			// Runs even when the file was unchanged, so an expiry passing while the program runs
			// is still caught.
			checkExpiration();
			return true;
		} catch ( Exception e ) {
			if ( e instanceof LicenseException ) {
				throw (LicenseException)e;
			}
			throw new LicenseException("failed to validate license file[" + e.toString() + "]", e);
		}
	}
}
