/*
 * Lua function that runs a bash command text and returns the first value of os.execute, the
 * script's stdout and its stderr. It writes the command after a shebang to one temporary file. A
 * second file holds one line that runs the first with stdout and stderr redirected to two more
 * temporary files, and bash runs that second file. Both output files are read whole, then all four
 * temporary files are removed.
 */
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public class RunBashScript extends VarArgFunction {
  LuaValue osLib, ioOpen, removeFn;

  static final LuaValue TMPNAME = valueOf("tmpname");
  static final LuaValue MODE_W = valueOf("w+");
  static final LuaValue WRITE = valueOf("write");
  static final LuaValue SHEBANG = valueOf("#!/bin/bash\n");
  static final LuaValue CLOSE = valueOf("close");
  static final LuaValue BASH_HEADER = valueOf("#!/bin/bash\nbash ");
  static final LuaValue REDIRECT_OUT = valueOf(" > ");
  static final LuaValue REDIRECT_ERR = valueOf(" 2> ");
  static final LuaValue EXECUTE = valueOf("execute");
  static final LuaValue BASH_PREFIX = valueOf("bash ");
  static final LuaValue READ = valueOf("read");
  static final LuaValue READ_ALL = valueOf("*a");

  public final Varargs onInvoke(Varargs args) {

    LuaValue input = args.arg(1);
    args = args.subargs(2);

    LuaValue command, pathScript, pathOut, pathErr, pathSh, scriptFile, shFile, exit, stdoutFile, stdout, stderrFile,
        stderr, tmp, tmp2, tmp3, fileRef;
    command = input;
    // random name
    pathScript = osLib.get(TMPNAME);
    pathScript = pathScript.call();
    pathOut = osLib.get(TMPNAME);
    // path out
    pathOut = pathOut.call();
    pathErr = osLib.get(TMPNAME);
    pathErr = pathErr.call();
    pathSh = osLib.get(TMPNAME);
    pathSh = pathSh.call();

    // write script to file
    scriptFile = ioOpen;
    scriptFile = scriptFile.call(pathScript, MODE_W);
    scriptFile.get(WRITE).call(scriptFile, SHEBANG.concat(command));
    // The script is closed before execute so its content is on disk when bash reads it.
    scriptFile.get(CLOSE).call(scriptFile);

    // write sh file
    shFile = ioOpen;
    shFile = shFile.call(pathSh, MODE_W);
    fileRef = shFile;
    // The temporary paths are put in without quotes. For example, with names A, B and C the line
    // reads bash A > B 2> C.
    fileRef.get(WRITE).call(fileRef,
        BASH_HEADER.concat(pathScript.concat(REDIRECT_OUT.concat(pathOut.concat(REDIRECT_ERR.concat(pathErr.buffer()))))).value());
    shFile.get(CLOSE).call(shFile);

    // execute script
    exit = osLib.get(EXECUTE);
    tmp = BASH_PREFIX.concat(pathSh);
    exit = exit.call(tmp);

    // read stdout
    stdoutFile = ioOpen;
    stdoutFile = stdoutFile.call(pathOut);
    fileRef = stdoutFile;
    stdout = stdoutFile.get(READ);
    stdout = stdout.call(fileRef, READ_ALL);

    // read stderr
    stderrFile = ioOpen;
    stderrFile = stderrFile.call(pathErr);
    tmp = stderrFile;
    stderr = stderrFile.get(READ);
    tmp2 = READ_ALL;
    stderr = stderr.call(tmp, tmp2);
    tmp2 = stdoutFile;
    tmp = stdoutFile.get(CLOSE);
    // Both output files are closed before removeFn deletes them below.
    tmp.call(tmp2);
    tmp2 = stderrFile;
    tmp = stderrFile.get(CLOSE);
    tmp.call(tmp2);

    // cleanup files
    tmp = removeFn;
    tmp2 = pathScript;
    tmp.call(tmp2);
    tmp = removeFn;
    tmp2 = pathOut;
    tmp.call(tmp2);
    tmp = removeFn;
    tmp2 = pathErr;
    tmp.call(tmp2);
    tmp = removeFn;
    tmp2 = pathSh;
    tmp.call(tmp2);

    // exit is only the first value that execute returned, since call keeps a single result.
    tmp = exit;
    tmp2 = stdout;
    tmp3 = stderr;
    return varargsOf(tmp, tmp2, tmp3);
  }
}
