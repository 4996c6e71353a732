/*
 * Profile levels for a run, plus a per-thread PrintStream slot for output.
 */
package com.dornemex.cbos.process.vm.runtime;

import java.io.PrintStream;

/**
 * 载入配置
 * 
 * 
 */
public enum Profile {
	DEBUG, PERFORMANCE, NONE;

	public static final ThreadLocal<PrintStream> OUTPUT = new ThreadLocal<PrintStream>();
}
