/*
 * Permissions are not read; the call takes no argument and always returns the empty string.
 */
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.ZeroArgFunction;

public class lfs$permissions extends ZeroArgFunction
{
    static final LuaValue EMPTY = LuaString.valueOf( "" );

    @Override
    public final LuaValue call()
    {
        return EMPTY;
    }
}
