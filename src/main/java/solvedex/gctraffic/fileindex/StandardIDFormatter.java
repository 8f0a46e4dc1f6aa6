/*
 * Normalizes an ID by replacing listed characters, dropping any whose replacement is the zero
 * character, trimming and upper-casing it. The grouping receivers in FileIndexRegistry use it for
 * map keys and lookups, and apply lets it serve wherever a UnaryOperator is expected.
 */
package solvedex.gctraffic.fileindex;

import java.util.function.UnaryOperator;

public class StandardIDFormatter implements UnaryOperator<String>
{
    /**
     * Matched by index with REPLACE_CHARS, so both arrays must stay the same length.
     */
    static final char[] ILLEGAL_CHARS =
    {
    };

    static final char[] REPLACE_CHARS =
    {
    };

    static public String fixID(String id)
    {
        // A null ID returns null rather than an empty string; callers treat it as no ID.
        if (id==null)
        { return null; }
        StringBuilder           result  = new StringBuilder();
        for (int index=0; index<id.length(); index++)
        {
            char    ch  = id.charAt(index);
            seek_illegal:
            for (int c=0; c<ILLEGAL_CHARS.length; c++)
            {
                if (ch==ILLEGAL_CHARS[c])
                { ch    = REPLACE_CHARS[c]; break seek_illegal; }
            }

            // a replacement of '\0' drops the character
            if (ch!=0)
            { result.append(ch); }
        }
        // Trimming runs after replacement, so any spaces that replacements produce at either end
        // are removed as well.
        return result.toString().trim().toUpperCase();
    }


    public String apply(String id)
    { return fixID(id); }

}
