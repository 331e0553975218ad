/*
 * Creates a link with the Windows mklink command, run through execute[0]. Both paths are resolved
 * and turned into text by RunBatchScript.literal, and a null for either ends the call with invalid
 * path before any existence check. The source must exist and the destination must not. A truthy
 * exit gives true; otherwise the second value from execute[0] becomes the message.
 */
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

/** Windows `lfs.link` implementation. */
public class WindowsLinkFunction extends VarArgFunction {
    LuaValue resolvePath;
    LuaValue[] fileExists, isDirectory, execute;

    // internal settings
    static final LuaValue SOURCE_MISSING = LuaString.valueOf("link source does not exist");
    static final LuaValue DEST_EXISTS = LuaString.valueOf("link destination does already exist");
    static final LuaValue EMPTY = LuaString.valueOf("");
    static final LuaValue DIR_FLAG = LuaString.valueOf("/D ");
    static final LuaValue MKLINK_CMD = LuaString.valueOf("mklink ");
    static final LuaValue QUOTE = LuaString.valueOf("\"");
    static final LuaValue MKLINK_HARD = LuaString.valueOf("mklink /H ");
    static final LuaValue BETWEEN_QUOTES = LuaString.valueOf("\" \"");
    static final LuaValue INVALID_PATH = LuaString.valueOf("invalid path");

    public Varargs onInvoke(Varargs arg) {
        LuaValue linksrc = arg.arg(1);
        LuaValue linkdst = arg.arg(2);
        LuaValue symbolic = arg.arg(3);
        arg = arg.subargs(4);

        linksrc = resolvePath.call(linksrc);
        linkdst = resolvePath.call(linkdst);
        LuaValue srcText = RunBatchScript.literal(linksrc);
        LuaValue dstText = RunBatchScript.literal(linkdst);
        if (srcText == null || dstText == null) {
            return LuaValue.varargsOf(LuaValue.NIL, INVALID_PATH);
        }
        // Existence is checked on the resolved paths, while the command embeds the literal text.
        if (
            fileExists[0].call(linksrc).toboolean()
        ) {
            if (
                !fileExists[0].call(linkdst).toboolean()
            ) {
                LuaValue special = EMPTY;
                // Whenever the source is a directory, /D is inserted, for hard and symbolic links
                // alike.
                if (
                    isDirectory[0].call(linksrc).toboolean()
                ) {
                    special = DIR_FLAG;
                }
                // mklink names the link first, then its target
                LuaValue paths = QUOTE.concat(dstText.concat(BETWEEN_QUOTES.concat(srcText.concat(QUOTE.buffer())))).value();
                LuaValue exit = LuaValue.NIL;
                LuaValue result = LuaValue.NIL;
                LuaValue error = LuaValue.NIL;
                Varargs executeVararg;
                // For a symbolic link to directory C:\a named C:\b the command is mklink /D "C:\b"
                // "C:\a"; a falsy third argument uses mklink /H instead.
                if (
                    !symbolic.toboolean()
                ) {
                    executeVararg = execute[0].invoke(MKLINK_HARD.concat(special.concat(paths.buffer())).value());
                    exit = executeVararg.arg1();
                    result = executeVararg.arg(2);
                    // The command's second returned value doubles as the error message.
                    error = result;
                } else {
                    executeVararg = execute[0].invoke(MKLINK_CMD.concat(special.concat(paths.buffer())).value());
                    exit = executeVararg.arg1();
                    result = executeVararg.arg(2);
                    error = result;
                }
                if (
                    exit.toboolean()
                ) {
                    return LuaValue.TRUE;
                } else {
                    return LuaValue.varargsOf(LuaValue.NIL, error);
                }
            } else {
                return LuaValue.varargsOf(LuaValue.NIL, DEST_EXISTS);
            }
        } else {
            return LuaValue.varargsOf(LuaValue.NIL, SOURCE_MISSING);
        }
    }

}
