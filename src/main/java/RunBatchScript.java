import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

/**
 * Lua function that writes a command into a temporary .bat file, runs it, and returns the exit
 * result, the captured stdout and an empty stderr.
 */
public class RunBatchScript extends VarArgFunction {
  LuaValue stringLib, osLib, ioOpen, removeFn;

  static final LuaValue SUB = valueOf("sub");
  static final LuaValue TMPNAME = valueOf("tmpname");
  static final LuaValue TWO = valueOf(2);
  static final LuaValue BAT_EXT = valueOf(".bat");
  static final LuaValue MODE_W = valueOf("w+");
  static final LuaValue WRITE = valueOf("write");
  static final LuaValue ECHO_OFF = valueOf("@echo off\n");
  static final LuaValue CLOSE = valueOf("close");
  static final LuaValue EXECUTE = valueOf("execute");
  static final LuaValue REDIRECT = valueOf(" > ");
  static final LuaValue READ = valueOf("read");
  static final LuaValue READ_ALL = valueOf("*a");
  static final LuaValue EMPTY = valueOf("");
  static final LuaValue GSUB = valueOf("gsub");
  static final LuaValue CRLF = valueOf("\r\n");
  static final LuaValue LF = valueOf("\n");

  public final Varargs onInvoke(Varargs args) {

    LuaValue input = args.arg(1);
    args = args.subargs(2);

    LuaValue tmp;
    LuaValue command, scriptPath, outPath, file, fileRef, writeFn, exit, scriptRef, stdoutFile, stdout, tmp2, stderr;
    command = input;
    // random name
    scriptPath = stringLib.get(SUB).call(osLib.get(TMPNAME).call(), TWO);
    scriptPath = scriptPath.concat(BAT_EXT);
    outPath = stringLib.get(SUB);
    outPath = outPath.call(osLib.get(TMPNAME).call(), TWO);

    // write script to file
    file = ioOpen;
    file = file.call(scriptPath, MODE_W);
    fileRef = file;
    writeFn = file.get(WRITE);
    tmp = ECHO_OFF;
    tmp2 = command;
    // "@echo off" keeps cmd from echoing each command line into the captured output.
    writeFn.call(fileRef, tmp.concat(tmp2));
    // The file is closed before execution so its contents are written out when the script runs.
    file.get(CLOSE).call(file);

    // execute script
    exit = osLib.get(EXECUTE);
    scriptRef = scriptPath;
    tmp = REDIRECT;
    tmp2 = outPath;
    // Only stdout is redirected, so error output is not captured in any file.
    exit = exit.call(scriptRef.concat(tmp.concat(tmp2.buffer())).value());

    // read stdout
    stdoutFile = ioOpen;
    stdoutFile = stdoutFile.call(outPath);
    tmp = stdoutFile;
    stdout = stdoutFile.get(READ);
    tmp2 = READ_ALL;
    stdout = stdout.call(tmp, tmp2);
    // io reads bytes with no text mode, so each line end is given back as a text-mode read gives it.
    stdout = stringLib.get(GSUB).call(stdout, CRLF, LF);
    tmp2 = stdoutFile;
    tmp = stdoutFile.get(CLOSE);
    tmp.call(tmp2);

    // cleanup files
    tmp = removeFn;
    tmp2 = scriptPath;
    // Both temporary files are removed after the output has been read and closed.
    tmp.call(tmp2);
    tmp = removeFn;
    tmp2 = outPath;
    tmp.call(tmp2);

    tmp = exit;
    tmp2 = stdout;
    // always returns empty string as there is no stderr
    stderr = EMPTY;
    return varargsOf(tmp, tmp2, stderr);
  }

  /**
   * The path as text for a double-quoted argument in a batch file, or null when it holds a double
   * quote or a control character, which no quoting keeps inside the argument. Each % is doubled,
   * since a batch file reads %name% as a variable and %% as one %.
   */
  static LuaValue literal(LuaValue path) {
    String s = path.tojstring();
    for (int i = 0; i < s.length(); i++) {
      if (s.charAt(i) == '"' || s.charAt(i) < ' ') {
        return null;
      }
    }
    return valueOf(s.replace("%", "%%"));
  }
}
