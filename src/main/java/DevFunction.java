/*
 * Reports the dev attribute as the first character of the given path, using sub from the string
 * library that initupvalue1 stores.
 */
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

/** `lfs.attributes.dev` implementation. */
public class DevFunction extends VarArgFunction {
    LuaValue stringLib;
    static final LuaValue SUB_KEY = LuaString.valueOf("sub");
    static final LuaValue ONE = LuaValue.valueOf(1);

    public Varargs onInvoke(Varargs arg) {
        LuaValue file = arg.arg(1);
        arg = arg.subargs(2);
        return LuaValue.tailcallOf(stringLib.get(SUB_KEY), LuaValue.varargsOf(file, ONE, ONE));
    }

    /**
     * This must run before the first call, because onInvoke reads sub from stringLib.
     */
    public void initupvalue1(final LuaValue env) {
        this.stringLib = env;
    }
}
