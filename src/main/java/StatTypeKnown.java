/*
 * Lua function that returns true when "stat --printf %F", run through execute on a non-nil path,
 * gives any non-empty type name. Nil input, a nil or false first result, or empty output gives
 * false.
 */
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.OneArgFunction;

public class StatTypeKnown extends OneArgFunction {
  LuaValue execute;

  static final LuaValue STAT_COMMAND = valueOf("stat --printf %F");
  static final LuaValue EMPTY = valueOf("");

  @Override
  public final LuaValue call(LuaValue arg) {

    if (!arg.eq_b(NIL)) {
      Varargs varargs = execute.invoke(arg, STAT_COMMAND);
      LuaValue output = varargs.arg1();
      if (output.toboolean()) {
        if (!output.eq_b(EMPTY)) {
          return TRUE;
        }
        return FALSE;
      }
      return FALSE;
    }
    return FALSE;
  }
}
