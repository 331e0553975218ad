/*
 * Creates a directory: the first argument is made absolute, tested with exists, and only when
 * nothing is there passed to execute together with the word "mkdir". Further arguments are
 * ignored. The result is true, or nil plus execute's second result, or nil plus ALREADY_EXISTS.
 */
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public class lfs$mkdir extends VarArgFunction
{
    LuaValue toAbsolutePath;
    LuaValue[] exists;
    LuaValue execute;
    static final LuaValue ALREADY_EXISTS = LuaString.valueOf( "file or directory with this name already exists" );
    static final LuaValue MKDIR = LuaString.valueOf( "mkdir" );

    @Override
    public final Varargs onInvoke(Varargs args)
    {
        LuaValue path = args.arg(1);
        args = args.subargs(2);
        path = toAbsolutePath.call( path );
        // exists is read through slot 0 on each call, so a function stored there after this object
        // is built is the one used.
        if (!exists[0].call( path ).toboolean())
        {
            Varargs varargs = execute.invoke( path, MKDIR );
            LuaValue res = varargs.arg1();
            LuaValue err = varargs.arg(2);
            if (!res.toboolean())
            {
                return LuaValue.varargsOf( LuaValue.NIL, err );
            }
            return LuaValue.TRUE;
        }
        else
        {
            return LuaValue.varargsOf( LuaValue.NIL, ALREADY_EXISTS );
        }
    }
}
