import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

/** The iterator `lfs.dir` returns: called with the dir object, it returns `d:next()`. */
public class lfs$dir$2 extends VarArgFunction
{
    static final LuaValue NEXT = LuaString.valueOf( "next" );

    @Override
    public final Varargs onInvoke(Varargs args)
    {
        LuaValue dir = args.arg(1);
        // `next` is looked up on each call and tail-called, so its return values pass through
        // unchanged.
        return LuaValue.tailcallOf( dir.get( NEXT ), dir );
    }
}
