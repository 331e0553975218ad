/*
 * Reads a file's size in bytes with a batch script: the path goes into a set file= line, a FOR /F
 * loop echoes %%~zA, and the first output line goes through tonumber. A path
 * RunBatchScript.literal rejects, a failed run or non-numeric output each yield 0.
 */
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.OneArgFunction;

public class lfs$size extends OneArgFunction
{
    LuaValue[] execute;
    LuaValue globals;
    static final LuaValue SET_FILE_PREFIX = LuaString.valueOf( "set file=\"" );
    static final LuaValue SET_FILE_SUFFIX = LuaString.valueOf( "\"\n\t\tFOR /F \"usebackq delims=\" %%A IN ('%file%') DO @ECHO %%~zA" );
    static final LuaValue ZERO = LuaValue.valueOf( 0 );
    static final LuaValue TONUMBER = LuaString.valueOf( "tonumber" );
    static final LuaValue SPLIT_STRING = LuaString.valueOf( "splitString" );
    static final LuaValue NEWLINE = LuaString.valueOf( "\n" );

    @Override
    public final LuaValue call(LuaValue arg)
    {
        LuaValue res = execute[0];
        LuaValue prefix = SET_FILE_PREFIX;
        LuaValue value = RunBatchScript.literal( arg );
        if (value == null)
        {
            return ZERO;
        }
        LuaValue s4 = SET_FILE_SUFFIX;
        // For literal text C:\a.txt the script is set file="C:\a.txt", then on the next line the
        // FOR /F loop over '%file%', where %%~zA expands to the file's size.
        LuaValue out = prefix.concat( value.concat( s4.buffer() ) ).value();
        Varargs varargs = res.invoke( out );
        res = varargs.arg1();
        out = varargs.arg(2);
        if (res.toboolean())
        {
            LuaValue num = globals.get( TONUMBER );
            // Only the first output line, element 1 of the table splitString returns, is
            // converted.
            s4 = globals.get( SPLIT_STRING ).call( out, NEWLINE ).get( 1 );
            num = num.call( s4 );
            if (num.toboolean())
            {
                return num;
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
