package com.ralvaria.rdsa;

import java.util.Vector;

/**
 * A command that collects several texts and runs them one after the other. Created by
 * Connection.createCommandBatch.
 */
public class CommandBatch extends Command
{
	private Vector<String> commands = new Vector<String>();

	public CommandBatch(long _obj, int timeout) {
		super(_obj, timeout);
	}

	public synchronized void addCommand(String text) {
		commands.add(text);
	}

	public synchronized void clear() {
		commands.clear();
	}

	/**
	 * Returns one update count per command, in the order they were added. The batch is empty
	 * afterwards, whether it succeeded or not.
	 */
	public synchronized int[] executeBatch() throws RdsaException {
		try {
			int[] counts = new int[commands.size()];
			for (int i = 0; i < counts.length; i++) {
				setCommandText(commands.get(i));
				counts[i] = executeNonQuery();
			}
			return counts;
		} finally {
			clear();
		}
	}
}
