/*
 * Creates a directory by running mkdir through execute[0], after resolving the path and converting
 * it with RunBatchScript.literal; a null from that conversion gives nil and invalid path.
 */
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public class WindowsMkdirFunction extends VarArgFunction {
    LuaValue resolvePath;
    LuaValue[] exists, execute;

    // internal settings
    static final LuaValue EXISTS_MSG = LuaString.valueOf("file or directory with this name already exists");
    static final LuaValue MKDIR_PREFIX = LuaString.valueOf("mkdir \"");
    static final LuaValue QUOTE = LuaString.valueOf("\"");
    static final LuaValue INVALID_PATH = LuaString.valueOf("invalid path");

    public Varargs onInvoke(Varargs arg) {
        LuaValue path = arg.arg(1);
        arg = arg.subargs(2);

        path = resolvePath.call(path);
        LuaValue text = RunBatchScript.literal(path);
        if (text == null) {
            return LuaValue.varargsOf(LuaValue.NIL, INVALID_PATH);
        }
        // An existing file or directory with that name stops the call before any command runs.
        if (!exists[0].call(path).toboolean()) {
            // If literal yields C:\tmp\new, the command is mkdir "C:\tmp\new"; on a falsy exit the
            // second value from execute[0] is returned as the message.
            Varargs res = execute[0].invoke(MKDIR_PREFIX.concat(text.concat(QUOTE.buffer())).value());
            LuaValue exit = res.arg1();
            LuaValue error = res.arg(2);
            if (exit.toboolean()) {
                return LuaValue.TRUE;
            } else {
                return LuaValue.varargsOf(LuaValue.NIL, error);
            }
        } else {
            return LuaValue.varargsOf(LuaValue.NIL, EXISTS_MSG);
        }
    }
}
