/*
 * Lua function that lists a Windows directory as an array of {name = ...} tables. It checks the
 * path with isDirectory[0] and isQuotable, then runs dir /B on the quoted path through
 * executeArr[0], whose second result is the command output. On success, "." and ".." go first and
 * each output line is appended after them. A failed run returns nil and that output; a rejected
 * path returns nil and "no such directory".
 */
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public class ListDirectoryWindows extends VarArgFunction {
  LuaValue globals, stringLib;
  /**
   * Both arrays are read at index 0 on each call, so the function held in that slot at call time
   * is the one used.
   */
  LuaValue[] executeArr, isDirectory;

  static final LuaValue NO_DIRECTORY = valueOf("no such directory");
  static final LuaValue DIR_PREFIX = valueOf("dir /B \"");
  static final LuaValue DIR_SUFFIX = valueOf("\"");
  static final LuaValue NAME = valueOf("name");
  static final LuaValue DOT = valueOf(".");
  static final LuaValue ONE = valueOf(1);
  static final LuaValue DOTDOT = valueOf("..");
  static final LuaValue TWO = valueOf(2);
  static final LuaValue SPLIT_STRING = valueOf("splitString");
  static final LuaValue NEWLINE = valueOf("\n");
  static final LuaValue IPAIRS = valueOf("ipairs");
  static final LuaValue LEN = valueOf("len");
  static final LuaValue ZERO = valueOf(0);

  public final Varargs onInvoke(Varargs args) {

    LuaValue path = args.arg(1);
    args = args.subargs(2);
    // arg 1: path

    Varargs varargs;
    LuaValue result, entry, entry1, exec, output, lines, err, generator, state, control, index, line, valToAdd;

    // The path is placed inside double quotes with each % doubled, so a path containing a quote or
    // a control character is reported as missing.
    if (isDirectory[0].call(path).toboolean() && isQuotable(path)) {
      exec = executeArr[0];
      // isQuotable has already ruled out every input for which literal returns null, so the concat
      // always gets a value. For example, C:\50% gives dir /B "C:\50%%".
      output = DIR_PREFIX.concat(RunBatchScript.literal(path).concat(DIR_SUFFIX.buffer())).value();
      varargs = exec.invoke(output);
      exec = varargs.arg1();
      err = varargs.arg(2);
      output = err;
      if (exec.toboolean()) {
        result = LuaValue.tableOf();

        // Add current dir
        entry = tableOf();
        // dir /B prints bare names only, so "." and ".." are added here by hand at indexes 1 and
        // 2, and listed names start at index 3.
        entry.set(NAME, DOT);
        result.set(ONE, entry);

        // Add parent dir
        entry1 = tableOf();
        entry1.set(NAME, DOTDOT);
        result.set(TWO, entry1);

        lines = globals.get(SPLIT_STRING);
        lines = lines.call(output, NEWLINE);

        varargs = globals.get(IPAIRS).invoke(lines);
        generator = varargs.arg1();
        state = varargs.arg(2);
        control = varargs.arg(3);

        while (true) {
          varargs = generator.invoke(state, control);
          index = varargs.arg1();
          line = varargs.arg(2);
          control = index;

          if (index.isnil()) {
            break;
          }

          // stop at the first empty line
          if (stringLib.get(LEN).call(line).eq_b(ZERO)) {
            // Any lines after the first empty one are dropped as well, not only trailing blanks.
            break;
          }

          valToAdd = tableOf();
          valToAdd.set(NAME, line);
          result.set(result.len().add(ONE), valToAdd);
        }

        return result;
      } else {
        return varargsOf(NIL, output);
      }
    } else {
      return varargsOf(NIL, NO_DIRECTORY);
    }
  }

  private static boolean isQuotable(LuaValue path) {
    String s = path.tojstring();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '"' || c < ' ') {
        return false;
      }
    }
    return true;
  }
}
