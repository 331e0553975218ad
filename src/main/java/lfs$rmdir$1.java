/*
 * Removes a directory tree through a batch rmdir /S /Q command. The path is made absolute,
 * converted with RunBatchScript.literal, checked with isDirectory, then quoted into the command
 * that execute[0] runs. The result is true, or nil plus execute's second result; a path that fails
 * either check gets nil and NO_SUCH_FILE.
 */
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public class lfs$rmdir$1 extends VarArgFunction
{
    LuaValue toAbsolutePath;
    LuaValue[] isDirectory;
    LuaValue[] execute;
    static final LuaValue NO_SUCH_FILE = LuaString.valueOf( "No such file or directory" );
    static final LuaValue PREFIX = LuaString.valueOf( "rmdir /S /Q \"" );
    static final LuaValue SUFFIX = LuaString.valueOf( "\"" );

    @Override
    public final Varargs onInvoke(Varargs args)
    {
        LuaValue path = args.arg(1);
        args = args.subargs(2);
        path = toAbsolutePath.call( path );
        // a path that no batch line can hold literally names no directory
        LuaValue text = RunBatchScript.literal( path );
        if (text != null && isDirectory[0].call( path ).toboolean())
        {
            // The literal form of the path, not the raw value, goes between the double quotes that
            // PREFIX opens and SUFFIX closes.
            Varargs varargs = execute[0].invoke( PREFIX.concat( text.concat( SUFFIX.buffer() ) ).value() );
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
