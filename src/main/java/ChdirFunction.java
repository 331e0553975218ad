/*
 * Changes the working directory kept in currentDir[0], after resolving the path and confirming it
 * is a directory. It returns true, or nil and a message.
 */
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public class ChdirFunction extends VarArgFunction {
    LuaValue resolvePath;
    LuaValue[] isDirectory, currentDir, normalize, separator;

    // internal settings
    static final LuaValue INVALID_PATH = LuaString.valueOf("invalid path");
    static final LuaValue NO_SUCH_DIR = LuaString.valueOf("no such directory ");

    public Varargs onInvoke(Varargs arg) {
        LuaValue path = arg.arg(1);
        arg = arg.subargs(2);

        LuaValue resolved = resolvePath.call(path);
        if (resolved.toboolean()) {
            // Writing into the one-element array rather than a field lets every holder of that
            // array see the new directory.
            if (isDirectory[0].call(resolved).toboolean()) {
                // store the normalized directory with the separator appended
                currentDir[0] = normalize[0].call(resolved).concat(separator[0]);
                return LuaValue.TRUE;
            } else {
                // The resolved path is appended directly, as in no such directory /tmp/x.
                return LuaValue.varargsOf(LuaValue.NIL, NO_SUCH_DIR.concat(resolved));
            }
        } else {
            return LuaValue.varargsOf(LuaValue.NIL, INVALID_PATH);
        }
    }
}
