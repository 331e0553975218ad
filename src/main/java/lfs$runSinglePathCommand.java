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
        LuaValue exit = execute[0];
        LuaValue format = this.format;
        LuaValue varName = VAR_NAME;
        LuaValue s5 = path;
        // The path is handed to the command through the shell variable x
        LuaValue value = format.call( varName, s5 );
        LuaValue langPrefix = LANG_PREFIX;
        s5 = command;
        LuaValue s6 = VAR_SUFFIX;
        LuaValue stdout = value.concat( langPrefix.concat( s5.concat( s6.buffer() ) ) ).value();
        Varargs varargs = exit.invoke( stdout );
        exit = varargs.arg1();
        stdout = varargs.arg(2);
        LuaValue stderr = varargs.arg(3);
        if (!exit.toboolean())
        {
            s5 = LuaValue.NIL;
            s6 = stderr;
            return LuaValue.varargsOf( s5, s6 );
        }
        return stdout;
    }
}
