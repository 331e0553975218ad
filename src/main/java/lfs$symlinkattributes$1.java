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
        LuaValue param2 = args.arg(2);
        args = args.subargs(3);
        LuaValue s2 = lfs.get( ATTRIBUTES );
        LuaValue s3 = path;
        LuaValue s4 = param2;
        return LuaValue.tailcallOf( s2, LuaValue.varargsOf( s3, s4 ) );
    }

    @Override
    public final void initupvalue1(LuaValue env)
    {
        lfs = env;
    }
}
