/*
 * Answers attribute queries on a file by calling the getter functions held in attributeGetters
 * with the resolved path. After resolvePath, fileExists[0] must accept the path; otherwise the
 * result is nil plus a message that names it. A string request calls one getter. Any other request
 * fills either the given table or a fresh one with every getter's value.
 */
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

/**
 * `lfs.attributes` implementation.
 */
public class AttributesFunction extends VarArgFunction {
    LuaValue resolvePath;
    LuaValue[] fileExists;
    LuaValue env, attributeGetters;

    // internal settings
    static final LuaValue ERR_PREFIX = LuaString.valueOf("cannot obtain information from file '");
    static final LuaValue ERR_SUFFIX = LuaString.valueOf("': No such file or directory");
    static final LuaValue TYPE_KEY = LuaString.valueOf("type");
    static final LuaValue STRING_TYPE = LuaString.valueOf("string");
    static final LuaValue ERROR_KEY = LuaString.valueOf("error");
    static final LuaValue INVALID_ATTR_PREFIX = LuaString.valueOf("invalid attribute name '");
    static final LuaValue QUOTE = LuaString.valueOf("'");
    static final LuaValue TABLE_TYPE = LuaString.valueOf("table");
    static final LuaValue PAIRS_KEY = LuaString.valueOf("pairs");

    public Varargs onInvoke(Varargs arg) {
        LuaValue filepath = arg.arg(1);
        LuaValue request = arg.arg(2);
        arg = arg.subargs(3);

        filepath = resolvePath.call(filepath);

        if (fileExists[0].call(filepath).toboolean()) {
            if (!env.get(TYPE_KEY).call(request).eq_b(STRING_TYPE)) {
                LuaValue results = env.get(TYPE_KEY).call(request).eq_b(TABLE_TYPE)
                    ? request
                    : LuaValue.tableOf();
                Varargs pairsVararg = env.get(PAIRS_KEY).invoke(attributeGetters);
                LuaValue iterator = pairsVararg.arg1();
                LuaValue table = pairsVararg.arg(2);
                for (LuaValue control = pairsVararg.arg(3), k, v;;) {
                    Varargs kv = iterator.invoke(table, control);
                    k = kv.arg1();
                    v = kv.arg(2);
                    control = k;
                    if (k.isnil()) break;
                    // Each getter's first result is stored without any failure check, so a getter
                    // returning nil leaves that key absent.
                    results.set(k, v.call(filepath));
                }

                return results;
            } else if (!attributeGetters.get(request).toboolean()) {
                env.get(ERROR_KEY).call(INVALID_ATTR_PREFIX.concat(request.concat(QUOTE.buffer())).value());
            }
            
            // The tail call passes back every value the getter returns, not only the first.
            return LuaValue.tailcallOf(attributeGetters.get(request), filepath);
        } else {
            LuaValue err = LuaValue.NIL;
            LuaValue msg = ERR_PREFIX.concat(filepath.concat(ERR_SUFFIX.buffer())).value();
            return LuaValue.varargsOf(err, msg);
        }
    }
}
