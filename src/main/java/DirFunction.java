/*
 * Opens a directory for iteration. The path is resolved, listDirectory[0] produces either a
 * listing or an error, and the listing goes into a new table that is returned alongside a new
 * lfs$dir$2.
 */
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public class DirFunction extends VarArgFunction {
    LuaValue resolvePath;
    LuaValue[] listDirectory;
    static final LuaValue INVALID_PATH = LuaString.valueOf("invalid path");
    static final LuaValue INDEX_KEY = LuaString.valueOf("__index");
    static final LuaValue ONE = LuaValue.valueOf(1);
    static final LuaValue LISTING_KEY = LuaString.valueOf("__listing");
    static final LuaValue NEXT_KEY = LuaString.valueOf("next");
    static final LuaValue CLOSE_KEY = LuaString.valueOf("close");

    public Varargs onInvoke(Varargs arg) {
        LuaValue path = arg.arg(1);
        arg = arg.subargs(2);

        LuaValue resolved = resolvePath.call(path);
        // A falsy resolved path gives nil and invalid path without listing anything.
        if (resolved.toboolean()) {
            Varargs ret = listDirectory[0].invoke(resolved);
            LuaValue listing = ret.arg1();
            LuaValue err = ret.arg(2);
            if (listing.toboolean()) {
                // The table carries the listing under __listing, the number 1 under __index, and
                // new lfs$dir$next and lfs$dir$close objects under next and close.
                LuaValue dir_object = LuaValue.tableOf();
                dir_object.set(INDEX_KEY, ONE);
                dir_object.set(LISTING_KEY, listing);
                dir_object.set(NEXT_KEY, new lfs$dir$next());
                dir_object.set(CLOSE_KEY, new lfs$dir$close());
                return LuaValue.varargsOf(new lfs$dir$2(), dir_object);
            } else
                return LuaValue.varargsOf(LuaValue.NIL, err);
        } else {
            return LuaValue.varargsOf(LuaValue.NIL, INVALID_PATH);
        }
    }
}
