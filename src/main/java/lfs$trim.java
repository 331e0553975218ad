/*
 * Skips only space bytes, not tabs or newlines, and returns the rest from the first other byte; an
 * all-space string gives an empty string.
 */
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;

/** Removes the leading spaces of a string. */
public class lfs$trim extends OneArgFunction
{
    @Override
    public final LuaValue call(LuaValue text)
    {
        LuaString s = text.checkstring();
        int start = 0;
        while (start < s.length() && s.luaByte( start ) == ' ')
        {
            start++;
        }
        return s.substring( start, s.length() );
    }
}
