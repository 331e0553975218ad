/*
 * Lua function that reports whether a path is a directory on Windows. After the isPathValid check,
 * it embeds the quoted path in a PowerShell Get-Item command and runs it through executeArr[0]. It
 * answers true only when the run succeeds and the Format-List output contains "Mode : d". Every
 * other outcome gives false, including a path that quoteLiteral rejects.
 */
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.OneArgFunction;

public class IsDirectoryPowershell extends OneArgFunction {
  LuaValue isPathValid, stringLib;
  LuaValue[] executeArr;

  static final LuaValue GET_ITEM_PREFIX = valueOf("powershell \"Get-Item -LiteralPath '");
  static final LuaValue FORMAT_SUFFIX = valueOf("' | Format-List Mode\"");
  static final LuaValue FIND = valueOf("find");
  /**
   * This is passed to string.find as a Lua pattern, but it has no magic characters, so it matches
   * literally. For example, a line "Mode : d-----" counts as a directory.
   */
  static final LuaValue MODE_DIR = valueOf("Mode : d");

  @Override
  public final LuaValue call(LuaValue arg) {
    if (isPathValid.call(arg).toboolean()) {
      LuaValue exec, output;
      LuaValue quoted = quoteLiteral(arg);
      if (quoted == null) {
        return FALSE;
      }

      exec = executeArr[0];
      // The command is prefix + quoted + suffix. For example, C:\a b gives powershell "Get-Item
      // -LiteralPath 'C:\a b' | Format-List Mode".
      output = GET_ITEM_PREFIX.concat(quoted.concat(FORMAT_SUFFIX.buffer())).value();
      Varargs varargs = exec.invoke(output);
      exec = varargs.arg1();
      output = varargs.arg(2);

      if (exec.toboolean()) {
        LuaValue tmp;

        tmp = stringLib.get(FIND);
        tmp = tmp.call(output, MODE_DIR);
        if (!tmp.toboolean()) {
          tmp = FALSE;
          return tmp;
        }
        tmp = TRUE;
        return tmp;
      }
      return FALSE;
    }

    return FALSE;
  }

  /**
   * Same rules as elsewhere: null on a double quote or a control character. Single quotes and
   * their typographic variants are doubled for the single-quoted PowerShell string, and each % for
   * the batch file.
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
