import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.OneArgFunction;

/**
 * Returns TRUE or FALSE based on the existence check and the output of PowerShell Resolve-Path for
 * the path.
 */
public class IsResolvedPath extends OneArgFunction {
  LuaValue isPathValid, globals;
  LuaValue[] executeArr;

  static final LuaValue RESOLVE_PREFIX = valueOf("powershell \"Resolve-Path -LiteralPath '");
  static final LuaValue RESOLVE_SUFFIX = valueOf("'\"");
  static final LuaValue SPLIT_STRING = valueOf("splitString");
  static final LuaValue NEWLINE = valueOf("\n");
  static final LuaValue TWO = valueOf(2);
  static final LuaValue PATH_KEY = valueOf("Path");

  @Override
  public final LuaValue call(LuaValue arg) {
    // arg: path

    // The path must pass the existence check before any PowerShell process is started.
    if (isPathValid.call(arg).toboolean()) {
      LuaValue quoted = quoteLiteral(arg);
      // A path that cannot be embedded in the command yields FALSE instead of running anything.
      if (quoted == null) {
        return FALSE;
      }

      LuaValue exec = executeArr[0];
      LuaValue output = RESOLVE_PREFIX.concat(quoted.concat(RESOLVE_SUFFIX.buffer())).value();
      // The executor returns a truthy success value first and the command output second.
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

        if (tmp.eq_b(PATH_KEY)) {
          tmp = TRUE;
          return tmp;
        }
        tmp = FALSE;
        return tmp;
      }
      return FALSE;
    }
    return FALSE;
  }

  /**
   * Builds the text for a single-quoted PowerShell string inside a double-quoted command line. A
   * double quote or a control character returns null because it could not be embedded. Every
   * single quote, including the typographic variants, is doubled, so "it's" becomes "it''s", and so
   * is each %, which the batch file would read as a variable.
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
