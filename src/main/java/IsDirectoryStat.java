/*
 * Lua function that runs "stat --printf %F" on a non-nil path through execute. It returns true
 * only when the first result is exactly "directory". Nil input, a failed run, or another type name
 * such as "regular file" gives false.
 */
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.OneArgFunction;

public class IsDirectoryStat extends OneArgFunction {
  LuaValue execute;

  static final LuaValue STAT_COMMAND = valueOf("stat --printf %F");
  static final LuaValue DIRECTORY_TYPE = valueOf("directory");
  
  @Override
  public final LuaValue call(LuaValue arg) {

    if (!arg.eq_b(LuaValue.NIL)) {
      Varargs varargs = execute.invoke(arg, STAT_COMMAND);
      LuaValue output = varargs.arg1();
      if (output.toboolean()) {
        if (output.eq_b(DIRECTORY_TYPE)) {
          return LuaValue.TRUE;
        }
        return LuaValue.FALSE;
      }
      return LuaValue.FALSE;
    }

    return LuaValue.FALSE;
  }
}
