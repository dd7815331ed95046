package com.qz.sdk.log;

/**
 * GameLog levels, from the most output to none; the names are those the properties file uses.
 */
public enum LogLevel {
	DEBUG,
	WARNING,
	ERROR,
	CLOSE
}
