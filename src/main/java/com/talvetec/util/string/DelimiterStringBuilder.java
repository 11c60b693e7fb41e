package com.talvetec.util.string;

import java.util.LinkedList;

/**
 * Builds text from items with a delimiter between them.
 */
public class DelimiterStringBuilder {

	private final StringBuilder buffer = new StringBuilder();
	private final String delimiter;

	/** Delimiter written before the next item, null for none. */
	private String pending;

	/** Pending delimiters saved by push; a LinkedList because they may be null. */
	private final LinkedList<String> stack = new LinkedList<String>();

	/**
	 * Create builder without delimiter.
	 */
	public DelimiterStringBuilder() {
		this(null);
	}

	/**
	 * Create builder with delimiter.
	 * 
	 * @param delimiter delimiter between items
	 */
	public DelimiterStringBuilder(String delimiter) {
		this.delimiter = delimiter;
	}

	/**
	 * Append item, followed by the builder's delimiter if another item comes.
	 * 
	 * @param item item, skipped if null
	 * @return this builder
	 */
	public DelimiterStringBuilder append(String item) {
		return append(item, delimiter);
	}

	/**
	 * Append item, followed by the given delimiter if another item comes.
	 * 
	 * @param item item, skipped if null
	 * @param next delimiter before the next item
	 * @return this builder
	 */
	public DelimiterStringBuilder append(String item, String next) {
		if (item != null) {
			if (pending != null) {
				buffer.append(pending);
			}
			buffer.append(item);
			pending = next;
		}
		return this;
	}

	/**
	 * Drop the pending delimiter.
	 */
	public void clearDelimiter() {
		pending = null;
	}

	/**
	 * Save the pending delimiter and continue without one.
	 */
	public void push() {
		stack.push(pending);
		pending = null;
	}

	/**
	 * Restore the delimiter saved by the last push.
	 */
	public void pop() {
		pending = stack.pop();
	}

	@Override
	public String toString() {
		return buffer.toString();
	}
}
