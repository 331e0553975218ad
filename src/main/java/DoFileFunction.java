/*
 * Runs a Lua file through baseDofile, passing the resolved path when fileExists[0] confirms it and
 * otherwise the name as given; the tail call returns all of baseDofile's results.
 */
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public class DoFileFunction extends VarArgFunction {
    LuaValue resolvePath;
    LuaValue[] fileExists;
    LuaValue baseDofile;

    public Varargs onInvoke(Varargs arg) {
        LuaValue filen = arg.arg(1);
        arg = arg.subargs(2);
        LuaValue safer = resolvePath.call(filen);
        if (!fileExists[0].call(safer).toboolean()) {
            return LuaValue.tailcallOf(baseDofile, filen);
        } else {
            return LuaValue.tailcallOf(baseDofile, safer);
        }
    }

}
