package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.IdDesc;

import java.util.function.Consumer;

public class DelimitedLineBuilder
{
    public interface ConsumerWithLength extends Consumer<String>
    {
        public int length();

        public int numberOfFields();
    }

    /**
     * Keeps the text built so far and the field count shared by every appender.
     */
    public static abstract class ConsumerWithLengthImpl implements ConsumerWithLength
    {
        protected final StringBuilder result = new StringBuilder();
        protected int                 fields;

        /**
         * Return the number of fields appended so far.
         */
        public final int numberOfFields()
        {
            return fields;
        }

        @Override
        public final String toString()
        {
            return result.toString();
        }

        /**
         * Get the length of the delimited string that will be generated.
         *
         * @return the length
         */
        public final int length()
        {
            return result.length();
        }
    }

    abstract static class AbstractCountedAppender extends ConsumerWithLengthImpl
    {
        protected abstract void appendDelimiter();

        @Override
        public void accept(String value)
        {
            // A delimiter goes before every field except the first, so a null value still takes a
            // position and counts as a field.
            if (fields > 0)
                appendDelimiter();
            fields++;
            if (value != null)
                result.append(value);
        }
    }

    /**
     * Counted appenders keep empty fields, so "a", null, "b" with ',' gives "a,,b" and three
     * fields.
     */
    static class StringDelimitedByCount extends AbstractCountedAppender
    {
        private final String delim;

        public StringDelimitedByCount(String DELIM)
        {
            this.delim = DELIM;
        }

        protected void appendDelimiter()
        {
            result.append(delim);
        }
    }

    static class CharDelimitedByCount extends AbstractCountedAppender
    {
        private final char delim;

        public CharDelimitedByCount(char DELIM)
        {
            this.delim = DELIM;
        }

        protected void appendDelimiter()
        {
            result.append(delim);
        }
    }

    /**
     * Use a delimiter *between* each added string.
     */
    static class AppendStrings extends ConsumerWithLengthImpl
    {
        private final String DELIM;

        public AppendStrings(String delim)
        {
            this.DELIM = delim;
        }

        /*
         * @param value can be null, in which case length is not incremented and
         * the delim is not appended.
         */
        @Override
        public void accept(String value)
        {
            // A null is dropped and not counted.
            if (value == null)
                return;
            // The delimiter depends on the text length, not the field count, so an empty first
            // string adds no delimiter before the next one, and "" followed by "x" gives "x" with
            // two fields.
            if (result.length() > 0)
                result.append(DELIM);
            result.append(value);
            ++fields;
        }
    }

    /**
     * A delimiter *between* each string to enclose each added string in single
     * quotes. Mainly used for items for SQL parameter lists that can be
     * referenced using ? characters.
     *
     * Uses ', ' as the delimiter and ' as the enclosing character.
     */
    public static class AppendStringParamsIgnoreNulls extends ConsumerWithLengthImpl
    {
        private final char   QUOTEMARK;
        private final String FIELD_DELIM = ", ";

        AppendStringParamsIgnoreNulls(char quotemark)
        {
            QUOTEMARK = quotemark;
        }

        public void appendAll(String[] values)
        {
            for (int i = 0; i < values.length; i++)
                accept(values[i]);
        }

        public void appendAll(Iterable<String> values)
        {
            for (String value : values)
                accept(value);
        }

        /**
         * Param can be null which will do nothing.
         */
        @Override
        public void accept(String value)
        {
            if (value == null)
                return;
            // As with AppendStrings, the separator depends on the text length; a quoted value is
            // never empty, so every non-null value after the first gets a separator.
            if (result.length() > 0)
                result.append(FIELD_DELIM);
            result.append(QUOTEMARK);
            // double any embedded quotemark so the value cannot end the quoted literal
            result.append(value.replace(String.valueOf(QUOTEMARK), String.valueOf(QUOTEMARK) + QUOTEMARK));
            result.append(QUOTEMARK);
            ++fields;
        }
    }

