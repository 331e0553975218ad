/*
 * Each search starts just past the previous separator, so k separators give k+1 pieces; for
 * example "a,,b," split on "," gives "a", "", "b" and "" at keys 1 to 4.
 */
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.TwoArgFunction;

/** `splitString(text, separator)`: the pieces between the separators, the last one kept even when empty. */
public class lfs$splitString extends TwoArgFunction
{
    @Override
    public final LuaValue call(LuaValue text, LuaValue separator)
    {
        LuaString s = text.checkstring();
        LuaString sep = separator.checkstring();
        LuaValue pieces = LuaValue.tableOf();
        int n = 0;
        int start = 0;
        for (int end; (end = s.indexOf( sep, start )) >= 0; start = end + sep.length())
        {
            pieces.set( ++n, s.substring( start, end ) );
        }
        // Text with no separator at all comes back whole as piece 1.
        pieces.set( ++n, s.substring( start, s.length() ) );
        return pieces;
    }
}
