import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

/**
 * The `access` attribute on Windows: PowerShell's LastAccessTime, read with `os.time`.
 */
public class AccessFunction extends VarArgFunction {
    LuaValue[] shell;
    LuaValue extractField, os;

    // internal settings
    static final LuaValue PS_PREFIX = LuaString.valueOf("powershell \"Get-Item -LiteralPath '");
    static final LuaValue PS_SUFFIX = LuaString.valueOf("' | Format-List LastAccessTime\"");
    static final LuaValue ZERO = LuaValue.valueOf(0);
    static final LuaValue FIELD_NAME = LuaString.valueOf("LastAccessTime");
    static final LuaValue TIME_KEY = LuaString.valueOf("time");

    public Varargs onInvoke(Varargs arg) {
        LuaValue filepath = arg.arg(1);
        arg = arg.subargs(2);

        LuaValue quotedPath = filepath;
        if (filepath.isstring()) {
            String path = filepath.tojstring();
            // such characters cannot occur in a Windows file name
            if (path.indexOf('"') >= 0 || path.indexOf('\n') >= 0 || path.indexOf('\r') >= 0) {
                // The PowerShell command is wrapped in double quotes, so a quote or line break in
                // the path would end it early. Such paths return 0 without running the shell.
                return ZERO;
            }
            quotedPath = quoteForPowerShell(path);
        }

        // The command is built from prefix, path and suffix. A non-string path skips quoting and
        // is joined as it is. The shell function is read from its array slot on every call.
        Varargs shellVararg = shell[0].invoke(PS_PREFIX.concat(quotedPath.concat(PS_SUFFIX.buffer())).value());
        LuaValue exit = shellVararg.arg1();
        LuaValue shellResult = shellVararg.arg(2);
        // The result is 0 both when the shell reports failure and when the output has no
        // LastAccessTime field.
        if (exit.toboolean()) {
            LuaValue attr = extractField.call(shellResult, FIELD_NAME);
            if (attr.toboolean()) {
                return LuaValue.tailcallOf(os.get(TIME_KEY), attr); // convert the access time with `os.time`
            } else {
                return ZERO;
            }
        } else {
            return ZERO;
        }
    }

    /**
     * Doubles every quote character so the path stays literal inside a single-quoted PowerShell
     * string, and every %, which the batch file that runs the line would read as a variable.
     */
    static LuaValue quoteForPowerShell(String path) {
        // The extra 8 only presizes the buffer, and doubling can make the result longer: a'b% (4
        // chars) becomes a''b%% (6).
        StringBuilder sb = new StringBuilder(path.length() + 8);
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            // The typographic single quotes count as well, because PowerShell also accepts them as
            // single-quote delimiters.
            if (c == '\'' || c == '\u2018' || c == '\u2019' || c == '\u201A' || c == '\u201B' || c == '%') {
                sb.append(c);
            }
            sb.append(c);
        }
        return LuaString.valueOf(sb.toString());
    }
    
}
