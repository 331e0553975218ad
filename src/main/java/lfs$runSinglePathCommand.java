/*
 * Runs one shell command on one path and returns its standard output, or nil plus standard error
 * when execute[0]'s first result is falsy.
 */
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public class lfs$runSinglePathCommand extends VarArgFunction
{
    LuaValue[] execute;
    LuaValue format;
    static final LuaValue VAR_NAME = LuaString.valueOf( "x" );
    static final LuaValue LANG_PREFIX = LuaString.valueOf( "LANG=C " );
    static final LuaValue VAR_SUFFIX = LuaString.valueOf( " \"$x\"" );

    @Override
    public final Varargs onInvoke(Varargs args)
    {
        LuaValue path = args.arg(1);
        LuaValue command = args.arg(2);
        args = args.subargs(3);
        // The path is handed to the command through the shell variable x
        LuaValue script = format.call( VAR_NAME, path ).concat( LANG_PREFIX.concat( command.concat( VAR_SUFFIX.buffer() ) ) ).value();
        Varargs varargs = execute[0].invoke( script );
        LuaValue exit = varargs.arg1();
        LuaValue stdout = varargs.arg(2);
        LuaValue stderr = varargs.arg(3);
        if (!exit.toboolean())
        {
            return LuaValue.varargsOf( LuaValue.NIL, stderr );
        }
        return stdout;
    }
}
