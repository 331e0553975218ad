/*
 * Accepts a path only when it is non-nil and string.find locates neither a * nor a double quote in
 * it.
 */
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;

/** Filters-out likely invalid filename strings on Windows. */
public class IsWindowsPathValidFunction extends OneArgFunction {
    LuaValue stringLib;

    // internal settings
    static final LuaValue FIND_KEY = LuaString.valueOf("find");
    static final LuaValue STAR = LuaString.valueOf("*");
    static final LuaValue QUOTE = LuaString.valueOf("\"");

    @Override
    public LuaValue call(LuaValue file) {
        if (file.eq_b(LuaValue.NIL)) {
            return LuaValue.FALSE;
        }
        // Both searches use the string library held in stringLib, so that field must be set before
        // the first call.
        if (!stringLib.get(FIND_KEY).call(file, STAR).toboolean()
            && !stringLib.get(FIND_KEY).call(file, QUOTE).toboolean()) {
            return LuaValue.TRUE;
        } else {
            return LuaValue.FALSE;
        }
    }
}
