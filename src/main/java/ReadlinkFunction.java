/*
 * Canonicalizes a path by running readlink -n -m through the shell function.
 */
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.OneArgFunction;

/** `readlink` implementation. Falls back to the given path when nothing is resolved. */
public class ReadlinkFunction extends OneArgFunction {
    
    LuaValue shell;
    
    static final LuaValue READLINK_COMMAND = LuaString.valueOf("readlink -n -m");
    
    @Override
    public LuaValue call(LuaValue file) {
        if (file.eq_b(LuaValue.NIL)) {
            return LuaValue.NIL;
        }
        // The path goes first and the command second; -m lets missing components resolve, and -n
        // drops the trailing newline.
        Varargs readlinkVararg = shell.invoke(file, READLINK_COMMAND);
        LuaValue readlink = readlinkVararg.arg1();
        if (readlink.toboolean()) {
            return readlink;
        } else {
            return file;
        }
    }
    
}
