/*
 * Creates a hard or symbolic link by running ln through execute[0]. Both paths are resolved first.
 * The source must exist and the destination must not, and they are checked in that order, so when
 * both checks fail the source message wins. The paths reach the shell only as the values of x and
 * y built by shellAssign, and the command quotes them as "$x" and "$y". A truthy exit gives true;
 * otherwise the result is nil and the third value from execute[0].
 */
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

/** `link` implementation for unix-like environments. */
public class UnixLinkFunction extends VarArgFunction {
    LuaValue resolvePath;
    LuaValue[] fileExists, execute;
    LuaValue shellAssign;

    // internal settings
    static final LuaValue SOURCE_MISSING = LuaString.valueOf("link source does not exist");
    static final LuaValue DEST_EXISTS = LuaString.valueOf("link destination does already exist");
    static final LuaValue VAR_X = LuaString.valueOf("x");
    static final LuaValue VAR_Y = LuaString.valueOf("y");
    /**
     * LANG=C runs ln in the C locale, so its messages are not translated.
     */
    static final LuaValue SYMLINK_CMD = LuaString.valueOf("LANG=C ln -s \"$x\" \"$y\"");
    static final LuaValue HARDLINK_CMD = LuaString.valueOf("LANG=C ln \"$x\" \"$y\"");

    public Varargs onInvoke(Varargs arg) {
        LuaValue linksrc = arg.arg(1);
        LuaValue linkdst = arg.arg(2);
        LuaValue symbolic = arg.arg(3);
        arg = arg.subargs(4);

        // The existence checks and the command both use the resolved paths, not the raw arguments.
        linksrc = resolvePath.call(linksrc);
        linkdst = resolvePath.call(linkdst);
        if (
            fileExists[0].call(linksrc).toboolean()
        ) {
            if (
                !fileExists[0].call(linkdst).toboolean()
            ) {
                LuaValue exit = LuaValue.NIL;
                LuaValue result = LuaValue.NIL;
                LuaValue error = LuaValue.NIL;
                // Any falsy third argument, including an omitted one, selects a hard link.
                if (
                    !symbolic.toboolean()
                ) {
                    // the paths are passed as shell variable assignments, the ln command after them refers to them
                    Varargs resultVararg = execute[0].invoke(shellAssign.call(VAR_X, linksrc).concat(shellAssign.call(VAR_Y, linkdst)).concat(HARDLINK_CMD));
                    exit = resultVararg.arg1();
                    result = resultVararg.arg(2);
                    error = resultVararg.arg(3);
                } else {
                    Varargs resultVararg = execute[0].invoke(shellAssign.call(VAR_X, linksrc).concat(shellAssign.call(VAR_Y, linkdst)).concat(SYMLINK_CMD));
                    exit = resultVararg.arg1();
                    result = resultVararg.arg(2);
                    error = resultVararg.arg(3);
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
