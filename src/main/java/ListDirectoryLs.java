import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

/**
 * Lua function that runs "ls -la" on the given directory, with every name quoted for the shell, and
 * parses each listing line into a table with permissions, links, user, group, size, month, day, time
 * and name.
 */
public class ListDirectoryLs extends VarArgFunction {
  LuaValue execute, globals, stringLib, trimFn;

  static final LuaValue LS_COMMAND = valueOf("ls -la --quoting-style=shell-always");
  static final LuaValue SPLIT_STRING = valueOf("splitString");
  static final LuaValue NEWLINE = valueOf("\n");
  static final LuaValue EMPTY = valueOf("");
  static final LuaValue TWO = valueOf(2);
  static final LuaValue FIND = valueOf("find");
  static final LuaValue SPACE = valueOf(" ");
  static final LuaValue SUB = valueOf("sub");
  static final LuaValue GSUB = valueOf("gsub");
  static final LuaValue ONE = valueOf(1);
  static final LuaValue PERMISSIONS = valueOf("permissions");
  static final LuaValue LINKS = valueOf("links");
  static final LuaValue USER = valueOf("user");
  static final LuaValue GROUP = valueOf("group");
  static final LuaValue SIZE = valueOf("size");
  static final LuaValue MONTH = valueOf("month");
  static final LuaValue DAY = valueOf("day");
  static final LuaValue TIME = valueOf("time");
  static final LuaValue QUOTE = valueOf("'");
  static final LuaValue DOUBLE_QUOTE = valueOf("\"");
  static final LuaValue ESCAPED_QUOTE = valueOf("'\\''");
  static final LuaValue NAME = valueOf("name");
  static final LuaValue ARROW = valueOf(" -> ");

