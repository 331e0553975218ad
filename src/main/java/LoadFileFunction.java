/*
 * Loads a Lua chunk through baseLoadfile, passing the resolved path when fileExists[0] accepts it
 * and otherwise the name as given; the tail call returns all of baseLoadfile's results.
 */
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public class LoadFileFunction extends VarArgFunction {
    LuaValue resolvePath;
    LuaValue[] fileExists;
    LuaValue baseLoadfile;

    public Varargs onInvoke(Varargs arg) {
        LuaValue filen = arg.arg(1);
        arg = arg.subargs(2);
        LuaValue safer = resolvePath.call(filen);
        if (!fileExists[0].call(safer).toboolean()) {
            return LuaValue.tailcallOf(baseLoadfile, filen);
        } else {
            return LuaValue.tailcallOf(baseLoadfile, safer);
        }
    }

}
