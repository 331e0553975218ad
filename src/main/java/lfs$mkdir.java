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
        if (!exists[0].call( path ).toboolean())
        {
            LuaValue res = execute;
            final LuaValue err = path;
            LuaValue s3 = MKDIR;
            Varargs varargs = res.invoke( err, s3 );
            res = varargs.arg1();
            final LuaValue err_1 = varargs.arg(2);
            if (!res.toboolean())
            {
                s3 = LuaValue.NIL;
                LuaValue s4 = err_1;
                return LuaValue.varargsOf( s3, s4 );
            }
            s3 = LuaValue.TRUE;
            return s3;
        }
        else
        {
            return LuaValue.varargsOf( LuaValue.NIL, ALREADY_EXISTS );
        }
    }
}