    /**
     * Extends CharDelimited to add quotemarks around added String objects and
     * gives us a method for adding Objects. Null values are converted to the
     * defined null string.
     */
    public static class CountedAsQuotedStrings extends CharDelimitedByCount
    {
        private final String replaceNull;

        protected CountedAsQuotedStrings(char DELIM, String replaceNull)
        {
            super(DELIM);
            this.replaceNull = replaceNull;
        }

        public void addObject(Object v)
        {
            if (v != null)
            {
                // Only String values are quoted, and embedded double quotes are not escaped; other
                // objects are written with toString() and no quotes.
                if (v instanceof String)
                {
                    StringBuilder field = new StringBuilder();
                    field.append('"');
                    field.append((String) v);
                    field.append('"');
                    accept(field.toString());
                }
                else
                {
                    accept(v.toString());
                }
            }
            else
            {
                // With an empty replaceNull a null gives an empty field that still keeps its
                // delimiter.
                accept(replaceNull);
            }
        }
    }

    public static ConsumerWithLength createCountedFrom(String delim)
    {
        return new StringDelimitedByCount(delim);
    }

    public static ConsumerWithLength createCountedFrom(char delim)
    {
        return new CharDelimitedByCount(delim);
    }

    public static ConsumerWithLength createFromLength(String delim)
    {
        return new AppendStrings(delim);
    }

    public static ConsumerWithLength createFromLengthSpaceDelimited()
    {
        return new AppendStrings(" ");
    }

    public static CountedAsQuotedStrings createCountedAsQuotedStringsFrom(char delim, String replaceNull)
    {
        return new CountedAsQuotedStrings(delim, replaceNull);
    }

    public static ConsumerWithLength createForSQLParams()
    {
        // The result yields "'a', 'b'" for "a" and "b", and null entries are skipped.
        return new AppendStringParamsIgnoreNulls('\'');
    }

    public static String asSQLParams(Iterable<String> params)
    {
        AppendStringParamsIgnoreNulls result = new AppendStringParamsIgnoreNulls('\'');
        result.appendAll(params);
        return result.toString();
    }

    public static String asSQLParams(String[] params)
    {
        AppendStringParamsIgnoreNulls result = new AppendStringParamsIgnoreNulls('\'');
        result.appendAll(params);
        return result.toString();
    }

    public static String asQuotedStrings(char delim, Iterable<?> values)
    {
        // Null values become empty fields here, so positions are kept.
        CountedAsQuotedStrings result = createCountedAsQuotedStringsFrom(delim, "");
        for (Object v : values)
            result.addObject(v);
        return result.toString();
    }

    /**
     * A convenience method for testing and other cases where it's easier to
     * write code if we always process fields as String objects before
     * converting them to delimited strings.
     */
    public static String arrayToString(char delim, Object[] fields)
    {
        ConsumerWithLength result = createCountedFrom(delim);
        for (Object f : fields)
        {
            // Null entries give empty fields, so [1, null, 3] with ',' gives "1,,3".
            result.accept(f != null ? f.toString() : null);
        }
        return result.toString();
    }

    /**
     * A convenience method for testing and other cases where it's easier to
     * write code if we always process fields as String objects before
     * converting them to delimited strings.
     */
    public static String arrayToString(char delim, Iterable<? extends Object> fields)
    {
        ConsumerWithLength result = createCountedFrom(delim);
        for (Object f : fields)
        {
            result.accept(f != null ? f.toString() : null);
        }
        return result.toString();
    }

    public static String idsToString(String delim, Iterable<? extends IdDesc> items)
    {
        ConsumerWithLength result = createCountedFrom(delim);
        for (IdDesc item : items)
        {
            result.accept(item.getId());
        }
        return result.toString();
    }

    public static String descriptionsToString(String delim, IdDesc... items)
    {
        ConsumerWithLength result = createCountedFrom(delim);
        for (IdDesc item : items)
        {
            result.accept(item.getDescription());
        }
        return result.toString();
    }
}
