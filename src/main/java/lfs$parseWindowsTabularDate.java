/*
 * Parses a date out of text laid out as "Label : value" lines. It finds the init label with
 * string.find, skips to the first colon after it, trims, and keeps the rest of that line. A value
 * of exactly 19 characters is read as fixed columns into a table with day, month, year, hour, min
 * and sec fields, the table form os.time accepts. Any step that fails returns nil, never a partly
 * filled table.
 */
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.TwoArgFunction;

public class lfs$parseWindowsTabularDate extends TwoArgFunction
{
    LuaValue string;
    LuaValue trim;
    LuaValue globals;
    static final LuaValue FIND = LuaString.valueOf( "find" );
    static final LuaValue SUB = LuaString.valueOf( "sub" );
    static final LuaValue ONE = LuaValue.valueOf( 1 );
    static final LuaValue COLON = LuaString.valueOf( ":" );
    static final LuaValue NEWLINE = LuaString.valueOf( "\n" );
    static final LuaValue LEN = LuaString.valueOf( "len" );
    static final LuaValue DATE_LENGTH = LuaValue.valueOf( 19 );
    static final LuaValue TONUMBER = LuaString.valueOf( "tonumber" );
    static final LuaValue TWO = LuaValue.valueOf( 2 );
    static final LuaValue DAY = LuaString.valueOf( "day" );
    static final LuaValue FOUR = LuaValue.valueOf( 4 );
    static final LuaValue FIVE = LuaValue.valueOf( 5 );
    static final LuaValue MONTH = LuaString.valueOf( "month" );
    static final LuaValue SEVEN = LuaValue.valueOf( 7 );
    static final LuaValue TEN = LuaValue.valueOf( 10 );
    static final LuaValue YEAR = LuaString.valueOf( "year" );
    static final LuaValue TWELVE = LuaValue.valueOf( 12 );
    static final LuaValue THIRTEEN = LuaValue.valueOf( 13 );
    static final LuaValue HOUR = LuaString.valueOf( "hour" );
    static final LuaValue FIFTEEN = LuaValue.valueOf( 15 );
    static final LuaValue SIXTEEN = LuaValue.valueOf( 16 );
    static final LuaValue MINUTE = LuaString.valueOf( "min" );
    static final LuaValue EIGHTEEN = LuaValue.valueOf( 18 );
    static final LuaValue SECOND = LuaString.valueOf( "sec" );

