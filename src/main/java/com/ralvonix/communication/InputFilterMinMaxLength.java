/*
 * Length filter that Android calls on each edit with the new text source[start,end) and the span
 * [dstart,dend) of dest that it replaces.
 */
package com.ralvonix.communication;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps the length of a field's text between min and max: typing past max keeps only what fits,
 * and an edit that would leave fewer than min characters is refused.
 */
public class InputFilterMinMaxLength implements InputFilter {

	private final int min;
	private final int max;

	public InputFilterMinMaxLength(int min, int max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// For example, 10 characters with 2 of them selected leaves kept at 8.
		int kept = dest.length() - (dend - dstart);
		if (kept + (end - start) < min) {
			// Handing back the replaced span cancels the edit.
			return dest.subSequence(dstart, dend);
		}
		int room = max - kept;
		if (room >= end - start) {
			return null;
		}
		// With max 10, kept 8 and 5 characters pasted, only the first 2 go in.
		return room <= 0 ? "" : source.subSequence(start, start + room);
	}
}
