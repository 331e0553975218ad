/*
 * Hands out the next entry name of a directory object, walking `__listing` with `__index` as the
 * position; each entry is read as a table with a `name` field.
 */
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;

public class lfs$dir$next extends OneArgFunction
{
    static final LuaValue LISTING = LuaString.valueOf( "__listing" );
    static final LuaValue INDEX = LuaString.valueOf( "__index" );
    static final LuaValue NAME = LuaString.valueOf( "name" );
    static final LuaValue ONE = LuaValue.valueOf( 1 );

    @Override
    public final LuaValue call(LuaValue self)
    {
        LuaValue listing = self.get( LISTING );
        LuaValue index = self.get( INDEX );
        // the listing is gone once it was closed or ran out of entries
        if (listing.toboolean() && listing.get( index ).toboolean())
        {
            // The stored position moves on while the local `index` keeps the old one, which the
            // next line reads.
            self.set( INDEX, index.add( ONE ) );
            return listing.get( index ).get( NAME );
        }
        self.set( LISTING, LuaValue.NIL );
        return LuaValue.NIL;
    }
}