    @Override
    public final LuaValue call(LuaValue text, LuaValue init)
    {
        // string.find gets init as a pattern, not plain text, so pattern characters in a label
        // keep their pattern meaning; the second result is the index of the match's last
        // character.
        LuaValue findex = string.get( FIND );
        LuaValue fend = text;
        Varargs varargs = findex.invoke( fend, init );
        findex = varargs.arg1();
        fend = varargs.arg(2);
        if (findex.toboolean())
        {
            LuaValue s5 = string.get( SUB );
            LuaValue s6 = text;
            // With the label ending at index 13, string.sub(text, 14) keeps every character after
            // it, so the colon search below starts past the label.
            LuaValue s7 = fend.add( ONE );
            text = s5.call( s6, s7 );
            LuaValue findex_1 = string.get( FIND );
            LuaValue fend_1 = text;
            // Only the first colon is taken, which is the separator before the value; the colons
            // inside the time part come later and are left in place.
            LuaValue finit = COLON;
            Varargs varargs1 = findex_1.invoke( fend_1, finit );
            findex = varargs1.arg1();
            fend = varargs1.arg(2);
            if (findex.toboolean())
            {
                LuaValue s5_1 = string.get( SUB );
                LuaValue s6_1 = text;
                LuaValue s7_1 = fend.add( ONE );
                text = s5_1.call( s6_1, s7_1 );
                LuaValue s5_2 = trim;
                LuaValue s6_2 = text;
                // trim removes the spaces after the separator so the value starts in column 1,
                // which every fixed column offset below relies on.
                text = s5_2.call( s6_2 );
                LuaValue findex_2 = string.get( FIND );
                LuaValue fend_2 = text;
                LuaValue finit_1 = NEWLINE;
                Varargs varargs2 = findex_2.invoke( fend_2, finit_1 );
                findex = varargs2.arg1();
                fend = varargs2.arg(2);
                // When more lines follow, text is cut just before the newline, dropping all later
                // fields; with no newline the whole rest is kept.
                if (findex.toboolean())
                {
                    LuaValue s5_3 = string.get( SUB );
                    LuaValue s6_3 = text;
                    LuaValue s7_2 = ONE;
                    LuaValue s8 = findex.sub( ONE );
                    text = s5_3.call( s6_3, s7_2, s8 );
                }
                // The value must be exactly 19 characters, the layout DD?MM?YYYY?hh?mm?ss, where
                // columns 3, 6, 11, 14 and 17 are separators that are never read or checked, so
                // any separator character is accepted.
                LuaValue s5_4 = string.get( LEN );
                LuaValue s6_4 = text;
                // Fixed-width date: each field is read from fixed columns
                if (s5_4.call( s6_4 ).eq_b( DATE_LENGTH ))
                {
                    // The table is filled field by field; tonumber gives nil for a slice that is
                    // not numeric, and the checks after the last field catch that.
                    LuaValue date = LuaValue.tableOf( 0, 0 );
                    LuaValue s6_5 = globals.get( TONUMBER );
                    LuaValue s7_4 = string.get( SUB );
                    LuaValue s8_1 = text;
                    LuaValue s9 = ONE;
                    LuaValue s10 = TWO;
                    Varargs v = s7_4.invoke( s8_1, s9, s10 );
                    // Columns 1 to 2 hold the day; tonumber receives every value string.sub
                    // returns and only its first result is stored.
                    s6_5 = s6_5.invoke( v.subargs( 1 ) ).arg1();
                    date.set( DAY, s6_5 );
                    LuaValue s6_6 = globals.get( TONUMBER );
                    LuaValue s7_6 = string.get( SUB );
                    LuaValue s8_2 = text;
                    LuaValue s9_2 = FOUR;
                    LuaValue s10_1 = FIVE;
                    Varargs v_1 = s7_6.invoke( s8_2, s9_2, s10_1 );
                    // Columns 4 to 5 hold the month.
                    s6_6 = s6_6.invoke( v_1.subargs( 1 ) ).arg1();
                    date.set( MONTH, s6_6 );
                    LuaValue s6_7 = globals.get( TONUMBER );
                    LuaValue s7_8 = string.get( SUB );
                    LuaValue s8_3 = text;
                    LuaValue s9_3 = SEVEN;
                    LuaValue s10_2 = TEN;
                    Varargs v_2 = s7_8.invoke( s8_3, s9_3, s10_2 );
                    // Columns 7 to 10 hold the four-digit year.
                    s6_7 = s6_7.invoke( v_2.subargs( 1 ) ).arg1();
                    date.set( YEAR, s6_7 );
                    LuaValue s6_8 = globals.get( TONUMBER );
                    LuaValue s7_10 = string.get( SUB );
                    LuaValue s8_4 = text;
                    LuaValue s9_4 = TWELVE;
                    LuaValue s10_3 = THIRTEEN;
                    Varargs v_3 = s7_10.invoke( s8_4, s9_4, s10_3 );
                    // Columns 12 to 13 hold the hour, so a 24-hour clock value is read as is.
                    s6_8 = s6_8.invoke( v_3.subargs( 1 ) ).arg1();
                    date.set( HOUR, s6_8 );
                    LuaValue s6_9 = globals.get( TONUMBER );
                    LuaValue s7_12 = string.get( SUB );
                    LuaValue s8_5 = text;
                    LuaValue s9_5 = FIFTEEN;
                    LuaValue s10_4 = SIXTEEN;
                    Varargs v_4 = s7_12.invoke( s8_5, s9_5, s10_4 );
                    // Columns 15 to 16 hold the minute.
                    s6_9 = s6_9.invoke( v_4.subargs( 1 ) ).arg1();
                    date.set( MINUTE, s6_9 );
                    LuaValue s6_10 = globals.get( TONUMBER );
                    LuaValue s7_14 = string.get( SUB );
                    LuaValue s8_6 = text;
                    LuaValue s9_6 = EIGHTEEN;
                    LuaValue s10_5 = DATE_LENGTH;
                    Varargs v_5 = s7_14.invoke( s8_6, s9_6, s10_5 );
                    // Columns 18 to 19 hold the second, with DATE_LENGTH doubling as the last
                    // column.
                    s6_10 = s6_10.invoke( v_5.subargs( 1 ) ).arg1();
                    date.set( SECOND, s6_10 );
                    // Every field must have parsed to a number; a single nil field, for example
                    // "ab" in the minute columns, makes the whole result nil rather than a partial
                    // table.
                    LuaValue s5_6 = date.get( DAY );
                    if (!s5_6.eq_b( LuaValue.NIL ))
                    {
                        s5_6 = date.get( MONTH );
                        if (!s5_6.eq_b( LuaValue.NIL ))
                        {
                            s5_6 = date.get( YEAR );
                            if (!s5_6.eq_b( LuaValue.NIL ))
                            {
                                s5_6 = date.get( HOUR );
                                if (!s5_6.eq_b( LuaValue.NIL ))
                                {
                                    s5_6 = date.get( MINUTE );
                                    if (!s5_6.eq_b( LuaValue.NIL ))
                                    {
                                        s5_6 = date.get( SECOND );
                                        if (!s5_6.eq_b( LuaValue.NIL ))
                                        {
                                            return date;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    s5_6 = LuaValue.NIL;
                    return s5_6;
                }
                else
                {
                    // Any other length gives nil, so a value in a different layout is never
                    // misread by the fixed columns.
                    return LuaValue.NIL;
                }
            }
            else
            {
                // Without a colon after the label there is no value to read, so the result is nil.
                return LuaValue.NIL;
            }
        }
        else
        {
            // The label does not occur in text, so the result is nil.
            return LuaValue.NIL;
        }
    }
}
