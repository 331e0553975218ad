/*
 * Tests Windows functions on any system by building them directly and replacing their
 * collaborators: path resolvers, existence and directory checks and the `execute` holder are small
 * Java functions that either record each command line or return fixed output. The tests then
 * compare the recorded commands or the parsed results, so no cmd or PowerShell command ever runs;
 * the batch test even replaces `os.execute` with a writer of the output file.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

/** The Windows side's logic that runs no command. */
class WindowsTest {

    @Test
    void parseWindowsTabularDateGivesOsTimeTheWholeDate() {
        // The parser is wired by hand the way `windows` wires it, with fresh globals.
        Globals globals = JsePlatform.standardGlobals();
        lfs$parseWindowsTabularDate parse = new lfs$parseWindowsTabularDate();
        parse.string = globals.get("string");
        parse.trim = new lfs$trim();
        parse.globals = globals;
        globals.set("parse", parse);

        // The field text "01.02.2024 13:45:30" is read as day, month, year, which must match the
        // table with day=1 and month=2.
        Varargs parsed = globals.load("local date = parse('\\nLastWriteTime : 01.02.2024 13:45:30\\n\\n', 'LastWriteTime')\n"
            + "return os.time(date) == os.time{year=2024, month=2, day=1, hour=13, min=45, sec=30},\n"
            + "  parse('Mode : d-----', 'LastWriteTime'), parse('LastWriteTime : 1.2.2024 13:45:30', 'LastWriteTime')").invoke();
        assertEquals(LuaValue.TRUE, parsed.arg(1));
        // Text without the named field gives nil.
        assertEquals(LuaValue.NIL, parsed.arg(2));
        // One-digit day and month are not accepted and also give nil.
        assertEquals(LuaValue.NIL, parsed.arg(3));
    }

    /** True for a path ending in one of the given names. */
    static LuaValue endsWith(String... names) {
        // With no names `anyMatch` is false for every path, which the tests use as an always-false
        // check.
        return new OneArgFunction() {
            public LuaValue call(LuaValue path) {
                return valueOf(Arrays.stream(names).anyMatch(path.tojstring()::endsWith));
            }
        };
    }

    @Test
    void mklinkNamesTheLinkThenItsTarget() {
        List<String> commands = new ArrayList<>();
        WindowsLinkFunction link = new WindowsLinkFunction();
        // Prefixes C:\ so each expected path is absolute.
        link.resolvePath = new OneArgFunction() {
            public LuaValue call(LuaValue path) {
                return valueOf("C:\\" + path.tojstring());
            }
        };
        link.fileExists = new LuaValue[] {endsWith("old", "folder")};
        link.isDirectory = new LuaValue[] {endsWith("folder")};
        link.execute = new LuaValue[] {new VarArgFunction() {
            public Varargs invoke(Varargs args) {
                commands.add(args.arg1().tojstring());
                return TRUE;
            }
        }};

        // Without the third argument the link is hard, `/H`; with true a file gets a plain
        // symbolic link and a folder `/D`; each line names the new link before its target.
        link.call(LuaValue.valueOf("old"), LuaValue.valueOf("new"));
        link.call(LuaValue.valueOf("old"), LuaValue.valueOf("new"), LuaValue.TRUE);
        link.call(LuaValue.valueOf("folder"), LuaValue.valueOf("new"), LuaValue.TRUE);
        assertEquals(Arrays.asList("mklink /H \"C:\\new\" \"C:\\old\"", "mklink \"C:\\new\" \"C:\\old\"",
            "mklink /D \"C:\\new\" \"C:\\folder\""), commands);
    }

    /** An execute function that returns true and the given output. */
    static LuaValue[] printing(String[] output) {
        return new LuaValue[] {new VarArgFunction() {
            public Varargs invoke(Varargs args) {
                // Reads slot 0 at each call, so a test can change the output after wiring.
                return varargsOf(TRUE, valueOf(output[0]));
            }
        }};
    }

    @Test
    void batchOutputIsReadWithTextModeLineEnds() {
        Globals globals = JsePlatform.standardGlobals();
        LuaValue os = LuaValue.tableOf();
        os.set("tmpname", globals.get("os").get("tmpname"));
        os.set("execute", new OneArgFunction() {
            public LuaValue call(LuaValue command) {
                // Takes the file after " > " in the command as the output target and writes CRLF
                // line ends into it.
                String out = command.tojstring().split(" > ")[1];
                globals.get("io").get("open").call(valueOf(out), valueOf("w")).method("write", valueOf("a\r\nb\r\n")).method("close");
                return TRUE;
            }
        });
        RunBatchScript run = new RunBatchScript();
        run.stringLib = globals.get("string");
        run.osLib = os;
        run.ioOpen = globals.get("io").get("open");
        run.removeFn = globals.get("os").get("remove");

        // The runner hands back the text with each CRLF read as a plain newline.
        assertEquals(LuaValue.valueOf("a\nb\n"), run.invoke(LuaValue.valueOf("dir /B")).arg(2));
    }

