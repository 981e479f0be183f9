package com.ralvaria.rdsa;

import java.sql.Timestamp;
import java.util.TimeZone;

/**
 * A java.sql.Timestamp built from milliseconds in the local time zone,
 * which are converted to UTC using the default time zone.
 * 
 */
public class RDSADate extends Timestamp {
	private static final long serialVersionUID = 1L;

	/**
	 * Read once at class load; later changes to the default zone are not seen.
	 */
	static final TimeZone myZone = TimeZone.getDefault();

	public static RDSADate makeRDSADateFromJava(long millis) {
		return new RDSADate(utcToLocal(millis));
	}

	/**
	 * Constructs an RDSADate object
	 * @param local	Milliseconds since Java epoch in local time zome
	 */
	public RDSADate(long local) {
		super(getUTC(local));
	}

	/**
	 * Adds the zone offset at that instant, e.g. at UTC+2 a utc of 0 gives 7,200,000.
	 */
	public static long utcToLocal(long utc) {
		return utc + myZone.getOffset(utc);
	}

	/**
	 * Returns a standard Timestamp object with appropriately corrected UTC time
	 * @param localMillis Milliseconds since Java epoch in local time zone
	 * @return Timestamp in UTC
	 */
	public static Timestamp create(long localMillis) {
		return new Timestamp(getUTC(localMillis));
	}
	
	/**
	 * Inverse of utcToLocal, with the offset looked up at the local value.
	 */
	private static long getUTC(long ltime) {
		return ltime - myZone.getOffset(ltime);
	}
}
