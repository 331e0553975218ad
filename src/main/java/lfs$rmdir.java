/*
 * Removes a directory by passing its absolute path and the flags "rm -rf" to execute, only after
 * isDirectory[0] confirms a directory. The result is true, or nil plus execute's second result, or
 * nil plus NO_SUCH_FILE.
 */
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public class lfs$rmdir extends VarArgFunction
{
    LuaValue toAbsolutePath;
    LuaValue[] isDirectory;
    LuaValue execute;
    static final LuaValue NO_SUCH_FILE = LuaString.valueOf( "No such file or directory" );
    static final LuaValue RM_RF = LuaString.valueOf( "rm -rf" );

    @Override
    public final Varargs onInvoke(Varargs args)
    {
        LuaValue path = args.arg(1);
        args = args.subargs(2);
        path = toAbsolutePath.call( path );
        // A regular file fails this check, so it is never removed here.
        if (isDirectory[0].call( path ).toboolean())
        {
            Varargs varargs = execute.invoke( path, RM_RF );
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
            return LuaValue.varargsOf( LuaValue.NIL, NO_SUCH_FILE );
        }
    }
}
