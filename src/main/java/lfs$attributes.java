import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

/**
 * `lfs.attributes` and `lfs.symlinkattributes` on Unix: passes the path and the request on to
 * `attrInternal` with this instance's table of attribute name to `stat` command.
 */
public class lfs$attributes extends VarArgFunction
{
    LuaValue attrInternal;
    LuaValue commands;

    @Override
    public final Varargs onInvoke(Varargs args)
    {
        LuaValue path = args.arg(1);
        LuaValue request = args.arg(2);
        // The commands table always goes third, so attrInternal gets the same argument shape from
        // attributes and symlinkattributes.
        return LuaValue.tailcallOf( attrInternal, LuaValue.varargsOf( path, request, commands ) );
    }
}
