/*
 * A Time whose toString prints its milliseconds as an elapsed duration, not a clock time; negative
 * values print "--:--:--".
 */
package com.ralvaria.rdsa;

import java.sql.Time;

public class RDSATime extends Time
{
	private static final long serialVersionUID = 1L;

	public RDSATime(long time)
	{
		super(time);
	}

	@Override
	public String toString()
	{
		long millis = getTime();
		if (millis < 0)
			return "--:--:--";
		// For example, 90061000 ms gives d=1 and daysec=3661, printed as "1.01:01:01".
		int d = (int) (millis / (24 * 3600 * 1000));
		int daysec = (int) (millis - d * (24 * 3600 * 1000L)) / 1000;
		int h = daysec / 3600;
		daysec -= h * 3600;
		int m = daysec / 60;
		int s = daysec - m * 60;

		if (d > 0)
			return String.format("%d.%02d:%02d:%02d", d, h, m, s);
		return String.format("%02d:%02d:%02d", h, m, s);
	}
}
