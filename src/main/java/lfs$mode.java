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
        LuaValue s1 = isDirectory[0];
        LuaValue s2 = arg;
        s1 = s1.call( s2 );
        if (!s1.toboolean())
        {
            s1 = FILE;
            return s1;
        }
        else
        {
            s1 = DIRECTORY;
            return s1;
        }
    }
}
