package com.fenberix.voicelive.sdk.util;

public class CharSequenceUtils {

    /**
     * <p>Returns a new <code>CharSequence</code> that is a subsequence of this 
     * sequence starting with the <code>char</code> value at the specified index.</p>
     * 
     * <p>This provides the <code>CharSequence</code> equivalent to {@link String#substring(int)}.
     * The length (in <code>char</code>) of the returned sequence is <code>length() - start</code>,
     * so if <code>start == end</code> then an empty sequence is returned.</p> 
     * 
     * @param cs  the specified subsequence, null returns null
     * @param start  the start index, inclusive, valid
     * @return a new subsequence, may be null
     * @throws IndexOutOfBoundsException if <code>start</code> is negative or if
     *  <code>start</code> is greater than <code>length()</code>
     */
    public static CharSequence subSequence(CharSequence cs, int start) {
        // A start equal to cs.length() yields an empty sequence.
        return cs == null ? null : cs.subSequence(start, cs.length());
    }
    
    
    /**
     * Same value String.indexOf and lastIndexOf return for no match, so both code paths agree.
     */
    private static final int NOT_FOUND = -1;

    /**
     * Returns the index within <code>seq</code> of the first occurrence of
     * the specified character. If a character with value
     * <code>searchChar</code> occurs in the character sequence represented by
     * <code>seq</code> <code>CharSequence</code> object, then the index of the
     * first such occurrence is returned. For values of <code>searchChar</code> in the
     * range from 0 to 0xFFFF (inclusive), this is the smallest value
     * <i>k</i> such that:
     * <blockquote><pre>
     * this.charAt(<i>k</i>) == searchChar
     * </pre></blockquote>
     * is true. For other values of <code>searchChar</code>, it is the
     * smallest value <i>k</i> such that:
     * <blockquote><pre>
     * this.codePointAt(<i>k</i>) == searchChar
     * </pre></blockquote>
     * is true. In either case, if no such character occurs in <code>seq</code>,
     * then <code>-1</code> is returned.
     * Furthermore, an empty ("") sequence will
     * return <code>-1</code>. The <code>seq</code> sequence is not
     * modified in any way.
     * 
     * <p>All indices are specified in <code>char</code> values
     * (Unicode code units).
     *
     * @param seq  the <code>CharSequence</code> to check
     * @param searchChar  a character to find
     * @param start  the start index, negative starts at the string start
     * @return the first index of the search character,
     *  -1 if no match
     */
    static int indexOf(final CharSequence seq, final int searchChar, int start) {
        // String input is delegated to String.indexOf; any other sequence is scanned one char at a
        // time below.
        if (seq instanceof String) {
            return ((String) seq).indexOf(searchChar, start);
        }
        // seq must not be null, because length() is called unconditionally.
        final int sz = seq.length();
        // A negative start is clamped to 0, as String.indexOf does; a start at or past the end
        // skips the loop and returns -1.
        if (start < 0) {
            start = 0;
        }
        for (int i = start; i < sz; i++) {
            if (seq.charAt(i) == searchChar) {
                return i;
            }
        }
        return NOT_FOUND;
    }

    /**
     * <p>Returns the index within <code>seq</code> of the first occurrence of a
     * specified subsequence. This method behaves like <code>String.indexOf(String)</code>.
     * but the third parameter <code>start</code> is required.</p>
     * 
     * @param target the target CharSequence to search
     * @param searched the subsequence to search valid
     * @param start the start position to search from
     * @return the position within the target CharSequence; -1 if the searched CharSequence does not exist
     * 
     */
    static int indexOf(final CharSequence target, final CharSequence searched, int start) {
        // Both arguments are turned into Strings, so null throws and start follows String.indexOf,
        // which treats a negative start as 0.
        return target.toString().indexOf(searched.toString(), start);
    }
    
