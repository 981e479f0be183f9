package com.ralvaria.jdbc2;

import java.io.PrintWriter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Writes formatted log records to the PrintWriter given to Driver.connect(url, info, PrintWriter).
 */
public class PrintWriterHandler extends Handler {

	private final PrintWriter writer;

	public PrintWriterHandler(PrintWriter writer) {
		this.writer = writer;
	}

	@Override
	public synchronized void publish(LogRecord record) {
		if (!isLoggable(record))
			return;
		writer.print(getFormatter().format(record));
		writer.flush();
	}

	@Override
	public void flush() {
		writer.flush();
	}

	/**
	 * The writer belongs to the caller, so it is flushed and left open.
	 */
	@Override
	public void close() {
		flush();
	}
}
