import java.io.ByteArrayOutputStream;
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.TwoArgFunction;

/**
 * Turns a shell variable name and a path into one bash line, `name='path'`, that sets the variable
 * to exactly the path: inside single quotes only a single quote needs care, written as '\''.
 */
public class lfs$shellAssign extends TwoArgFunction
{
    static final LuaValue OPEN = LuaString.valueOf( "='" );
    static final LuaValue CLOSE = LuaString.valueOf( "'\n" );

    @Override
    public final LuaValue call(LuaValue name, LuaValue path)
    {
        LuaString s = path.checkstring();
        // This is room for the path plus a few escapes. The stream grows if more quotes occur.
        ByteArrayOutputStream quoted = new ByteArrayOutputStream( s.length() + 8 );
        for (int i = 0; i < s.length(); i++)
        {
            int c = s.luaByte( i );
            // A quote closes the quoted run, writes an escaped quote and reopens it, with the
            // quote itself written below. For example, it's becomes it'\''s.
            if (c == '\'')
            {
                quoted.write( '\'' );
                quoted.write( '\\' );
                quoted.write( '\'' );
            }
            quoted.write( c );
        }
        // The trailing newline puts the assignment on a line of its own.
        return name.concat( OPEN ).concat( LuaValue.valueOf( quoted.toByteArray() ) ).concat( CLOSE );
    }
}
