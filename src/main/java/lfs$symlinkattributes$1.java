/*
 * Returns whatever lfs.attributes returns for the same path and request, as a tail call;
 * attributes is looked up on each call, and arguments past the second are dropped.
 */
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public class lfs$symlinkattributes$1 extends VarArgFunction
{
    LuaValue lfs;
    static final LuaValue ATTRIBUTES = LuaString.valueOf( "attributes" );

    @Override
    public final Varargs onInvoke(Varargs args)
    {
        LuaValue path = args.arg(1);
        LuaValue request = args.arg(2);
        args = args.subargs(3);
        return LuaValue.tailcallOf( lfs.get( ATTRIBUTES ), LuaValue.varargsOf( path, request ) );
    }

    /**
     * Sets the table in which attributes is looked up; calls before this is set have no table to
     * read from.
     */
    @Override
    public final void initupvalue1(LuaValue env)
    {
        lfs = env;
    }
}
