/*
 * Names a path's kind: "directory" when isDirectory[0] returns a truthy value, otherwise "file",
 * so a missing path also reads as a file.
 */
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;

public class lfs$mode extends OneArgFunction
{
    LuaValue[] isDirectory;
    static final LuaValue DIRECTORY = LuaString.valueOf( "directory" );
    static final LuaValue FILE = LuaString.valueOf( "file" );

    @Override
    public final LuaValue call(LuaValue arg)
    {
        if (!isDirectory[0].call( arg ).toboolean())
        {
            return FILE;
        }
        else
        {
            return DIRECTORY;
        }
    }
}
