/*
 * Ends a directory object's listing by clearing `__listing`, so each later `next` returns nil; the
 * call itself returns no values.
 */
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;

public class lfs$dir$close extends OneArgFunction
{
    static final LuaValue LISTING = LuaString.valueOf( "__listing" );

    @Override
    public final LuaValue call(LuaValue self)
    {
        self.set( LISTING, LuaValue.NIL );
        return LuaValue.NONE;
    }
}
