/*
 * Returns a path's last write time as an os.time number. It runs a PowerShell Get-Item command
 * through execute[0], pulls the LastWriteTime field out of the output with getField, and
 * tail-calls os.time on that value. Every failure along the way yields 0 instead of an error.
 */
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public class lfs$modification extends VarArgFunction
{
    LuaValue[] execute;
    LuaValue getField;
    LuaValue os;
    static final LuaValue COMMAND_PREFIX = LuaString.valueOf( "powershell \"Get-Item -LiteralPath '" );
    static final LuaValue COMMAND_SUFFIX = LuaString.valueOf( "' | Format-List LastWriteTime\"" );
    static final LuaValue ZERO = LuaValue.valueOf( 0 );
    static final LuaValue LAST_WRITE_TIME = LuaString.valueOf( "LastWriteTime" );
    static final LuaValue TIME = LuaString.valueOf( "time" );

    @Override
    public final Varargs onInvoke(Varargs args)
    {
        LuaValue path = args.arg(1);
        args = args.subargs(2);
        LuaValue res = execute[0];
        LuaValue prefix = COMMAND_PREFIX;
        // When RunBatchScript.literal returns null for the path, no command is run and the result
        // is 0.
        if (RunBatchScript.literal( path ) == null)
        {
            return ZERO;
        }
        // The path is quoted by AccessFunction.quoteForPowerShell before it is placed between the
        // single quotes that COMMAND_PREFIX opens and COMMAND_SUFFIX closes.
        LuaValue value = AccessFunction.quoteForPowerShell( path.tojstring() );
        LuaValue s4 = COMMAND_SUFFIX;
        LuaValue out = prefix.concat( value.concat( s4.buffer() ) ).value();
        Varargs varargs = res.invoke( out );
        res = varargs.arg1();
        out = varargs.arg(2);
        if (res.toboolean())
        {
            LuaValue d = getField;
            s4 = out;
            LuaValue s5 = LAST_WRITE_TIME;
            d = d.call( s4, s5 );
            if (d.toboolean())
            {
                s4 = os.get( TIME );
                s5 = d;
                return LuaValue.tailcallOf( s4, s5 );
            }
            else
            {
                s4 = ZERO;
                return s4;
            }
        }
        else
        {
            return ZERO;
        }
    }
}
