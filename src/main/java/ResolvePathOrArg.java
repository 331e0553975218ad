/*
 * Lua function that returns the resolved form of a path. It returns the argument unchanged when
 * the path cannot be quoted, when the command fails, or when the output lacks the expected header.
 * It runs PowerShell Resolve-Path on the quoted path via executeArr[0] and reads the path from the
 * table-style output.
 */
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.OneArgFunction;

public class ResolvePathOrArg extends OneArgFunction {
  LuaValue globals;
  LuaValue[] executeArr;

  static final LuaValue RESOLVE_PREFIX = valueOf("powershell \"Resolve-Path -LiteralPath '");
  static final LuaValue RESOLVE_SUFFIX = valueOf("'\"");
  static final LuaValue SPLIT_STRING = valueOf("splitString");
  static final LuaValue NEWLINE = valueOf("\n");
  static final LuaValue TWO = valueOf(2);
  static final LuaValue PATH_KEY = valueOf("Path");
  static final LuaValue FOUR = valueOf(4);

  @Override
  public final LuaValue call(LuaValue arg) {
    // arg: path

    LuaValue quoted = quoteLiteral(arg);
    if (quoted == null) {
      return arg;
    }

    LuaValue exec = executeArr[0];

    LuaValue output = RESOLVE_PREFIX.concat(quoted.concat(RESOLVE_SUFFIX.buffer())).value();

    Varargs varargs = exec.invoke(output);
    exec = varargs.arg1();
    output = varargs.arg(2);

    if (exec.toboolean()) {
      LuaValue tmp;

      LuaValue lines = globals.get(SPLIT_STRING);
      tmp = output;
      LuaValue sep = NEWLINE;
      lines = lines.call(tmp, sep);

      tmp = lines.get(TWO);

      // the fourth output line holds the resolved path
      if (tmp.eq_b(PATH_KEY)) {
        // For example, a split of {"", "Path", "----", "C:\Temp"} passes the header check at index
        // 2 and returns "C:\Temp". With fewer than four entries, get yields nil, and nil is
        // returned.
        tmp = lines.get(FOUR);
        return tmp;
      }
      return arg;
    }
    return arg;
  }

  /**
   * Doubling example: "it's 50%" becomes "it''s 50%%".
   */
  private static LuaValue quoteLiteral(LuaValue arg) {
    String s = arg.tojstring();
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '"' || c < ' ') {
        return null;
      }
      sb.append(c);
      if (c == '\'' || c == '\u2018' || c == '\u2019' || c == '\u201A' || c == '\u201B' || c == '%') {
        sb.append(c);
      }
    }
    return valueOf(sb.toString());
  }
}