  public final Varargs onInvoke(Varargs args) {

    LuaValue path = args.arg(1);
    args = args.subargs(2);

    Varargs varargs;
    LuaValue output, err, lines, line, x, res, value, resultLine;
    // execute is called with the directory first and the command second. Its first result is the
    // output, which is nil or false on failure, and its second is the error.
    varargs = execute.invoke(path, LS_COMMAND);
    output = varargs.arg1();
    err = varargs.arg(2);
    if (output.toboolean()) {
      lines = globals.get(SPLIT_STRING);
      lines = lines.call(output, NEWLINE);
      // A trailing newline makes the split yield a final empty string. It is dropped so the loop
      // below does not parse a blank line.
      if (lines.get(lines.len()).eq_b(EMPTY)) {
        lines.set(lines.len(), NIL);
      }

      res = tableOf();

      // first line of ls -la is the "total" line
      for (LuaValue i = TWO; i.lteq_b(lines.len()); i = i.add(ONE)) {
        // Each field is cut up to the first space, and the rest keeps that space. Trimming then
        // removes the padding "ls" uses to align columns, so the next find lands on the next
        // separator.
        line = lines.get(i);

        resultLine = tableOf();

        // permission
        x = NIL;
        value = stringLib.get(FIND);
        // For "drwxr-xr-x  2 u g 4096 Jan  1 12:00 a" find returns 11. Sub 1..10 gives
        // "drwxr-xr-x", and sub from 11 leaves "  2 u g ..." for trimming.
        value = value.call(line, SPACE);
        x = value;

        value = stringLib.get(SUB);
        value = value.call(line, ONE, x.sub(ONE));
        resultLine.set(PERMISSIONS, value);

        value = stringLib.get(SUB);
        value = value.call(line, x);
        line = value;
        // trim
        value = trimFn;
        value = value.call(line);
        line = value;

        // links
        value = stringLib.get(FIND);
        value = value.call(line, SPACE);
        x = value;

        value = stringLib.get(SUB);
        value = value.call(line, ONE, x.sub(ONE));
        resultLine.set(LINKS, value);

        value = stringLib.get(SUB);
        value = value.call(line, x);
        line = value;
        // trim
        value = trimFn;
        value = value.call(line);
        line = value;

        // user
        value = stringLib.get(FIND);
        value = value.call(line, SPACE);
        x = value;

        value = stringLib.get(SUB);
        value = value.call(line, ONE, x.sub(ONE));
        resultLine.set(USER, value);

        value = stringLib.get(SUB);
        value = value.call(line, x);
        line = value;
        // trim
        value = trimFn;
        value = value.call(line);
        line = value;

        // group
        value = stringLib.get(FIND);
        value = value.call(line, SPACE);
        x = value;

        value = stringLib.get(SUB);
        value = value.call(line, ONE, x.sub(ONE));
        resultLine.set(GROUP, value);

        value = stringLib.get(SUB);
        value = value.call(line, x);
        line = value;
        // trim
        value = trimFn;
        value = value.call(line);
        line = value;

        // size
        value = stringLib.get(FIND);
        value = value.call(line, SPACE);
        x = value;

        value = stringLib.get(SUB);
        value = value.call(line, ONE, x.sub(ONE));
        resultLine.set(SIZE, value);

        value = stringLib.get(SUB);
        value = value.call(line, x);
        line = value;
        // trim
        value = trimFn;
        value = value.call(line);
        line = value;

        // month
        value = stringLib.get(FIND);
        value = value.call(line, SPACE);
        x = value;

        value = stringLib.get(SUB);
        value = value.call(line, ONE, x.sub(ONE));
        resultLine.set(MONTH, value);

        value = stringLib.get(SUB);
        value = value.call(line, x);
        line = value;
        // trim
        value = trimFn;
        value = value.call(line);
        line = value;

        // day
        value = stringLib.get(FIND);
        value = value.call(line, SPACE);
        x = value;

        value = stringLib.get(SUB);
        value = value.call(line, ONE, x.sub(ONE));
        resultLine.set(DAY, value);

        value = stringLib.get(SUB);
        value = value.call(line, x);
        line = value;
        // trim
        value = trimFn;
        value = value.call(line);
        line = value;

        // time
        value = stringLib.get(FIND);
        value = value.call(line, SPACE);
        x = value;

        value = stringLib.get(SUB);
        value = value.call(line, ONE, x.sub(ONE));
        resultLine.set(TIME, value);

        value = stringLib.get(SUB);
        value = value.call(line, x);
        line = value;
        // trim
        value = trimFn;
        value = value.call(line);
        line = value;

        // name
        // a symbolic link's line ends in "name -> target": the name stands before " -> "
        value = stringLib.get(FIND);
        value = value.invoke(new LuaValue[] {line, ARROW, ONE, TRUE}).arg1();
        if (value.toboolean()) {
          value = stringLib.get(SUB).call(line, ONE, value.sub(ONE));
          line = value;
        }
        // strip the quotes around a quoted name
        value = stringLib.get(SUB);
        // ls wraps each name in single quotes, or in double quotes when it holds a single quote and
        // nothing else that the shell reads there. The first and last characters are dropped, e.g.
        // "'my file'" becomes "my file" and "\"it's\"" becomes "it's"; inside single quotes each
        // quote of the name stands as '\'', e.g. "'it'\''s $5'" becomes "it's $5".
        value = value.call(line, ONE, ONE);
        if (value.eq_b(QUOTE) || value.eq_b(DOUBLE_QUOTE)) {
          LuaValue quote = value;
          value = stringLib.get(SUB);
          value = value.call(line, TWO, line.len().sub(ONE));
          line = value;
          if (quote.eq_b(QUOTE)) {
            line = stringLib.get(GSUB).call(line, ESCAPED_QUOTE, QUOTE);
          }
        }

        // Everything left after the time field is the name, so names containing spaces stay whole.
        resultLine.set(NAME, line);

        // Appends at length plus one, keeping the result a dense array in listing order.
        value = res.len();
        value = value.add(ONE);
        res.set(value, resultLine);
      }

      return res;
    } else {
      // Mirrors the usual Lua convention of nil plus an error message on failure.
      return varargsOf(NIL, err);
    }
  }
}