    @Test
    void resolvePathReadsPowerShellsPathTable() {
        Globals globals = JsePlatform.standardGlobals();
        globals.set("splitString", new lfs$splitString());
        // PowerShell's table: a blank line, the `Path` header, its dashes, the resolved path and
        // trailing blank lines.
        String[] output = {"\nPath\n----\nC:\\x\n\n"};
        IsResolvedPath exists = new IsResolvedPath();
        exists.isPathValid = TRUE_FUNCTION;
        exists.globals = globals;
        exists.executeArr = printing(output);
        ResolvePathOrArg normalize = new ResolvePathOrArg();
        normalize.globals = globals;
        normalize.executeArr = exists.executeArr;
        LuaValue path = LuaValue.valueOf("x");

        assertEquals(LuaValue.TRUE, exists.call(path));
        // `normalize` returns the line under the dashes.
        assertEquals(LuaValue.valueOf("C:\\x"), normalize.call(path));
        output[0] = "";
        // With no output the path counts as missing, and `normalize` returns its argument
        // unchanged.
        assertEquals(LuaValue.FALSE, exists.call(path));
        assertEquals(path, normalize.call(path));
    }

    @Test
    void sizeReadsTheNumberOnItsLine() {
        Globals globals = JsePlatform.standardGlobals();
        globals.set("splitString", new lfs$splitString());
        lfs$size size = new lfs$size();
        size.globals = globals;
        // The number sits on its own line with a trailing newline and comes back as a number.
        size.execute = printing(new String[] {"12345\n"});

        assertEquals(LuaValue.valueOf(12345), size.call(LuaValue.valueOf("file")));
    }

    @Test
    void batchLinesHoldThePathLiterally() {
        List<String> commands = new ArrayList<>();
        // Records each command and reports failure; the expected list below holds one command per
        // call.
        LuaValue[] failing = {new VarArgFunction() {
            public Varargs invoke(Varargs args) {
                commands.add(args.arg1().tojstring());
                return FALSE;
            }
        }};
        // `yes` says every path is a directory; `no` says none exists.
        LuaValue[] yes = {TRUE_FUNCTION}, no = {endsWith()};
        LuaValue same = new OneArgFunction() {
            public LuaValue call(LuaValue path) {
                return path;
            }
        };
        lfs$rmdir$1 rmdir = new lfs$rmdir$1();
        rmdir.toAbsolutePath = same;
        rmdir.isDirectory = yes;
        rmdir.execute = failing;
        WindowsMkdirFunction mkdir = new WindowsMkdirFunction();
        mkdir.resolvePath = same;
        mkdir.exists = no;
        mkdir.execute = failing;
        lfs$size size = new lfs$size();
        size.execute = failing;
        lfs$modification modification = new lfs$modification();
        modification.execute = failing;
        AccessFunction access = new AccessFunction();
        access.shell = failing;
        IsDirectoryPowershell isDirectory = new IsDirectoryPowershell();
        isDirectory.isPathValid = TRUE_FUNCTION;
        isDirectory.executeArr = failing;
        IsResolvedPath exists = new IsResolvedPath();
        exists.isPathValid = TRUE_FUNCTION;
        exists.executeArr = failing;
        ResolvePathOrArg normalize = new ResolvePathOrArg();
        normalize.executeArr = failing;
        ListDirectoryWindows dir = new ListDirectoryWindows();
        dir.isDirectory = yes;
        dir.executeArr = failing;
        WindowsLinkFunction link = new WindowsLinkFunction();
        link.resolvePath = same;
        link.fileExists = new LuaValue[] {endsWith("old")};
        link.isDirectory = no;
        link.execute = failing;
        // The call order here is the order of the expected commands below, with `link` last.
        LuaValue[] runners = {rmdir, mkdir, size, modification, access, isDirectory, exists, normalize, dir};

        // This path mixes `%` and brackets: the batch lines must double `%` to `%%`, and
        // PowerShell receives the brackets through `-LiteralPath` so they stay literal.
        LuaValue path = LuaValue.valueOf("C:\\100% [x]");
        for (LuaValue run : runners) {
            run.call(path);
        }
        link.call(LuaValue.valueOf("C:\\old"), path);
        String getItem = "powershell \"Get-Item -LiteralPath 'C:\\100%% [x]' | Format-List ";
        String resolve = "powershell \"Resolve-Path -LiteralPath 'C:\\100%% [x]'\"";
        // Both the existence check and `normalize` run `Resolve-Path`, so `resolve` appears twice;
        // the size line sets `file` and prints `%%~zA`, the size of the file it names.
        assertEquals(Arrays.asList("rmdir /S /Q \"C:\\100%% [x]\"", "mkdir \"C:\\100%% [x]\"",
            "set file=\"C:\\100%% [x]\"\n\t\tFOR /F \"usebackq delims=\" %%A IN ('%file%') DO @ECHO %%~zA",
            getItem + "LastWriteTime\"", getItem + "LastAccessTime\"", getItem + "Mode\"", resolve, resolve,
            "dir /B \"C:\\100%% [x]\"", "mklink /H \"C:\\100%% [x]\" \"C:\\old\""), commands);

        commands.clear();
        // A double quote in the path makes every function in the list, and `link`, run no command
        // at all, leaving the record empty.
        LuaValue quoted = LuaValue.valueOf("C:\\x\" & echo y & \"");
        for (LuaValue run : runners) {
            run.call(quoted);
        }
        link.call(LuaValue.valueOf("C:\\old"), quoted);
        assertEquals(Arrays.asList(), commands);
    }

    /**
     * Answers true for any path, used where a check must pass.
     */
    static final LuaValue TRUE_FUNCTION = new OneArgFunction() {
        public LuaValue call(LuaValue path) {
            return TRUE;
        }
    };
}