    /**
     * <p>Returns the index within <code>seq</code> of the last occurrence of
     * the specified character. If a character with value
     * <code>searchChar</code> occurs in the character sequence represented by
     * <code>seq</code> <code>CharSequence</code> object, then the index of the
     * last such occurrence is returned. For values of <code>searchChar</code> in the
     * range from 0 to 0xFFFF (inclusive), this is the largest value
     * <i>k</i> such that:
     * <blockquote><pre>
     * this.charAt(<i>k</i>) == ch
     * </pre></blockquote>
     * is true. For other values of <code>searchChar</code>, it is the
     * largest value <i>k</i> such that:
     * <blockquote><pre>
     * this.codePointAt(<i>k</i>) == searchChar
     * </pre></blockquote>
     * is true.  In either case, if no such character occurs in <code>seq</code>
     * then <code>-1</code> is returned. Furthermore, an
     * empty ("") sequence will return <code>-1</code>.
     * 
     * <p>The <code>seq</code> <code>CharSequence</code> object is searched
     * backwards starting at the last character.</p>
     * 
     * <p>All indices are specified in <code>char</code> values
     * (Unicode code units).</p>
     *
     * @param seq  the <code>CharSequence</code> to check
     * @param searchChar  a character to find
     * @param start  the start index, negative returns -1, beyond length starts at end
     * @return the last index of the search character,
     *  -1 if no match
     */
    static int lastIndexOf(final CharSequence seq, final int searchChar, final int start) {
        // String input is delegated to String.lastIndexOf; any other sequence is scanned backwards
        // below.
        if (seq instanceof String) {
            return ((String) seq).lastIndexOf(searchChar, start);
        }
        final int size = seq.length();
        // A negative start returns -1 before any char is read.
        if (start < 0) {
            return NOT_FOUND;
        }
        int st = start;
        // A start past the end is clamped to the last index; for example length 5 and start 9 scan
        // from 4. An empty sequence gives st = -1, so the loop is skipped.
        if (start >= size) {
            st = size - 1;
        }
        for (int i = st; i >= 0; --i) {
            if (seq.charAt(i) == searchChar) {
                return i;
            }
        }
        return NOT_FOUND;
    }
    
    /**
     * <p>Returns the index within <code>seq</code> of the last occurrence of a
     * specified subsequence. This method behaves like <code>String.lastIndexOf(String)</code>.
     * but the third parameter <code>start</code> is required.</p>
     * 
     * @param target the target CharSequence to search
     * @param searched the subsequence to search for
     * @param start the start position to search from
     * @return the position within the target CharSequence; -1 if the searched CharSequence does not exist
     * 
     */
    static int lastIndexOf(CharSequence target, CharSequence searched, int start) {
        // Both arguments are turned into Strings, so null throws; start follows
        // String.lastIndexOf.
        return target.toString().lastIndexOf(searched.toString(), start);
    }

    /**
     * <p>Converts the CharSequence to a char array.</p>
     * 
     * <p>This method is meant to be a faster implementation of seq.toString().toCharArray(), by
     * checking if the input is actually a String and thus saving an object creation.</p>
     * 
     * @param seq the character sequence to convert
     * @return the created char array
     */
    static char[] toCharArray(final CharSequence seq) {
        
        // A String copies its own chars directly; other sequences are filled one char at a time.
        if (seq instanceof String) {
            return ((String) seq).toCharArray();
        } else {
            final int sz = seq.length();
            // An empty sequence gives a zero-length array, not null.
            final char[] array = new char[seq.length()];
            for (int i = 0; i < sz; i++) {
                array[i] = seq.charAt(i);
            }
            return array;
        }
    }

    /**
     * <p>Green implementation of regionMatches.</p>
     * 
     * @param cs the <code>CharSequence</code> to be processed
     * @param ignoreCase whether or not to be case insensitive
     * @param thisStart the index to start on the <code>cs</code> CharSequence
     * @param substring the <code>CharSequence</code> to be looked for
     * @param start the index to start on the <code>substring</code> CharSequence
     * @param length character length of the region
     * @return whether the region matched
     */
    static boolean regionMatches(final CharSequence cs, final boolean ignoreCase, final int thisStart, 
            final CharSequence substring, final int start, final int length)  {
        // The String path returns false for an out-of-range region; the loop below does no range
        // check, so such a region reaches charAt instead.
        if (cs instanceof String && substring instanceof String) {
            return ((String) cs).regionMatches(ignoreCase, thisStart, (String) substring, start, length);
        } else {
            int index1 = thisStart;
            int index2 = start;
            int tmpLen = length;

            // A length of zero or less never enters the loop and returns true.
            while (tmpLen-- > 0) {
                char c1 = cs.charAt(index1++);
                char c2 = substring.charAt(index2++);

                // Identical chars match without case folding, whatever ignoreCase is.
                if (c1 == c2) {
                    continue;
                }

                if (!ignoreCase) {
                    return false;
                }

                // The same check as in String.regionMatches():
                if (Character.toUpperCase(c1) != Character.toUpperCase(c2)
                        && Character.toLowerCase(c1) != Character.toLowerCase(c2)) {
                    // Comparing both upper and lower case catches pairs that agree under only one
                    // of the two mappings.
                    return false;
                }
            }

            return true;
        }
    }
}
