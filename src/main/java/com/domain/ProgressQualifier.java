/*
 * Marks a position within a span as its start, middle, end or a single element.
 */
package com.domain;

public enum ProgressQualifier {
	START,CONTINUE,END,SINGLE;
}
