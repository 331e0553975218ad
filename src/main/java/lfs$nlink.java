/*
 * Link count is not measured; every argument reports 0.
 */
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;

public class lfs$nlink extends OneArgFunction
{
    static final LuaValue ZERO = LuaValue.valueOf( 0 );

    @Override
    public final LuaValue call(LuaValue arg)
    {
        return ZERO;
    }
}
